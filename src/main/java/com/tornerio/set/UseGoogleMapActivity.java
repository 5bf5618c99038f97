/*
 * Shows a Google map that can be centred on the last GPS fix, on live GPS updates, or on a saved
 * point picked in LostAndLocationList, and names any spot the user long-presses. A long press
 * stores the pressed map point in locPoint and posts MSG_VIEW_LONGPRESS. The handler then drops a
 * marker and starts getAddressName on a worker thread, which geocodes locPoint and posts
 * MSG_VIEW_ADDRESSNAME so the bubble popView is filled on the handler's thread. onClick opens the
 * list for a result; onActivityResult moves the map and starts GPS updates through getLocation,
 * whose listener onDestroy removes.
 */
package com.tornerio.set;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tornerio.boluke.lost.MyApplication;
import com.tornerio.boluke.lost.R;
import com.tornerio.threebaidumap.LostAndLocationList;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class UseGoogleMapActivity extends MapActivity implements  FzLocationManager.LocationCallBack,View.OnClickListener{
	private final String TAG = "FzMapActivity";
	private UseGoogleMapActivity context;
	
	private LocationManager locationManager;
	private String provider;
	private LocationListener locationListener;
	 ImageButton loction_Btn;
	 ImageButton layer_Btn;
	 ImageButton pointwhat_Btn;
	
	private Drawable mylongPressDrawable;
	private MyItemizedOverlay mLongPressOverlay ;
	private MapController mMapCtrl;	
	private List<Overlay> mapOverlays;	
	double lati;
	double longi;
	private MyItemizedOverlay myLocationOverlay;
	private Drawable myLocationDrawable;
	private OverlayItem overlayitem=null;
	/**
	 * Message codes for mHandler: the first marks a long press, the second carries the geocoded
	 * name in msg.obj.
	 */
	public final int MSG_VIEW_LONGPRESS = 10001;
	public final int MSG_VIEW_ADDRESSNAME = 10002;
	
	/**
	 * Map point of the latest long press, written in onLongPress and read by both the handler and
	 * the worker thread running getAddressName.
	 */
	public GeoPoint locPoint;
	private View popView;
	private String address;
	private boolean isDisconnectSaveData;
	private MapView mapView;
	private FzLocationManager fzLocation;
	private boolean isToLostOrLocation;
	
	//反复查询地址名称，直到得到结果后通知界面
	Runnable getAddressName = new Runnable() {
		@Override
		public void run() {
			// locPoint is read again on each pass, so a newer long press during the loop changes
			// the point being geocoded; an empty string, which getLocationAddress returns on
			// IOException, causes another try.
			String addressName;
			do {
				addressName = getLocationAddress(locPoint);
				Log.d(TAG, "获取地址名称");
			} while ("".equals(addressName));
			// The name goes back through mHandler because views must be changed on the UI thread,
			// and mHandler, created with the activity, runs there.
			Message msg = new Message();
			msg.what = MSG_VIEW_ADDRESSNAME;
			msg.obj = addressName;
			mHandler.sendMessage(msg);
		}
	};
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_VIEW_LONGPRESS:
				if (locPoint != null) {
					// Geocoding starts first; the bubble stays hidden until its reply arrives, and
					// any earlier marker in mLongPressOverlay is removed so one long-press marker
					// shows at a time.
					new Thread(getAddressName).start();
					overlayitem = new OverlayItem(locPoint, getString(R.string.Address_name), getString(R.string.loading_address));
					if (mLongPressOverlay.size() > 0) {
						mLongPressOverlay.removeOverlay(0);
					}
					popView.setVisibility(View.GONE);
					mLongPressOverlay.addOverlay(overlayitem);
					mLongPressOverlay.setFocus(overlayitem);
					mapOverlays.add(mLongPressOverlay);
					mMapCtrl.animateTo(locPoint);
					mapView.invalidate();
				}
				break;
			case MSG_VIEW_ADDRESSNAME:
				// Fills the bubble with the geocoded text and only then makes it visible.
				TextView desc = (TextView) popView.findViewById(R.id.map_bubbleText);
				desc.setText((String) msg.obj);
				popView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.use_google_map);
		context = this;
		final Button lostButton = (Button)findViewById(R.id.google_btn_map_lost);
		lostButton.setOnClickListener(this);
		final Button locationButton = (Button)findViewById(R.id.google_btn_map_location);
		locationButton.setOnClickListener(this);
		ImageView toLocationView = (ImageView)findViewById(R.id.google_baidu_to_location);
		toLocationView.setOnClickListener(this);
		mapView=(MapView)findViewById(R.id.address_mapview);
		mapView.setBuiltInZoomControls(true);//设置启用内置的缩放控件  
        mMapCtrl = mapView.getController();//获取地图控制器  
        mapView.setEnabled(true);
        mapView.setClickable(true);
        mapView.setStreetView(true);
        mapOverlays = mapView.getOverlays();
        myLocationDrawable = getResources().getDrawable(R.drawable.icon_gcoding);
        mylongPressDrawable = getResources().getDrawable(R.drawable.location_marker);
        myLocationOverlay = new MyItemizedOverlay(myLocationDrawable);
        mLongPressOverlay = new MyItemizedOverlay(mylongPressDrawable);
        // The popup takes its layout params from mapView as parent, is attached with addView and
        // starts hidden until an address is found.
        popView = getLayoutInflater().inflate(R.layout.overlay_popup, mapView, false);
        mapView.addView(popView);
        popView.setVisibility(View.GONE);
        final GestureDetector longPressDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                // Converts the pressed screen pixel into a map point through the map's current
                // projection.
                locPoint = mapView.getProjection().fromPixels((int) e.getX(), (int) e.getY());
                mHandler.sendEmptyMessage(MSG_VIEW_LONGPRESS);
            }
        });
        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return longPressDetector.onTouchEvent(event);
            }
        });
        LocationManager locationManager=(LocationManager) getSystemService(LOCATION_SERVICE);
        // Uses the cached GPS fix only, so the first view depends on an earlier fix. GeoPoint
        // needs integer microdegrees: latitude 31.23 becomes 31230000.
        Location location = locationManager.getLastKnownLocation("gps");
    	        if (location == null) {
    		Toast.makeText(context, R.string.unable_position, Toast.LENGTH_SHORT).show();
    	} else {
    		GeoPoint point = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
    		mMapCtrl.animateTo(point);
    		mMapCtrl.setZoom(17);
    	}
         // Registers this activity as the LocationCallBack, so onCurrentLocation receives the
         // helper's fixes; the application context is given as the helper's context.
         FzLocationManager.init(context.getApplicationContext(), context);
         fzLocation  = FzLocationManager.getInstance();//获取定位小助手类的实例
         MyApplication.activityList.add(this);
	}
	/**
	 * No route is drawn, so MapActivity is told none is shown.
	 */
	protected boolean isRouteDisplayed() {		
		return false;
	}
	@Override
	public void onCurrentLocation(Location location) {
		Log.d(TAG, "onCurrentLocationy");
		GeoPoint point = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
		// Replaces the single item of myLocationOverlay with a marker at the new fix, zooms to 16
		// and centres the map on it.
		overlayitem = new OverlayItem(point, this.getString(R.string.Alert), "");
		
		mMapCtrl.setZoom(16);
		if(myLocationOverlay.size()>0){//先清除已有的覆盖物，然后添加新的
			myLocationOverlay.removeOverlay(0);										// 清除该图层上的第一个覆盖物
		}
		myLocationOverlay.addOverlay(overlayitem); 												//   将标注添加入myLocationOverlay中
		mapOverlays.add(myLocationOverlay);													//	在MapView中添加该图层		
		mMapCtrl.animateTo(point);																// 地图转移到最后一次定位出的坐标				
	}
	   //地址名称
	   private String getLocationAddress(GeoPoint pt) {
	    	 String geoname = "";
	       Geocoder geoCoder = new Geocoder(getBaseContext(), Locale.getDefault());
	       try {
	           List<Address> listAddress =   
	           geoCoder.getFromLocation(pt.getLatitudeE6()/1e6, pt.getLongitudeE6()/1e6, 1);
	        	   Address addr = listAddress.get(0);
	               int i = addr.getMaxAddressLineIndex();
	               if(i>=2){
	            	   geoname = addr.getAddressLine(1) + addr.getAddressLine(2);
	               }else{
	            	   geoname = addr.getAddressLine(1);
	               }
	           
	       } catch (IOException e) {
	           geoname = "";
	           e.printStackTrace();
	       }
	     return geoname; 
	   }
	  
	 
	  
	 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops location requests, the helper's and getLocation's, when the screen is destroyed.
		fzLocation.destoryLocationManager();//停止定位请求，销毁定位管理类
		if (locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
	}
	/**
	 * The two list buttons open LostAndLocationList on its marked or located tab; the location
	 * icon starts GPS updates.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.google_btn_map_lost:
			toLostLocation(true);
			break;
		case R.id.google_btn_map_location:
			toLostLocation(false);
			break;
		case R.id.google_baidu_to_location:
			getLocation();
			break;
		default:
			break;
		}
		
	}
	private void toLostLocation(boolean islost) {
		Intent addLostIntent = new Intent(context, LostAndLocationList.class);
		// The flag picks the list screen's title and opening tab: true opens tab1 with type-true
		// rows, false opens tab2.
		addLostIntent.putExtra("lost_location", islost);
		startActivityForResult(addLostIntent, requestCode);
	}
	 private int requestCode = 0x0020;//请求码
	//回调方法,从第二个页面回来的时候会执行这个方法   
	    @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        // 0x0010 is the result code LostAndLocationList sets on a row tap, with the point in
	        // Latitude and Longitude extras; a missing extra reads as 0.
	        if(requestCode == this.requestCode && resultCode == 0x0010){
	                 lati= data.getDoubleExtra("Latitude",0);
	                 longi= data.getDoubleExtra("Longitude",0);
	                 isToLostOrLocation = true;
	                 mMapCtrl.animateTo(new GeoPoint((int) (lati * 1E6), (int) (longi * 1E6)));
	                 // Also starts GPS updates, so the first fix that arrives afterwards moves the
	                 // map from the chosen point to the current position.
	                 getLocation();
	        }
	    }
	 private void getLocation() {
		 locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);  
		 // One GPS listener at a time: the one of an earlier call is removed.
		 if (locationListener != null) {
			 locationManager.removeUpdates(locationListener);
		 }
         
		 Criteria criteria = new Criteria(); //定位条件
		 criteria.setAccuracy(Criteria.ACCURACY_FINE);    //设置准确性  
         criteria.setAltitudeRequired(false);   //设置是否要求海拔
         criteria.setBearingRequired(false);   //设置是否要求方位
         criteria.setCostAllowed(true); //设置是否允许运营商收费
         criteria.setPowerRequirement(Criteria.POWER_LOW); //设置低耗电
         
         
         provider = locationManager.getBestProvider(criteria, true); //获取最佳的定位提供者
         locationListener = new LocationListener()   {  
             @Override  
             public void onLocationChanged(Location location){  //如果位置发生变化,重新显示
                 updateToNewLocation(location);
             }  
              
        
             @Override 
             public void onProviderDisabled(String provider) {  
                 // A disabled provider is reported as a null location, which shows the failure
                 // toast.
                 updateToNewLocation(null);  
             }
              
             @Override 
             public void onProviderEnabled(String provider) {  
                 
             }
              
             @Override 
             public void onStatusChanged(String provider, int status, Bundle extras) {  
                 
             }
         };
         //监听GPS位置变化，5秒一次，不限距离
         locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 5000, 0, locationListener);
	}
	 private void updateToNewLocation(Location location) {

	        if (location != null) {   
	            double latitude = location.getLatitude();    // 获取纬度
	            double longitude  = location.getLongitude();  // 获取经度 
	            Toast.makeText(this,  getString(R.string.dimension)+latitude+"\n"+getString(R.string.longitude) + longitude,   
	                  Toast.LENGTH_SHORT ). show();   
	            // 1000000 equals 1E6, so a latitude of 31.23 becomes 31230000 as in onCreate.
	            GeoPoint geoPoint=new GeoPoint((int)(location.getLatitude()*1000000),(int)(location.getLongitude()*1000000)); 
	            mMapCtrl.animateTo(geoPoint);

	        } else {   
	            Toast.makeText(this,  R.string.unable_information,   
	                  Toast.LENGTH_SHORT ). show();   
	        }   
	    }
}
