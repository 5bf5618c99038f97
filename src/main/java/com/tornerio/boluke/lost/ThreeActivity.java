/*
 * Shows a Baidu map that gets a marker at each location fix and recentres after a location
 * request. Fixes are requested from onStart, the locate button, Bluetooth key broadcasts and a
 * coordinate picked in LostAndLocationList. Each request sets a flag that MyLocationListener reads
 * to decide where to move the camera and whether to stop the client. The key receiver is
 * registered in onCreateView and removed in onDestroyView, and the map view gets resume, pause and
 * destroy calls from the fragment's lifecycle.
 */
package com.tornerio.boluke.lost;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.tornerio.threebaidumap.LostAndLocationList;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ThreeActivity extends Fragment {

	private View view;
	private Context context;
	private String address;
	/**
	 * Set when a picked coordinate comes back; the next fix then moves the map to lati/longi and
	 * clears the flag.
	 */
	private boolean isToLostOrLocation;
	private BaiduMap mBaiduMap;
	private MapView mMapView;
	/**
	 * While true, the next fix centres the map on the device and stops the client. It is set
	 * before each start except the one that follows a picked coordinate.
	 */
	private boolean isFirstLocation = true;
	private LocationClient mlocationClient;
	private int index;
	private String tag = "ThreeActivity";
	private SharedPreferences preferences;
	private boolean isDisconnectSaveData;
	private MyLocationListener mMyLocationListener;
	/**
	 * Time of the last key-down, compared on key-up to tell long presses from short ones.
	 */
	private long currentTime;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtils.e("----->" + tag + "---onActivityCreated--->");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogUtils.e("----->" + tag + "---onAttach--->");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.e("----->" + tag + "---onCreate--->");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogUtils.e("----->" + tag + "---onDetach--->");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.e("---->" + tag + "---onCreateView---->");
		view = inflater.inflate(R.layout.tornerio_fragment_layout_three2,
				container, false);
		ViewUtils.inject(this, view);
		context = getActivity();
		mlocationClient = new LocationClient(getActivity());
		mMyLocationListener = new MyLocationListener();
		InitLocation();
		isFirstLocation = true;
		mMapView = (MapView) view.findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mMapView.showZoomControls(false);
		registerLocation();
		return view;
	}

	private void registerLocation() {
		IntentFilter intentFilter = new IntentFilter(
				"com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
		LogUtils.e("------已经注册广播------>");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtils.e("----->" + tag + "---onDestroyView--->");
		// Pairs with registerLocation in onCreateView, so each created view registers and
		// unregisters the receiver once.
		getActivity().unregisterReceiver(broadcastReceiver);
		mMapView.onDestroy();
		LogUtils.e("----->" + tag + "---取消注册onDestroyView--->");
	}

	// 监听蓝牙按键广播
	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.e("------收到按键的广播------>");
			// EXTRA_DATA codes are 1 for left key down, 2 for right key down and 0 for key up; -1
			// means the extra was absent.
			int currentKeyTag = intent.getIntExtra(
					"com.example.bluetooth.le.EXTRA_DATA", -1);
			if (currentKeyTag != -1) {
				LogUtils.e("------------>" + currentKeyTag);
				switch (currentKeyTag) {
				case 0:// 按键抬起，按下时长区分长按和短按
					// Example: right key down at 1000 ms and up at 1300 ms gives 300, a short
					// press that starts locating. Up at 1700 ms gives 700, a long press that is
					// only logged. A key-up before any key-down finds currentKey at -1 and does
					// nothing.
					if (System.currentTimeMillis() - currentTime > 500) {
						if (currentKey == 1) {
							LogUtils.e("------这次是长按的左键------>");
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
							isFirstLocation = true;
							mlocationClient.start();// 启动定位
						}
					}
					break;
				case 1:// 左键按下
					// The left key starts locating on key-down, so its press length only changes
					// the log line.
					isFirstLocation = true;
					mlocationClient.start();// 启动定位
					currentTime = System.currentTimeMillis();
					currentKey = 1;
					break;
				case 2:// 右键按下
					currentTime = System.currentTimeMillis();
					currentKey = 2;
					break;
				default:
					break;
				}
			} else {
				LogUtils.e("------传过来的值为空------>");
			}

		}
	};
	/**
	 * Holds 1 or 2 for the last key pressed, and -1 before any press.
	 */
	private byte currentKey = -1;

	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		// With a 10000 ms span the client keeps reporting fixes while it runs. The listener stops
		// it only when one of its flags is set.
		int span = 10000;
		option.setScanSpan(span);// 设置发起定位请求的间隔时间为10000ms
		// Required for getAddrStr to return an address in the listener.
		option.setIsNeedAddress(true);
		mlocationClient.setLocOption(option);
	}

	@OnClick({ R.id.three_baidu_to_location, R.id.three_btn_map_lost1,
			R.id.three_btn_map_location1 })
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.three_baidu_to_location:
			isFirstLocation = true;
			mlocationClient.start();// 启动定位
			break;
		case R.id.three_btn_map_lost1:
			toLostLocation(true);
			break;
		case R.id.three_btn_map_location1:
			toLostLocation(false);
			break;
		default:
			break;
		}
	}

	/**
	 * islost is passed as the "lost_location" extra; the list screen answers through
	 * onActivityResult below.
	 */
	private void toLostLocation(boolean islost) {
		Intent intent = new Intent(context, LostAndLocationList.class);
		intent.putExtra("lost_location", islost);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 0x20 is 32; onActivityResult accepts only this code together with result 16.
	 */
	private int requestCode = 0x20;

	@Override
	public void onStart() {
		super.onStart();
		// The listener is attached on each start, before the client is started below.
		getLocation();
		// A start asks for one fix, which recentres the map and stops the client.
		isFirstLocation = true;
		mlocationClient.start();
		LogUtils.e("----->" + tag + "---onStart--->");
	}

	@Override
	public void onStop() {
		super.onStop();
		// Nothing is located while the fragment is stopped; onStart locates again.
		mlocationClient.stop();
	}

	private void getLocation() {
		mlocationClient.registerLocationListener(mMyLocationListener);// 注册监听函数
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		mMapView.setVisibility(View.VISIBLE);
		LogUtils.e("----->" + tag + "---onResume--->");
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
		mMapView.setVisibility(View.VISIBLE);
		LogUtils.e("----->" + tag + "---onPause--->");
	}

	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null fixes, and fixes that arrive after the map view is gone, are dropped.
			if (location == null || mMapView == null) {
				return;
			}
			address = location.getAddrStr();

			// 构造定位数据
			LatLng ll = new LatLng(location.getLatitude(),
					location.getLongitude());
			// Each fix adds a new marker, and earlier overlays stay on the map.
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.icon_gcoding);
			// 构建MarkerOption，用于在地图上添加Marker
			OverlayOptions option = new MarkerOptions().position(ll).icon(
					bitmap);
			// 在地图上添加Marker，并显示
			mBaiduMap.addOverlay(option);
			if (isFirstLocation) {
				MapStatus build = new MapStatus.Builder().target(ll).zoom(17)
						.build();
				MapStatusUpdate newMapStatus = MapStatusUpdateFactory
						.newMapStatus(build);
				mBaiduMap.animateMapStatus(newMapStatus);
				mlocationClient.stop();// 关闭定位
				isFirstLocation = false;
			}
			// This runs after the block above, so when both flags are set the second animation
			// request targets the picked coordinate.
			if (isToLostOrLocation) {
				LatLng ll1 = new LatLng(lati, longi);
				MapStatus build = new MapStatus.Builder().target(ll1).zoom(17)
						.build();
				MapStatusUpdate newMapStatus = MapStatusUpdateFactory
						.newMapStatus(build);
				mBaiduMap.animateMapStatus(newMapStatus);
				mlocationClient.stop();
				isToLostOrLocation = false;
			}
			LogUtils.e(address + "------->" + location.getLatitude());
		}
	}

	/**
	 * Picked latitude and longitude, written by onActivityResult and read by the listener.
	 */
	double lati;

	double longi;

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (this.requestCode == requestCode && 16 == resultCode) {
			// A missing extra defaults to 0.0, which the listener then uses as a real coordinate.
			lati = data.getDoubleExtra("Latitude", 0.0);
			longi = data.getDoubleExtra("Longitude", 0.0);
			isToLostOrLocation = true;
			// isFirstLocation is not set here, so the next fix moves to the picked point and not
			// to the device, unless an earlier request is still pending.
			mlocationClient.start();
		}
	}

}
