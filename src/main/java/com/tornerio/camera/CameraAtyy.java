/*
 * A camera screen fragment that takes pictures on shutter taps and on key events broadcast from a
 * Bluetooth LE service, and switches between photo and video modes. onCreateView inflates the
 * layout, injects the views and registers the key receiver, and onDestroyView unregisters it, so
 * the two calls must stay paired. The tap path and the key path both hand the capture to the
 * container with this fragment as listener. onTakePictureEnd then re-enables both paths. The
 * thumbnail button is reloaded from the saved images on each resume and refreshed after every
 * capture animation.
 */
package com.tornerio.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.tornerio.boluke.lost.BluetoothLeService;
import com.tornerio.boluke.lost.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.linj.album.view.FilterImageView;
import com.linj.camera.view.CameraContainer;
import com.linj.camera.view.CameraView;

import java.io.File;
import java.util.List;

public class CameraAtyy extends Fragment implements CameraContainer.TakePictureListener {

	/**
	 * True when no Bluetooth-triggered picture is pending. takePhoto clears it and onTakePictureEnd
	 * sets it again.
	 */
	private boolean canTakePhoto = true;

	private View view;
	private Context context;

	// 最新照片缩略图
	@ViewInject(R.id.btn_thumbnail)
	private FilterImageView mThumbView;
	// 有视频时的视频图标
	@ViewInject(R.id.videoicon)
	private ImageView mVideoIconView;
	// 拍照模式快门键
	@ViewInject(R.id.btn_shutter_camera)
	private ImageButton mCameraShutterButton;
	// 录像模式快门键
	@ViewInject(R.id.btn_shutter_record)
	private ImageButton mRecordShutterButton;
	// 闪光灯模式按钮
	@ViewInject(R.id.btn_flash_mode)
	private ImageView mFlashView;

	// 其他设置按钮
	@ViewInject(R.id.btn_other_setting)
	private ImageView mSettingView;
	// 切换前后摄像头按钮
	@ViewInject(R.id.btn_switch_camera)
	private ImageView mSwitchCameraView;
	// 切换拍照和录像模式按钮
	@ViewInject(R.id.btn_switch_mode)
	private ImageButton mSwitchModeButton;
	// 顶部设置条
	@ViewInject(R.id.camera_header_bar)
	private View mHeaderBar;
	// 相机容器
	@ViewInject(R.id.container)
	private CameraContainer mContainer;

	private boolean mIsRecordMode = false;

	private long recordTapTime = 0;

	private boolean isRecording = false;
	/**
	 * Root folder for the image lookups done by the thumbnail button and initThumbnail, taken from
	 * the container's shared save path.
	 */
	private String mSaveRoot = CameraContainer.mSavePath;

	private String tag = "CameraAtyy";

	public CameraAtyy() {
		super();
	}

	private SharedPreferences.Editor editor;

