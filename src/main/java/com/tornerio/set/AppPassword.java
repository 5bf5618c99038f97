/*
 * Shows the app-password settings screen. A first row starts either the set-password or the
 * close-password screen, and a second row opens the change-password screen. onCreate injects the
 * views, titles the bar and opens the private preferences file. onResume then reads the
 * password-set flag from that file each time the screen is shown, so the row label and the second
 * row's state follow changes made in the screens it starts. The click handlers act on the flag
 * read by the last onResume.
 */
package com.tornerio.set;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornerio.boluke.lost.MyApplication;
import com.tornerio.boluke.lost.R;
import com.tornerio.contant.Tornerio_Common;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class AppPassword extends Activity
{
	@ViewInject(R.id.all_title_back)
	private Button btn_back;
	@ViewInject(R.id.all_title_button_store)
	private Button btn_right;
	@ViewInject(R.id.all_title_name)
	private TextView tv_name;
	
	@ViewInject(R.id.set_password_one)
	private LinearLayout ll_one;
	@ViewInject(R.id.set_password_two)
	private LinearLayout ll_two;
	
	@ViewInject(R.id.set_password_one_textview)
	private TextView tv_one;
	
	/**
	 * Cached copy of the IFSETAPPPASSWORD preference, refreshed by every onResume. onResume always
	 * runs before the screen can be clicked, so startSetpassword sees the current value when
	 * choosing between ClosePassword and SetPassword.
	 */
	private boolean ifsetpassword=false;
	
	private Context context;
	private SharedPreferences sharedPreferences;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apppassword);
		ViewUtils.inject(this);
		context=this;
		titleInit();
		sharedPreferences = getSharedPreferences(Tornerio_Common.SHAREPREFORENCE_NAME, MODE_PRIVATE);
		
		MyApplication.activityList.add(this);
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		ifsetpassword=sharedPreferences.getBoolean(Tornerio_Common.IFSETAPPPASSWORD, false);
		if(ifsetpassword)
		{
			
			tv_one.setText(R.string.closePassword);
			ll_two.setBackgroundResource(R.drawable.shape_kuangkuang_set);
			ll_two.setClickable(true);
		}
		else
		{
			tv_one.setText(R.string.openPassword);
			ll_two.setBackgroundResource(R.drawable.shape_unclick_kuangkuang);
			// Disabling the row here works because ViewUtils.inject in onCreate has already
			// attached the click listener, and attaching a listener makes a view clickable. Doing
			// these steps in the other order would re-enable the row.
			ll_two.setClickable(false);
		}

	}
	/** 点击开启/关闭密码和修改密码 */
	@OnClick({ R.id.set_password_one,R.id.set_password_two })
	private void onClick_ll(View v)
	{
		Intent intent;
		switch (v.getId())
		{
			case R.id.set_password_one:
				startSetpassword();
				break;
			case R.id.set_password_two:
				intent = new Intent(context, ChangePassword.class);
				startActivity(intent);
				break;
		}
	}
	private void startSetpassword()
	{
		
		Intent intent;
		if(ifsetpassword)
		{
			
			intent=new Intent(context,ClosePassword.class);
			startActivity(intent);
			
		}
		else
		{
			
			intent=new Intent(context,SetPassword.class);
			startActivity(intent);
			
		}
		
		
		
	}
	
	private void titleInit()
	{
		tv_name.setText(R.string.appPasscode);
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
