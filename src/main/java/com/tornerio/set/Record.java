/*
 * Lists the .amr recordings found in the boluke folder of external storage and lets the user
 * delete one by long-pressing it. onCreate sets the title and calls dataInit, which makes sure the
 * folder exists and wraps a list of Model_Record entries in MyBaseAdapter_Record. dataInit also
 * registers this activity as the adapter's update callback and fills the list from the folder. The
 * adapter calls back updata_record to reset a row's play button, and onDestroy calls the adapter's
 * releaseMusic.
 */
package com.tornerio.set;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tornerio.adapter.MyBaseAdapter_Record;
import com.tornerio.boluke.lost.MyApplication;
import com.tornerio.boluke.lost.R;
import com.tornerio.model.Model_Record;
import com.tornerio.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class Record extends Activity implements UpdateCallback_Record
{
	@ViewInject(R.id.all_title_back)
	private Button btn_back;
	@ViewInject(R.id.all_title_button_store)
	private Button btn_right;
	@ViewInject(R.id.all_title_name)
	private TextView tv_name;

	/**
	 * Items of the long-press dialog; index 0 is Delete, which case 0 of the dialog listener
	 * handles.
	 */
	private String[] array_string;
	private Context context;

	@ViewInject(R.id.device_list)
	private ListView listView;

	private List<Model_Record> list;
	private MyBaseAdapter_Record adapter_Record;
	/**
	 * Evaluated when the activity object is built, before onCreate runs.
	 */
	private final String PATH = Environment.getExternalStorageDirectory().getPath() + "/boluke";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record);
		ViewUtils.inject(this);
		context = this;
		array_string = new String[] { getString(R.string.Delete)};
		titleInit();
		dataInit();
		MyApplication.activityList.add(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// adapter_Record exists from dataInit, which onCreate calls.
		adapter_Record.releaseMusic();
	}

	@SuppressLint("SimpleDateFormat")
	private void dataInit()
	{
		// 判断SD卡是否存在
		String state = Environment.getExternalStorageState();
		// An unmounted card is only logged; the code carries on and relies on the null check after
		// listFiles.
		if (!Environment.MEDIA_MOUNTED.equals(state))
		{
			LogUtils.e("SD Card is not mounted,It is  " + state + ".");
		}
		// 不存在时创建目录(保存录音直接创建在 boluke 下面)
		File path = new File(PATH);
		if (!path.exists() && !path.mkdirs())
		{
			LogUtils.e("Path to file could not be created");
		}
		list = new ArrayList<Model_Record>();
		// The list given here is the one filled below and edited by deleteRecording, and each
		// change is followed by notifyDataSetChanged.
		adapter_Record = new MyBaseAdapter_Record(context, list);
		adapter_Record.setUpdateCallback_Record(Record.this);
		listView.setAdapter(adapter_Record);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		File[] array_file = path.listFiles(new FileFilter()
		{
			@Override
			public boolean accept(File pathname)
			{
				boolean flag;
				String prefix = "";
				// Only names of at least five characters that end in .amr, case-sensitive, pass:
				// a.amr does, but .amr and a.AMR do not. Only the name is checked, so a folder
				// with such a name also passes.
				if (pathname.getName().length() >= 5)
				{
					prefix = pathname.getName().substring(pathname.getName().length() - 4);
				}
				if (".amr".equals(prefix))
				{
					flag = true;
				}
				else
				{
					flag = false;
				}
				return flag;
			}
		});
		// 目录不可读时 listFiles 返回 null
		if (array_file != null)
		{
			for (int i = 0; i < array_file.length; i++)
			{
				Model_Record model = new Model_Record();
				String name = array_file[i].getName();
				// Dropping the last four characters is safe because the filter guaranteed the .amr
				// suffix; for example, memo1.amr is shown as memo1.
				model.setFile_name(name.substring(0, name.length() - 4));
				model.setFile_path(array_file[i].getPath());
				list.add(model);
			}
		}
		listView.setAdapter(adapter_Record);
		listView.setOnItemLongClickListener(onItemLongClickListener);
		adapter_Record.notifyDataSetChanged();
	}

	@Override
	public void updata_record(int position)
	{
		// 得到第一个可显示控件的位置，
		int visiblePosition = listView.getFirstVisiblePosition();
		// 只有当要更新的位置  大于等于  第一个可显示的位置  ，并且  小于等于  最后一个可显示的位置  
		//  当前 item 才进行刷新，因为只有这样才能保证当前一屏显示的 listview 的 item
		if (position >= visiblePosition && position <= listView.getLastVisiblePosition())
		{
			// 得到要更新item的view
			View view = listView.getChildAt(position - visiblePosition);
			// getChildAt counts only rows on screen, hence the subtraction above: position 7 with
			// first visible position 5 is child 2. The tag check skips a child whose tag is not
			// the adapter's ViewHolder.
			if (view.getTag() instanceof MyBaseAdapter_Record.ViewHolder)
			{
				MyBaseAdapter_Record.ViewHolder vh = (MyBaseAdapter_Record.ViewHolder) view.getTag();
				vh.btn_play.setBackgroundResource(R.drawable.record_play);
			}
		}
	}
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener()
	{
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.operation);
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					switch (which)
					{
						case 0:
							// 删除录音文件
							deleteRecording(position);
							break;
					}
				}
			};
			builder.setItems(array_string, listener);
			builder.show();
			// Returning false reports the long press to the ListView as not consumed.
			return false;
		}
	};
	private void deleteRecording(int p)
	{
		// p comes from the ListView position and is used as an index into list, the data handed to
		// the adapter. The list entry is removed only after the file itself was deleted, so a
		// failed delete leaves the row in place.
		File file = new File(list.get(p).getFile_path());
			boolean delete = file.delete();
			if (delete)
			{
				list.remove(p);
				adapter_Record.notifyDataSetChanged();
				Utils.showMessage(context, getString(R.string.delete_the_success));
			}
			else
			{
				Utils.showMessage(context, getString(R.string.delete_failed));
			}
	}
	private void titleInit()
	{
		tv_name.setText(R.string.recordList);
		btn_right.setVisibility(View.GONE);
		btn_back.setVisibility(View.VISIBLE);
	}

	/** 点击返回和添加设备按钮 */
	@OnClick({ R.id.all_title_back ,R.id.all_title_button_store })
	private void onClick_title(View v)
	{
		switch (v.getId())
		{
			case R.id.all_title_button_store:
				break;
			case R.id.all_title_back:
				finish();
				break;
				
		}
	}
}