	private int volumeset;
	private boolean sendor;
	private SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.camera, container, false);
		ViewUtils.inject(this, view);

		registerTakePicture();
		// This static service flag is raised while this view exists and lowered again in
		// onDestroyView.
		BluetoothLeService.isTakePhoto = true;

		return view;
	}

	/**
	 * 注册广播
	 */
	private void registerTakePicture() {
		// The action string must match the one the service broadcasts, or no key events arrive.
		IntentFilter filter = new IntentFilter(
				"com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		// On API 33 and above the receiver is registered as not exported, so only broadcasts from
		// inside the app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(broadcastReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(broadcastReceiver, filter);
		}
		LogUtils.e("------已经注册广播------>");
	}

	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			LogUtils.e("------收到按键的广播------>");
			// -1 is the default for a missing extra, which is logged and ignored.
			int value = intent.getIntExtra("com.example.bluetooth.le.EXTRA_DATA", -1);
			LogUtils.e("======收到按键的广播------>" + value);

			if (value != -1) {
				LogUtils.e("------------>" + value);
				// Values 1 and 2 are presses that record the key and the press time, and 0 is a
				// release judged against that time. Example: a right press at t=0 and a release at
				// t=300 gives 300 ≤ 500, a short right press, which takes a photo. A right press
				// held to t=800 only logs.
				switch (value) {
				case 1:
					// A left press shoots at once. A release more than 500 ms later calls takePhoto
					// again, which only shoots if the first picture has already ended.
					takePhoto();
					currentTime = System.currentTimeMillis();
					currentKey = 1;
					break;
				case 2:
					currentTime = System.currentTimeMillis();
					currentKey = 2;
					break;
				case 0:
					// Example: a left press at t=0 and a release at t=800 gives 800 > 500, a long
					// left press. It calls takePhoto again, which the canTakePhoto gate lets
					// through only if the first picture has ended.
					if (System.currentTimeMillis() - currentTime > 500) {
						if (currentKey == 1) {
							LogUtils.e("------这次是长按的左键------>");
							takePhoto();
						}
						if (currentKey == 2) {

							LogUtils.e("------这次是长按的右键------>");

						}
					} else {
						if (currentKey == 1) {
							LogUtils.e("------这次是短按的左键------>");

						}
						if (currentKey == 2) {

							LogUtils.e("------这次是短按的右键------>");
							takePhoto();
						}

						break;
					}
				default:
					break;
				}
			} else {
				LogUtils.e("------传过来的值为空------>");
			}
		}
	};

	/**
	 * These fields are shared between the press event and the later release event. currentKey
	 * starts at -1, so a release before any press matches neither key.
	 */
	private long currentTime;
	private byte currentKey = -1;

	@Override
	public void onDestroyView() {

		super.onDestroyView();
		LogUtils.e("----->" + tag + "---onDestroyView--->");
		getActivity().unregisterReceiver(broadcastReceiver);
		BluetoothLeService.isTakePhoto = false;
	}

	/**
	 * Only starts a capture while canTakePhoto is set, but clears the flag either way, so repeated
	 * key events before onTakePictureEnd do nothing.
	 */
	public void takePhoto() {

		// 上一张拍完之前不再拍照
		if (canTakePhoto) {
			mContainer.takePicture(this);
		}
		canTakePhoto = false;
	}

	@OnClick({ R.id.btn_thumbnail, R.id.btn_shutter_camera,
			R.id.btn_shutter_record, R.id.btn_flash_mode, R.id.btn_switch_mode,
			R.id.btn_other_setting, R.id.btn_switch_camera })
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_thumbnail:
			// Lists the .jpg files in the image folder under mSaveRoot. The album opens only if at
			// least one file exists, otherwise a toast is shown.
			List<File> files = FileOperateUtil.listFiles(
					FileOperateUtil.getFolderPath(getActivity(),
							FileOperateUtil.TYPE_IMAGE, mSaveRoot), ".jpg");
			if (files != null && files.size() > 0) {
				getActivity().startActivity(new Intent(getActivity(), AlbumAty.class));
			} else {
				Toast.makeText(getActivity(), R.string.no_thumbnail,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_shutter_record:// 录像
			// A 2000 ms debounce measured from the last accepted tap. Example: a tap at 0 starts
			// recording, a tap at 1500 is ignored, and a tap at 2100 stops it. recordTapTime
			// starts at 0, so the first tap always passes.
			if (System.currentTimeMillis() - recordTapTime > 2000) {
				recordTapTime = System.currentTimeMillis();
				if (!isRecording) {
					// The result of startRecord is kept, so on failure the button is unchanged and
					// the next accepted tap tries to start again.
					isRecording = mContainer.startRecord();
					if (isRecording) {
						mRecordShutterButton
								.setBackgroundResource(R.drawable.btn_shutter_recording);
					}
				} else {
					stopRecord();
				}
			}

			break;
		case R.id.btn_shutter_camera:// 拍照
			// This path skips the canTakePhoto gate. Instead it blocks further clicks until
			// onTakePictureEnd.
			mContainer.takePicture(this);
			mCameraShutterButton.setClickable(false);
			break;
		case R.id.btn_switch_mode:// 切换拍照和录像模式
			// Photo mode shows the camera shutter and header bar. Video mode hides both and shows
			// the record shutter. The container is told the new mode in either case.
			if (mIsRecordMode) {
				mSwitchModeButton
						.setImageResource(R.drawable.ic_switch_camera1);
				mCameraShutterButton.setVisibility(View.VISIBLE);
				mRecordShutterButton.setVisibility(View.GONE);
				mHeaderBar.setVisibility(View.VISIBLE);
				mIsRecordMode = false;
				mContainer.switchMode(0);
				// stopRecord runs even when nothing is recording. It resets isRecording and the
				// record button no matter what.
				stopRecord();// 当正在录像立刻切换到拍照模式时，先将录像停止
			} else {
				mSwitchModeButton.setImageResource(R.drawable.ic_switch_video);
				mCameraShutterButton.setVisibility(View.GONE);
				mRecordShutterButton.setVisibility(View.VISIBLE);
				mHeaderBar.setVisibility(View.GONE);
				mIsRecordMode = true;
				mContainer.switchMode(5);
			}

			break;
		case R.id.btn_other_setting:// 其他设置

			Intent intent = new Intent(getActivity(), SettingActivity.class);
			getActivity().startActivity(intent);
			Toast.makeText(getActivity(), "设置", Toast.LENGTH_LONG).show();
			break;
		case R.id.btn_flash_mode:// 闪光灯设置

			// The flash toggles only on the rear camera and only between ON and OFF. Any other
			// flash mode is left unchanged.
			if (!mContainer.getmIsFrontCamera()) {
				if (mContainer.getFlashMode() == CameraView.FlashMode.ON) {// 点击关闭闪光灯
					mContainer.setFlashMode(CameraView.FlashMode.OFF);
					mFlashView.setImageResource(R.drawable.btn_flash_off);
				} else if (mContainer.getFlashMode() == CameraView.FlashMode.OFF) {// 点击打开闪光灯
					mContainer.setFlashMode(CameraView.FlashMode.ON);
					mFlashView.setImageResource(R.drawable.btn_flash_on);
				}
			}
			break;
		case R.id.btn_switch_camera:
			mContainer.switchCamera();
			break;
		}
	}

	@Override
	public void onTakePictureEnd(Bitmap bm) {
		// Restores both gates: clickability for the tap path and canTakePhoto for the Bluetooth
		// path.
		mCameraShutterButton.setClickable(true);
		Log.i("拍照结束", "================");
		Log.i("拍照结束", "================");
		Log.i("拍照结束", "================");
		Log.i("拍照结束", "================");
		canTakePhoto = true;
	}

	// 拍照或录像动画结束后更新缩略图
	@Override
	public void onAnimtionEnd(Bitmap bm, boolean isVideo) {
		if (bm != null) {
			// extractThumbnail scales and center-crops to 213×213. A null bitmap leaves the
			// current thumbnail and icon as they are.
			Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bm, 213, 213);
			mThumbView.setImageBitmap(thumbnail);
			if (isVideo) {
				mVideoIconView.setVisibility(View.VISIBLE);
			} else {
				mVideoIconView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 停止录像
	 */
	private void stopRecord() {
		mContainer.stopRecord(this);
		isRecording = false;
		mRecordShutterButton
				.setBackgroundResource(R.drawable.btn_shutter_record);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on each resume, including the return from the album or settings activity, so the
		// thumbnail follows the files on disk.
		initThumbnail();
	}

	/**
	 * 查看保存路径下有没有照片，有则显示第一张的缩略图，没有则不显示
	 */
	private void initThumbnail() {
		List<File> files = FileOperateUtil.listFiles(FileOperateUtil
				.getFolderPath(getActivity(), FileOperateUtil.TYPE_IMAGE,
						mSaveRoot), ".jpg");
		if (files != null && files.size() > 0) {
			// The thumbnail uses the first file after sortList with false. A path containing
			// "video" shows the video icon. If decoding fails, the previous thumbnail stays.
			FileOperateUtil.sortList(files, false);
			Bitmap thumbBitmap = BitmapFactory.decodeFile(files.get(0)
					.getAbsolutePath());
			if (thumbBitmap != null) {
				mThumbView.setImageBitmap(thumbBitmap);
				if (files.get(0).getAbsolutePath().contains("video")) {
					mVideoIconView.setVisibility(View.VISIBLE);
				} else {
					mVideoIconView.setVisibility(View.GONE);
				}
			}
		} else {
			// With no saved images, the thumbnail and video icon are cleared.
			mThumbView.setImageBitmap(null);
			mVideoIconView.setVisibility(View.GONE);
		}
	}

}
