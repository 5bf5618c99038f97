/*
 * Lets the user pick a map provider, stored as an int under "mapswitch" in the same private
 * preferences. A value of 0 shows img_gaode_map, 1 shows img_baidu_map, and any other value shows
 * img_google_map. onCreate shows the marker for the stored value. Clicks write 0 or 1 and move the
 * marker, while the third option writes nothing. The activity registers itself in
 * MyApplication.activityList.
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

import com.tornerio.boluke.lost.MyApplication;
import com.tornerio.boluke.lost.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SetMapChange extends Activity {
	
	@ViewInject(R.id.all_title_name)
	private TextView tv_name;
	@ViewInject(R.id.all_title_button_store)
	private Button btn_right;
	@ViewInject(R.id.all_title_back)
	private Button btn_back;
	/**
	 * The field names do not follow the view ids: img_baidu_map sits on imageview_set_record and
	 * img_gaode_map on imageview_set_alert, so set_record selects value 1 and set_alert selects
	 * value 0.
	 */
	@ViewInject(R.id.imageview_set_record)
	private ImageView img_baidu_map;
	@ViewInject(R.id.imageview_set_alert)
	private ImageView img_gaode_map;
	@ViewInject(R.id.imageview_set_goolge)
	private ImageView img_google_map;
	
	private Context context;
	private SharedPreferences preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setmapchange);
		context = this;
		ViewUtils.inject(this);
		preferences = getSharedPreferences("sharepreforence_name", MODE_PRIVATE);
		
		titleInit();
		
		// A missing key defaults to 0, so the img_gaode_map marker shows on first use.
		int usechange = preferences.getInt("mapswitch", 0);
		if (usechange==0) {	
			img_gaode_map.setVisibility(View.VISIBLE);
			img_baidu_map.setVisibility(View.GONE);
			img_google_map.setVisibility(View.GONE);
		}else if (usechange==1) {
			img_baidu_map.setVisibility(View.VISIBLE);
			img_gaode_map.setVisibility(View.GONE);
			img_google_map.setVisibility(View.GONE);
		}else {
			img_google_map.setVisibility(View.VISIBLE);
			img_gaode_map.setVisibility(View.GONE);
			img_baidu_map.setVisibility(View.GONE);
		}
		// The activity registers itself only after its views are set up.
		MyApplication.activityList.add(this);
	}
	
	@OnClick({R.id.set_record,R.id.set_alert,R.id.set_goolge})
	private void onClick(View v){
        switch (v.getId()) {
		case R.id.set_record:
			preferences.edit().putInt("mapswitch", 1).commit();
			img_baidu_map.setVisibility(View.VISIBLE);
			img_gaode_map.setVisibility(View.GONE);
			img_google_map.setVisibility(View.GONE);
			break;
		case R.id.set_alert:
			preferences.edit().putInt("mapswitch", 0).commit();
			img_gaode_map.setVisibility(View.VISIBLE);
			img_baidu_map.setVisibility(View.GONE);
			img_google_map.setVisibility(View.GONE);
			break;
		// This option hides all three markers and keeps the stored value, so no marker shows until
		// the screen is reopened, when the stored choice reappears.
		case R.id.set_goolge:
			img_google_map.setVisibility(View.GONE);
			img_baidu_map.setVisibility(View.GONE);
			img_gaode_map.setVisibility(View.GONE);
			Toast.makeText(context, R.string.sorrythisno, Toast.LENGTH_SHORT).show();
		default:
			break;
		}
	}
	
	private void titleInit(){
		tv_name.setText(R.string.mapSwitch);
		btn_right.setVisibility(View.GONE);
		btn_back.setVisibility(View.VISIBLE);
	}
	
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
