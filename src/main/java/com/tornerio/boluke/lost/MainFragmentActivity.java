/*
 * Main screen of the app: a RadioGroup picks one of four tabs, and showTab swaps that tab's
 * fragment into real_fragment_space. It also binds BluetoothLeService and publishes it through the
 * static bluetoothLeService field, which stays null until the binding arrives and again after the
 * service disconnects, so its users must check it. Volume keys are routed to the camera tab, and
 * confirming the back dialog finishes every screen in MyApplication.activityList.
 */
package com.tornerio.boluke.lost;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.tornerio.camera.CameraAtyy;
import com.tornerio.contant.Tornerio_Common;
import com.tornerio.set.UseGaodeMapActivity1;

/**
 * The main screen: four tabs (devices, camera, map, settings) over one fragment space, and the
 * binding to BluetoothLeService that the tabs use.
 */
public class MainFragmentActivity extends FragmentActivity {

	public static BluetoothLeService bluetoothLeService;

	private BluetoothAdapter mBluetoothAdapter;
	private Fragment oneFragment;
	/**
	 * Typed as CameraAtyy, not Fragment, because onKeyDown calls its takePhoto.
	 */
	private CameraAtyy cameraFragment;
	private Fragment baiduFragment;
	private Fragment settingFragment;

	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			bluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			bluetoothLeService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied before setContentView, so the layout is inflated with the stored language.
		BaseActivity.applyLanguage(getResources());
		setContentView(R.layout.mainfragmentactivity);
		mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		// BIND_AUTO_CREATE creates the service if it is not running; onServiceConnected arrives
		// later, not within this call.
		bindService(new Intent(this, BluetoothLeService.class), serviceConnection, Context.BIND_AUTO_CREATE);
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.main_radio);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showTab(checkedId);
			}
		});
		// Shows the devices tab at start; radio_button1 falls to the default case.
		showTab(R.id.radio_button1);
		MyApplication.activityList.add(this);
	}

	private void showTab(int radioButtonId) {
		Fragment fragment;
		switch (radioButtonId) {
		case R.id.radio_button2:
			// The devices, camera and settings fragments are created once and reused across tab
			// switches.
			fragment = cameraFragment = cameraFragment == null ? new CameraAtyy() : cameraFragment;
			break;
		case R.id.radio_button3:
			if (getSharedPreferences(Tornerio_Common.SHAREPREFORENCE_NAME, MODE_PRIVATE)
					.getInt(Tornerio_Common.MAPSWITCH, 0) == 1) {
				fragment = baiduFragment = baiduFragment == null ? new ThreeActivity() : baiduFragment;
			} else {
				fragment = UseGaodeMapActivity1.newInstance();
			}
			break;
		case R.id.radio_button4:
			fragment = settingFragment = settingFragment == null ? new FourActivity() : settingFragment;
			break;
		default:
			fragment = oneFragment = oneFragment == null ? new OneActivity1() : oneFragment;
			break;
		}
		// replace removes the fragment shown before, so a cached fragment's view is rebuilt when
		// its tab returns.
		getSupportFragmentManager().beginTransaction().replace(R.id.real_fragment_space, fragment).commit();
	}

	public BluetoothAdapter getmBluetoothAdapter() {
		return mBluetoothAdapter;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With 拍照 (0) chosen in the camera settings, a volume key on the Camera tab takes a photo.
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && cameraFragment != null
				&& cameraFragment.isVisible() && getSharedPreferences("volumesetting", MODE_PRIVATE).getInt("volumeset", 0) == 0) {
			cameraFragment.takePhoto();
			// Returning true consumes the key, so the volume does not change.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this).setMessage(R.string.exit_the_program)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clears the device list, then finishes every tracked screen, this one
						// included.
						OneActivity1.cleardevice();
						for (Activity activity : MyApplication.activityList) {
							activity.finish();
						}
						MyApplication.activityList.clear();
						finish();
					}
				}).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the binding made in onCreate.
		unbindService(serviceConnection);
	}
}
