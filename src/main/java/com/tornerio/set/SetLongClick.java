/*
 * Lets the user choose between two options, stored as an int under "set_long_click" in the private
 * "sharepreforence_name" preferences: 0 shows the record check image and 1 shows the alert one.
 * onCreate reads the stored value and shows the matching image. The click handler writes the new
 * value and swaps the images, but it refuses while BluetoothLeService.isRecord is true. The
 * activity adds itself to MyApplication.activityList, and the title back button finishes it.
 */
package com.tornerio.set;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tornerio.boluke.lost.BluetoothLeService;
import com.tornerio.boluke.lost.MyApplication;
import com.tornerio.boluke.lost.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SetLongClick extends Activity {
	
	@ViewInject(R.id.all_title_name)
	private TextView tv_name;
	@ViewInject(R.id.all_title_button_store)
	private Button btn_right;
	@ViewInject(R.id.all_title_back)
	private Button btn_back;
	@ViewInject(R.id.imageview_set_record)
	private ImageView img_record;
	@ViewInject(R.id.imageview_set_alert)
	private ImageView img_alert;
	
	private Context context;
	private SharedPreferences preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setlongclick);
		context = this;
		// Injection must come before titleInit and the image code below, because the annotated
		// fields stay null until ViewUtils fills them.
		ViewUtils.inject(this);
		
		preferences = getSharedPreferences("sharepreforence_name", MODE_PRIVATE);
		
		titleInit();
		
		// Any value other than 1 selects the record image, including a missing key, which yields
		// the default 0.
		int userset = preferences.getInt("set_long_click", 0);
		if (userset==1) {
			img_record.setVisibility(View.GONE);
			img_alert.setVisibility(View.VISIBLE);
		}else {
			img_alert.setVisibility(View.GONE);
			img_record.setVisibility(View.VISIBLE);
		}
		
		MyApplication.activityList.add(this);
	}
	
	@OnClick({R.id.set_record,R.id.set_alert})
	private void onClick(View v){
		// While recording is flagged, both choices only show a toast, and the stored value and
		// images stay as they were.
		if (BluetoothLeService.isRecord) {
			Toast.makeText(context, R.string.is_tape_please_close_again, Toast.LENGTH_SHORT).show();
			return;
		}
        switch (v.getId()) {
		case R.id.set_record:
			// The value is committed before the images swap, so a reopened screen shows the same
			// choice.
			preferences.edit().putInt("set_long_click", 0).commit();
			img_alert.setVisibility(View.GONE);
			img_record.setVisibility(View.VISIBLE);
			break;
		case R.id.set_alert:
			preferences.edit().putInt("set_long_click", 1).commit();
			img_record.setVisibility(View.GONE);
			img_alert.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	private void titleInit(){
		tv_name.setText(R.string.doubleClickSet);
		btn_right.setVisibility(View.GONE);
		btn_back.setVisibility(View.VISIBLE);
	}
	
	/**
	 * titleInit hides btn_right, so in practice only the back id reaches this handler.
	 */
	@OnClick({R.id.all_title_back,R.id.all_title_button_store})	
	private void onClick_title(View view) {
		switch (view.getId()) {
		case R.id.all_title_back:
			finish();
			break;
		default:
			break;
		}
	}
}
