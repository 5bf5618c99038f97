/*
 * Hosts an AMap 2D map with a my-location layer, acting as both the map's LocationSource and the
 * listener of its AMapLocationClient. onCreateView inflates the layout, forwards lifecycle calls
 * to the MapView, sets the map up once, and registers a receiver for Bluetooth data broadcasts
 * that onDestroyView unregisters. The map calls activate to start a high-accuracy client, and
 * deactivate, also called from onPause, stops it. Buttons open LostAndLocationList for a result
 * that recentres the map, and the receiver times key presses to tell short presses from long ones.
 */
package com.tornerio.set;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.tornerio.boluke.lost.R;
import com.tornerio.threebaidumap.LostAndLocationList;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class UseGaodeMapActivity1 extends Fragment implements LocationSource,AMapLocationListener {
	
	/**
	 * newInstance returns this same fragment on every call, so its fields outlive any one view.
	 */
	private static UseGaodeMapActivity1 fragment = null;
	@ViewInject(R.id.map)
	private MapView mapView;
	
	/**
	 * The outer check skips the lock once the instance exists, and the inner check stops two
	 * threads that both saw null from each creating one.
	 */
	public static Fragment newInstance(){
		if (fragment==null) {
			synchronized (UseGaodeMapActivity1.class) {
				if (fragment == null) {
					fragment = new UseGaodeMapActivity1();
				}
			}
		}
		return fragment;
	}
	
	private AMap aMap;
	private View mapLayout;
	private String tag = "UseGaodeMapActivity1";
	private Context context;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mapLayout = inflater.inflate(R.layout.use_gaode_map, container,false);
		context = getActivity();
		ViewUtils.inject(this, mapLayout);
		// Must follow inject, which sets mapView, and come before init, which asks the MapView for
		// its map.
		mapView.onCreate(savedInstanceState);
		init();
		LogUtils.e("========>"+tag+"---onCreateView--->");
		// Registration happens on every onCreateView and is paired with the unregister in
		// onDestroyView.
		registerLocation();
		return mapLayout;
	}
	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// Setup runs only while aMap is null, so style and location source are applied once per
		// map view: onDestroyView clears it.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
		// An alpha of 100 out of 255 makes the accuracy circle roughly 39 percent opaque.
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		// With this fragment as the location source, the map calls activate and deactivate on it
		// to start and stop fixes.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		LogUtils.e("========>"+tag+"---onResume--->");
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops and destroys the client on pause, and a new client is built only on the next
		// activate call.
		deactivate();
		LogUtils.e("========>"+tag+"---onPause--->");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
		LogUtils.e("========>"+tag+"---onSaveInstanceState--->");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		LogUtils.e("========>"+tag+"---onDestroy--->");
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing aMap lets init set up the map of the next view again.
		aMap = null;
		getActivity().unregisterReceiver(broadcastReceiver);
		LogUtils.e("========>"+tag+"---onDestroyView--->");
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		LogUtils.e("========>"+tag+"---onDetach--->");
	}
	
	/*
	 * 定位核心类
	 */
	private OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClientAm;
	private AMapLocationClientOption mLocationOption;

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Fixes reach the map only between activate and deactivate, because deactivate clears
		// mListener.
		if (mListener != null && amapLocation != null) {
			if (amapLocation.getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
				// Zoom is reset to 17 on every successful fix, which overrides any zoom the user
				// chose.
				aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
			} else {
				String errText = "定位失败," + amapLocation.getErrorCode()
						+ ": " + amapLocation.getErrorInfo();
				Log.e("AmapErr", errText);
			}
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// A second activate while a client exists only swaps mListener, and the running client
		// keeps its settings.
		if (mlocationClientAm == null) {
			mlocationClientAm = new AMapLocationClient(context);
			mLocationOption = new AMapLocationClientOption();
			mlocationClientAm.setLocationListener(this);
			mLocationOption
					.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 设置为高精度定位模式
			mlocationClientAm.setLocationOption(mLocationOption);
			mlocationClientAm.startLocation();
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mlocationClientAm != null) {
			mlocationClientAm.stopLocation();
			mlocationClientAm.onDestroy();
		}
		mlocationClientAm = null;
	}
	
	/**
	 * The same code is passed to startActivityForResult and checked in onActivityResult to match
	 * the reply.
	 */
	private int requestCode = 32;
	
	@OnClick({R.id.three_btn_map_lost2,R.id.three_btn_map_location2})
	private void onClick(View v){
		switch (v.getId()) {
		case R.id.three_btn_map_lost2:
			toLostLocation(true);
			break;
		case R.id.three_btn_map_location2:
			toLostLocation(false);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// LostAndLocationList answers 0x0010 with the picked point's coordinates.
		if (this.requestCode == requestCode && 0x0010 == resultCode) {
			// Missing extras fall back to 0.0, so such a reply centres the map on latitude 0,
			// longitude 0 at zoom 17.
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
					data.getDoubleExtra("Latitude", 0.0), data.getDoubleExtra("Longitude", 0.0)), 17));
		}
	}

	private void toLostLocation(boolean islost){
    	Intent intent = new Intent(context,LostAndLocationList.class);
    	intent.putExtra("lost_location", islost);
    	startActivityForResult(intent, requestCode);
    }
	
	// 按键广播：1 左键按下，2 右键按下，0 松开；按下超过 500ms 视为长按
	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.e("------收到按键的广播------>");
			// A value of -1 marks a broadcast without this extra, which is only logged.
			int value = intent.getIntExtra("com.example.bluetooth.le.EXTRA_DATA", -1);
			if (value!=-1) {
				LogUtils.e("------------>"+value);
				switch (value) {
				case 0:
					// The time since the last press decides the kind of press. A press at 1000 ms
					// and a release at 1600 ms give 600, which is a long press, while exactly 500
					// counts as short.
					if((System.currentTimeMillis() - currentTime)>500){
						if (currentKey==1) {
							LogUtils.e("------这次是长按的左键------>");
							
						}
						if (currentKey==2) {
							LogUtils.e("------这次是长按的右键------>");
							
						}
					}else {
						if (currentKey==1) {
							LogUtils.e("------这次是短按的左键------>");
							
						}
						if (currentKey==2) {
							LogUtils.e("------这次是短按的右键------>");
							// A short right press restarts location only while a client exists,
							// that is, between activate and deactivate.
							if (mlocationClientAm != null) {
								mlocationClientAm.startLocation();
							}
						}
						
					}
					
					break;
				case 1:
					// A left press starts location at once, before the release tells short from
					// long.
					if (mlocationClientAm != null) {
						mlocationClientAm.startLocation();
					}
					currentTime = System.currentTimeMillis();
					currentKey =1 ;
					break;
				case 2:
					currentTime = System.currentTimeMillis();
					currentKey =2 ;
					break;
				default:
					break;
				}
			}else {
				LogUtils.e("------传过来的值为空------>");
			}
		}
	};	
	private long currentTime;
	/**
	 * A value of -1 means no press has been seen yet, so a release before any press matches
	 * neither key and logs nothing.
	 */
	private byte currentKey = -1; 
	
	private void registerLocation(){
		// Only broadcasts with this action reach the receiver, and the key value arrives in the
		// EXTRA_DATA extra.
		IntentFilter filter = new IntentFilter("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		getActivity().registerReceiver(broadcastReceiver, filter );
		LogUtils.e("------已经注册广播------>");
	}
}
