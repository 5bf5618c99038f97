/*
 * A full-screen settings screen with three actions: a back button, a row that opens the system
 * Bluetooth settings, and a row that picks a volume-key function. The chosen function is stored by
 * its index in a string array under "volumeset" in the "volumesetting" preferences. onCreate loads
 * the array and the editor before initview wires the listeners. onResume reads the stored index,
 * with 0 as the default, and shows its label.
 */
package com.tornerio.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornerio.boluke.lost.R;

public class SettingActivity extends Activity implements View.OnClickListener {

	private ImageView header_bar_back;
	private RelativeLayout rl_lyly;
	private RelativeLayout rl_szyl;
	private TextView tv_ylsz;

	private String[] volumeFunctions;

	private SharedPreferences.Editor editor;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must be called before setContentView, so the title is removed
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_setting);
		SharedPreferences sp = getSharedPreferences("volumesetting",
				MODE_PRIVATE);
		// The dialog and onResume both index into this array, so it is loaded here before either
		// can run.
		volumeFunctions = getResources().getStringArray(R.array.table);
		editor = sp.edit();
		initview();
	}

	private void initview() {
		header_bar_back = (ImageView) findViewById(R.id.header_bar_back);
		rl_lyly = (RelativeLayout) findViewById(R.id.rl_lyly);
		rl_szyl = (RelativeLayout) findViewById(R.id.rl_szyl);
		tv_ylsz = (TextView) findViewById(R.id.tv_ylsz);

		header_bar_back.setOnClickListener(this);
		rl_lyly.setOnClickListener(this);
		rl_szyl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_bar_back:
			finish();
			break;
		case R.id.rl_lyly:
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
			startActivity(intent);
			break;
		case R.id.rl_szyl:
			AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
			builder.setIcon(R.drawable.icon_set_camera_volume);
			builder.setTitle(R.string.choice_volume_function);

			builder.setItems(volumeFunctions, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the position of the tapped item in volumeFunctions and is stored as
					// is. commit writes synchronously, and the label updates right away.
					editor.putInt("volumeset", which);
					editor.commit();
					tv_ylsz.setText(volumeFunctions[which]);
				}
			});
			builder.show();
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sp = getSharedPreferences("volumesetting",
				MODE_PRIVATE);
		// The stored value indexes volumeFunctions directly, so it must stay within the array's
		// length.
		int i = sp.getInt("volumeset", 0);
		tv_ylsz.setText(volumeFunctions[i]);
	}
}
