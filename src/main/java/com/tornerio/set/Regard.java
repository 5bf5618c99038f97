/*
 * Shows a static information screen from the regard layout under the Introduction title string,
 * with the right title button hidden and the back button finishing the activity. onCreate injects
 * the views before titleInit uses them and adds the activity to MyApplication.activityList.
 */
package com.tornerio.set;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tornerio.boluke.lost.MyApplication;
import com.tornerio.boluke.lost.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class Regard extends Activity
{
	@ViewInject(R.id.all_title_back)
	private Button btn_back;
	@ViewInject(R.id.all_title_button_store)
	private Button btn_right;
	@ViewInject(R.id.all_title_name)
	private TextView tv_name;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regard);
		ViewUtils.inject(this);
		context=this;
		titleInit();
		
		MyApplication.activityList.add(this);
	}
	private void titleInit()
	{
		tv_name.setText(R.string.Introduction);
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
