/*
 * Lists saved Model_Location rows in two tabs and returns a tapped row's coordinates to the
 * caller. onCreate queries the database once: tab1 holds rows whose type is true, tab2 those whose
 * type is false, and the boolean extra lost_location picks the title and the opening tab. Tapping
 * a row sets result 0x0010 with Latitude and Longitude extras and finishes. A long press opens
 * ChoiceOptions, which deletes one row or every row of the tab shown, changing the database first
 * and then the in-memory list and its adapter.
 */
package com.tornerio.threebaidumap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.tornerio.adapter.MyAdapter_LostAndLocation;
import com.tornerio.boluke.lost.MyApplication;
import com.tornerio.boluke.lost.R;
import com.tornerio.dbutils.model.Model_Location;
import com.tornerio.xutils.Xutils_DBUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class LostAndLocationList extends Activity{
	protected static final String TAG = "LostAndLocationList";
	
	@ViewInject(R.id.all_title_back)			//返回
	private Button btn_back;
	@ViewInject(R.id.all_title_button_store)		//收藏
	private Button btn_right;
	@ViewInject(R.id.all_title_name)			//标题
	private TextView tv_name;

	private LostAndLocationList context;
	private TabHost tabHost;
	private ViewGroup.LayoutParams params;
	private ImageView image_vv;
	private ListView listview_location;
	private List<Model_Location> list_location;
	private DbUtils dbUtils;
	private MyAdapter_LostAndLocation myAdapter_LostAndLocation;
	private ImageView image_vv2;
	private ListView listview_location2;
	private List<Model_Location> list_location2;
	private MyAdapter_LostAndLocation myAdapter_LostAndLocation2;
	private String[] choice ;							//长按Dialog选项内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lostandlocation2);
		// Injection must run before titleInit, which uses the injected btn_back, btn_right and
		// tv_name; it also binds onClick_title to the title buttons.
		ViewUtils.inject(this);
		titleInit();
		 // Makes the window fill the screen; the display height read next sizes the tab host.
		 Window window = getWindow();
		 	WindowManager.LayoutParams wl = window.getAttributes();
		 	wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		 	wl.height = WindowManager.LayoutParams.MATCH_PARENT;		 	
		 	onWindowAttributesChanged(wl);
		 	
		 	DisplayMetrics metric = new DisplayMetrics();
		 	getWindowManager().getDefaultDisplay().getMetrics(metric);
		 	int height = metric.heightPixels; 
		 
		context = this;
		dbUtils = Xutils_DBUtils.getDBUtils(context);
		
		choice = new String[]{this.getString(R.string.Delete),this.getString(R.string.delete_all)};
		
		boolean islost = getIntent().getBooleanExtra("lost_location", false);
		
		tabHost = (TabHost) findViewById(R.id.tabhost);
		tabHost.setup();
		
		LayoutInflater mInflater = LayoutInflater.from(this);
		View view1 = mInflater.inflate(R.layout.tab1, tabHost.getTabContentView());
		View view2 = mInflater.inflate(R.layout.tab2, tabHost.getTabContentView());
		
		tabHost.addTab(tabHost.newTabSpec("tab1")
				.setIndicator(LayoutInflater.from(context).inflate(R.layout.tabwidget1, null))
				.setContent(R.id.LinearLayout01));
		tabHost.addTab(tabHost.newTabSpec("tab2")
				.setIndicator(LayoutInflater.from(context).inflate(R.layout.tabwidget2, null))
				.setContent(R.id.LinearLayout02));
		
		RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams) tabHost.getLayoutParams();
		// Integer math, multiplied before divided: a 1920-pixel screen gives a 1280-pixel tab
		// host.
		params.height = height*2/3;
		tabHost.setLayoutParams(params);
		

		
		image_vv = (ImageView) view1.findViewById(R.id.image_vv);
		listview_location = (ListView) view1.findViewById(R.id.location_listview);
		
		
		image_vv2 = (ImageView) view2.findViewById(R.id.image_vv2);
		listview_location2 = (ListView) view2.findViewById(R.id.location_listview2);
		
		//进来就去查询数据库
		try {
			//查询标记点
			list_location = dbUtils.findAll(Selector.from(Model_Location.class).where("type", "=", true));
			myAdapter_LostAndLocation = new MyAdapter_LostAndLocation(context, list_location);
			listview_location.setAdapter(myAdapter_LostAndLocation);
			
			// With no rows, the list and the image keep the visibility the layout gives them.
			if(list_location!=null&&list_location.size()>0){
				image_vv.setVisibility(View.GONE);
				listview_location.setVisibility(View.VISIBLE);
			}
			//查询定位点
			list_location2 = dbUtils.findAll(Selector.from(Model_Location.class).where("type", "=", false));
			myAdapter_LostAndLocation2 = new MyAdapter_LostAndLocation(context, list_location2);
			listview_location2.setAdapter(myAdapter_LostAndLocation2);
			
			if(list_location2!=null&&list_location2.size()>0){
				image_vv2.setVisibility(View.GONE);
				listview_location2.setVisibility(View.VISIBLE);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		// Tags follow addTab order, tab1 at index 0 and tab2 at index 1, which ChoiceOptions and
		// onTabChanged rely on.
		if(islost){
			tabHost.setCurrentTabByTag("tab1");
		}else{
			tabHost.setCurrentTabByTag("tab2");
		}
		tabHost.setOnTabChangedListener(onTabChangeListener);
		listview_location.setOnItemClickListener(onItemClickListener1);
		listview_location.setOnItemLongClickListener(onItemLongClickListener1);
		listview_location2.setOnItemClickListener(onItemClickListener2);
		listview_location2.setOnItemLongClickListener(onItemLongClickListener2);
		MyApplication.activityList.add(this);
	}
	private void titleInit() {
		// Reads the same extra as onCreate to choose the title, then hides the store button and
		// shows the back button.
		boolean islost = getIntent().getBooleanExtra("lost_location", false);
		if(islost){
			tv_name.setText(R.string.the_lost_list);
		}else{
			tv_name.setText(R.string.locationList);
		}
		
		btn_right.setVisibility(View.GONE);
		btn_back.setVisibility(View.VISIBLE);
	}
	
	@OnClick({R.id.all_title_back,R.id.all_title_button_store})
	private void onClick_title(View v){
		// Only the back button acts; the store button is bound but hidden and falls to default.
		switch (v.getId()) {
		
		case R.id.all_title_back:
			finish();
			break;
		default:
			break;
		}
		
	}
	

	 
	@Override
		public boolean onTouchEvent(MotionEvent event) {
			//按下时关闭页面
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				this.finish();
			}
			
			
			return super.onTouchEvent(event);
		}
	
	
	private class ChoiceOptions implements DialogInterface.OnClickListener{
		/**
		 * Row index captured at long-press time, used to find the row in the current tab's list.
		 */
		private int position ; 
		public ChoiceOptions(int position){
			this.position = position;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Acts on the list of the tab shown: tab2 holds the located points.
			final List<Model_Location> list = tabHost.getCurrentTab() == 1 ? list_location2 : list_location;
			final MyAdapter_LostAndLocation adapter = tabHost.getCurrentTab() == 1 ? myAdapter_LostAndLocation2 : myAdapter_LostAndLocation;
			switch (which) {
			case 0:
				// The row leaves the list and adapter only after the database delete succeeds,
				// keeping both in step; on DbException a failure toast shows instead.
				boolean isDelete = true;
				try {
					dbUtils.deleteById(Model_Location.class, list.get(position).getId());
				} catch (DbException e) {
					e.printStackTrace();
					isDelete = false;
					Toast.makeText(getApplicationContext(), R.string.delete_failed, Toast.LENGTH_SHORT).show();
				}
				if(isDelete){
					list.remove(position);
					adapter.notifyDataSetChanged();
					Toast.makeText(getApplicationContext(), R.string.delete_the_success, Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.delete_all);
				builder.setMessage(R.string.are_you_sure_you_delete_all);
				// The negative button, labelled R.string.determine, runs the delete-all; the
				// positive one, labelled R.string.cancel, only dismisses.
				builder.setNegativeButton(R.string.determine,new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						boolean isDelete = true;
						try {
							// Deletes the database rows of the objects in the shown tab's list,
							// then empties that same list in place so its adapter shows nothing.
							dbUtils.deleteAll(list);
						} catch (DbException e) {
							e.printStackTrace();
							isDelete = false;
							Toast.makeText(getApplicationContext(), R.string.delete_failed, Toast.LENGTH_SHORT).show();
						}
						if(isDelete){
							list.clear();
							adapter.notifyDataSetChanged();
							Toast.makeText(getApplicationContext(), R.string.delete_the_success, Toast.LENGTH_SHORT).show();
						}
					}
				});
				builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
				break;
			default:
				break;
			}
		}
		
	}

	private AdapterView.OnItemClickListener onItemClickListener1 = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			//包含经纬度
			Model_Location location = list_location.get(position);
			Intent intent=new Intent();
			intent.putExtra("Latitude", location.getLatitude());
			intent.putExtra("Longitude", location.getLongitude());
			// 0x0010 is the result code UseGoogleMapActivity checks before reading the
			// coordinates.
			setResult(0x0010, intent);//返回调用页面
			context.finish();
		}
	};

	private AdapterView.OnItemLongClickListener onItemLongClickListener1 = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			LogUtils.e("------->进入长按监听");
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.options);
			// Both tabs share ChoiceOptions, which picks its list by the current tab rather than
			// by this ListView.
			builder.setItems(choice, new ChoiceOptions(position));
			builder.show();
			return true;
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener2 = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			//包含经纬度
			Model_Location location = list_location2.get(position);
			Intent intent=new Intent();
			intent.putExtra("Latitude", location.getLatitude());
			intent.putExtra("Longitude", location.getLongitude());
			setResult(0x0010, intent);//返回调用页面
			context.finish();
		}
	};

	private AdapterView.OnItemLongClickListener onItemLongClickListener2 = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
				long id) {
			LogUtils.e("------->进入长按监听");
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.options);
			builder.setItems(choice, new ChoiceOptions(position));
			builder.show();
			return true;
		}
	};
	
	private TabHost.OnTabChangeListener onTabChangeListener = new TabHost.OnTabChangeListener() {
		
		@Override
		public void onTabChanged(String tabId) {
			// When a tab is chosen, its list is revealed if it holds rows.
			if("tab1".equals(tabId)){
				tabHost.setCurrentTab(0);
				if(list_location!=null&&list_location.size()>0){
					image_vv.setVisibility(View.GONE);
					listview_location.setVisibility(View.VISIBLE);
				}
			}
			if("tab2".equals(tabId)){
				tabHost.setCurrentTab(1);
				if(list_location2!=null&&list_location2.size()>0){
					image_vv2.setVisibility(View.GONE);
					listview_location2.setVisibility(View.VISIBLE);
				}
			}
		}
	};


}
