/*
 * Shows nearby Bluetooth LE devices in a list and lets the user connect to them, trigger or stop
 * an alert on them, disconnect them and delete them. The device list is a static list shared with
 * BluetoothLeService. Scan results are added to it, service broadcasts update its states, and row
 * buttons change it. Every redraw goes through the handler's NOTIFY message. A scan starts on the
 * first resume and on each scan tap, and stops itself after SCAN_PERIOD. A long press or a tap on
 * the state image opens SetDetailActivtiy, and its result triggers a redraw.
 */
package com.tornerio.boluke.lost;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tornerio.model.Model_Device;
import com.tornerio.utils.Utils;
import com.tornerio.xutils.Xutils_DBUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnItemLongClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OneActivity extends Fragment {

	@ViewInject(R.id.device_button_scan)
	private Button btn_scan;//进行蓝牙扫描按钮
	@ViewInject(R.id.device_list)
	private ListView listview;

	/**
	 * Holds no device data of its own; every adapter method reads mLeDevices directly.
	 */
	private LeDeviceListAdapter mLeDeviceListAdapter;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Milliseconds; 8000 means each started scan is stopped 8 s later by the runnable posted in
	 * scanLeDevice.
	 */
	private static final long SCAN_PERIOD = 8000;
	private boolean mScanning; // 正在扫描的状态标记
	/**
	 * Kept apart from handler so that removeCallbacksAndMessages(null) in scanLeDevice drops only
	 * pending scan stops, never queued NOTIFY redraws.
	 */
	private Handler mHandler;

	private static final int REQUEST_ENABLE_BT = 1;
	/**
	 * Request code for SetDetailActivtiy; onActivityResult redraws the list when it comes back
	 * with RESULT_OK.
	 */
	private static final int requestCode_setdetail = 5;
	// 蓝牙service,负责后台的蓝牙服务
	private BluetoothLeService bluetoothLeService;
	private Context context;
	/**
	 * After onCreate this is the same list object as BluetoothLeService.mLeDevices. Positions
	 * passed in broadcasts and held by row listeners index into it.
	 */
	public static List<Model_Device> mLeDevices;//设备列表


	/**
	 * A device's state is one of these four strings, shown as its state button text. The button's
	 * click handler picks its branch by comparing against them with equals.
	 */
	public static final String state_not_connect = "连接";
	public static final String state_connecting = "正在连接";
	public static final String state_alarm = "报警";
	public static final String state_stop_alarm = "停止报警";

	private View view;
	/**
	 * Whether the row at index_last currently shows its expanded layout; only updateProgressPartly
	 * changes it.
	 */
	private boolean isVisible;//listview里布局是否显示
	/**
	 * Position of the row whose state button last started a connection.
	 */
	private int currentItem;//最近一次点击连接的那一行
	/**
	 * One timer shared by all rows; its task turns state_stop_alarm back into state_alarm after 20
	 * s. It is cancelled by incoming data, by a new alert send and by a successful stop.
	 */
	private Timer timer_alert;
	
	private String tag="OneActivity";
	private int yyy=1111;

	/**
	 * 接收蓝牙服务发出的连接状态和数据广播
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Connect and disconnect broadcasts only redraw the list, plus a toast on connect.
			// Data-available cancels any pending alert revert and marks the row at the sent index
			// as state_alarm.
			String action = intent.getAction();
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				handler.sendEmptyMessage(NOTIFY);
				Utils.showMessage(context, context.getString(R.string.device_is_connected));
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
				handler.sendEmptyMessage(NOTIFY);
			} else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
				// Defaults to -1 when the extra is absent; the value is only logged.
				int value = intent.getIntExtra("com.example.bluetooth.le.EXTRA_DATA", -1);
				LogUtils.e("-----oneactivity------->" + value);
				if (timer_alert != null) {
					timer_alert.cancel();
				}
				//收到数据的设备在列表中的位置
				int index = intent.getIntExtra("suozaiweizi", -1);
				// A missing index (-1) or one past the end after a deletion fails this check, so
				// nothing changes.
				if (index >= 0 && index < mLeDevices.size()) {
					mLeDevices.get(index).setDevice_state(state_alarm);
					handler.sendEmptyMessage(NOTIFY);
				}
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtils.e("----->"+tag+"---onActivityCreated--->");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogUtils.e("----->"+tag+"---onAttach--->");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtils.e("----->"+tag+"---onDestroyView--->");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogUtils.e("----->"+tag+"---onDetach--->");
	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtils.e("----->"+tag+"---onStart--->");
	}

	@Override
	public void onStop() {
		super.onStop();
		LogUtils.e("----->"+tag+"---onStop--->");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.e("----->"+tag+"---onDestroy--->");
		// Pairs with the registration on the same activity in onCreate.
		getActivity().unregisterReceiver(mGattUpdateReceiver);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.e("----->"+tag+"---onCreate--->");
		// Shares the service's list rather than copying it, so entries outlive this fragment's
		// views.
		mLeDevices = BluetoothLeService.mLeDevices;
		mLeDeviceListAdapter = new LeDeviceListAdapter();
		// May still be null here; InitService reads it again when the user taps to connect.
		bluetoothLeService=MainFragmentActivity.bluetoothLeService;
		getActivity().registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		LogUtils.e("-----设置服务成功---->"+(bluetoothLeService==null));
		LogUtils.e("-----判断服务---->"+(MainFragmentActivity.bluetoothLeService==null));
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.e("------onCreateView------"+yyy);
		view = inflater.inflate(R.layout.tornerio_fragment_layout_one, container, false);
		context = getActivity();
		ViewUtils.inject(this, view);
		// scanLeDevice posts to mHandler, so it can only run after this view has been created;
		// onResume satisfies that.
		mHandler = new Handler();
		//给listview设置adapter
		listview.setAdapter(mLeDeviceListAdapter);
		handler.sendEmptyMessage(NOTIFY);

		// Requires the host activity to be MainFragmentActivity.
		mBluetoothAdapter = ((MainFragmentActivity) getActivity()).getmBluetoothAdapter();
		LogUtils.e("---->"+tag+"---onCreateView---->");
		return view;
	}

	/**
	 * 通过handler执行mLeDeviceListAdapter.notifyDataSetChanged();
	 */
	public static final int NOTIFY=4;
	/**
	 * Bound to the looper of the thread that creates the fragment. TimerTask and scan callbacks
	 * post NOTIFY here, so notifyDataSetChanged runs on that thread and not on theirs.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case NOTIFY:
				mLeDeviceListAdapter.notifyDataSetChanged(); 
				break;
			default:
				break;
			}
		}
	};

	private IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter
		.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");

		return intentFilter;
	}

	/**
	 * Re-reads the static reference because the service can become available after onCreate.
	 */
	private void InitService() {
		bluetoothLeService=MainFragmentActivity.bluetoothLeService;
	}


	/*
	 * 启动或者停止搜索 scanLeDevice(true) :搜索
	 * scanLeDevice(false)停止搜索
	 * 
	 * 用注解绑定view和事件,对应的控件添加onClick方法
	 */
	@OnClick(R.id.device_button_scan)
	private void onCLick(View v) {
		switch (v.getId()) {
		case R.id.device_button_scan:
			// is_scan flips on each tap and the label shows the next action. The automatic stop
			// after SCAN_PERIOD clears is_scan and shows the scan label again.
			is_scan=!is_scan;
			if (is_scan) {//开始扫描
				btn_scan.setText(getString(R.string.menu_stop));
				scanLeDevice(is_scan);
			} else {//停止扫描
				btn_scan.setText(getString(R.string.menu_scan));
				scanLeDevice(is_scan);

			}
			break;
		}
	}

	//扫描按钮的切换状态
	private boolean is_scan;

	/**
	 * When the Bluetooth enable request returns RESULT_OK, a scan starts with its 8 s stop. Every
	 * other result, including a refusal, goes to the else branch.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 激活蓝牙请求
		if (requestCode == REQUEST_ENABLE_BT
				&& resultCode == Activity.RESULT_OK)
			scanLeDevice(true);
		else {
			// The detail page gets the device address under "device_address". On RESULT_OK the list is
			// redrawn so getView reads the rename and image from the database again.
			if(requestCode == requestCode_setdetail
					&& resultCode == Activity.RESULT_OK){
				LogUtils.e("---------->为什么网这么慢");
				handler.sendEmptyMessage(NOTIFY);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// These menu items call scanLeDevice directly and leave is_scan and the button label
		// unchanged. The method returns true for every item.
		switch (item.getItemId()) {
		case R.id.menu_scan:
			scanLeDevice(true);
			break;
		case R.id.menu_stop:
			scanLeDevice(false);
			break;
		}
		return true;
	}


	//是否是第一次扫描
	private boolean isOneScan = true;
	@Override
	public void onResume() {
		super.onResume();
		LogUtils.e("----->"+tag+"---onResume--->");

		// 确保蓝牙是否打开:
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}
		// 去更新Device在listview的状态:是否可以连接或断联
		if (mLeDeviceListAdapter == null)
			mLeDeviceListAdapter = new LeDeviceListAdapter();
		LogUtils.e("list。size ="+mLeDevices.size());
		listview.setAdapter(mLeDeviceListAdapter);
		handler.sendEmptyMessage(NOTIFY);
		//第一次执行进行扫描
		if (isOneScan) {
			LogUtils.e("---->开始扫描");
			scanLeDevice(true);
			isOneScan = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the scan but leaves the posted stop runnable queued; when it fires it stops again
		// and resets is_scan and the button label.
		scanLeDevice(false);
		LogUtils.e("----->"+tag+"---onPause--->");
		yyy+=2222;
		LogUtils.e("------onPause------"+yyy);
	}

	/**
	 * 长按listview项后执行的方法
	 */
	@OnItemLongClick(value = R.id.device_list)
	private boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {

		//1：获得position--》devices->
		String address=mLeDevices.get(position).getDevice_address();

		//2:跳转到设置详情页面
		Intent intent = new Intent(context, SetDetailActivtiy.class);
		// The detail page finds the device by this address.
		intent.putExtra("device_address", address);
		startActivityForResult(intent, requestCode_setdetail);
		// Returns false, so the long press is not reported as consumed.
		return false;
	}

	@OnItemClick(value = R.id.device_list)
	protected void onItemClick_(ListView l, View v, int position, long id) {
		LogUtils.e("---位置----->"+position);


	}

	/**
	 * enable=true starts a scan and schedules its end; enable=false stops the scan at once. Both
	 * set mScanning.
	 */
	private void scanLeDevice(final boolean enable) {

		if (enable) {
			// Each start posts its own stop after SCAN_PERIOD, 8000 ms, and removes the pending
			// stop of an earlier scan.
			mHandler.removeCallbacksAndMessages(null);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mScanning = false;
					is_scan = false;
					// stopLeScan is given the same callback object that startLeScan got.
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					//改变扫描按钮文字
					btn_scan.setText(R.string.menu_scan);

				}
			}, SCAN_PERIOD);
			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	/**
	 * Scan results go into the shared list only when their address is new; known devices are
	 * reported again and again while scanning.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		//蓝牙扫描策略
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

			// Scan results come on a Bluetooth binder thread: the shared list is changed on the
			// handler's thread, where the list view reads it.
			handler.post(new Runnable() {
				@Override
				public void run() {
			if (device != null) {
				// Linear search over every known address, rebuilt for each result.
				List<String> list=getListAddress();
				//防止重复加入设备
				if(!list.contains(device.getAddress())){
					mLeDeviceListAdapter.addDevice(device);
					handler.sendEmptyMessage(NOTIFY);
				}

			}
				}
			});
		}
	};

	/**
	 * 部分刷新listview
	 */
	private int index_last=-1;
	/**
	 * Shows or hides the expanded layout of one row by changing its live view, without a full
	 * redraw. Example: first visible 3, last 8, position 5 → getChildAt(2). If the position is off
	 * screen, nothing changes, not even index_last or isVisible.
	 */
	private void updateProgressPartly(int position, boolean isVi) {
		// 1. 可见区域第一条
		int firstVisiblePositionWithHeaderView = listview.getFirstVisiblePosition();
		// 2. 可见区域最后一条
		int lastVisiblePositionWithFooterView = listview.getLastVisiblePosition();
		// 3. 需刷新区域可定位，才执行刷新
		if (position >= firstVisiblePositionWithHeaderView
				&& position <= lastVisiblePositionWithFooterView) {
			// 3.1 取position对应的child
			View view = listview.getChildAt(
					position - firstVisiblePositionWithHeaderView);

			// 3.2 取holder方法，与adapter中取法相同
			Object tag = view.getTag();
			// A child that has no ViewHolder tag is left alone.
			if (!(tag instanceof ViewHolder)) {
				// 不是ViewHolder，直接返回
				return;
			}			
			ViewHolder vh = (ViewHolder) view.getTag();
			if(isVi){
				LogUtils.e("--------linear.setVisibility(0)-->");
				vh.device_linear.setVisibility(View.VISIBLE);
				vh.device_img.setImageResource(R.drawable.item2);
				// index_last is updated only when a row is shown, so it keeps the last row that
				// was expanded.
				index_last=position;
				isVisible=true;
			}else{
				vh.device_linear.setVisibility(View.GONE);
				vh.device_img.setImageResource(R.drawable.item1);
				isVisible=false;
			}
		}
	}

	/**
	 * 列表中已有设备的地址
	 */
	private List<String> getListAddress() {
		List<String> list_address = new ArrayList<String>();
		for (int i = 0; i < mLeDevices.size(); i++) {
			list_address.add(mLeDevices.get(i).getDevice_address());
		}
		return list_address;
	}

	/**
	 * 用来显示listview的adapter
	 * 
	 */
	private class LeDeviceListAdapter extends BaseAdapter {

		private LayoutInflater mInflator;

		/**
		 * Needs the fragment to be attached, since getActivity() supplies the inflater; onCreate
		 * satisfies this.
		 */
		public LeDeviceListAdapter() {
			super();
			mInflator = getActivity().getLayoutInflater();
		}

		/**
		 * Empties the shared list, so the service sees it empty too.
		 */
		public void clear() {
			mLeDevices.clear();
		}

		/**
		 * New entries start as state_not_connect with no Gatt. They are appended at the end, so
		 * the positions of existing rows stay the same.
		 */
		public void addDevice(BluetoothDevice device) {
			Model_Device model_Device=new Model_Device();
			model_Device.setDevice_address(device.getAddress());
			model_Device.setDevice_name(device.getName());
			model_Device.setDevice_state(OneActivity.state_not_connect);
			mLeDevices.add(model_Device);
			LogUtils.e("----添加设备成功----->");
			handler.sendEmptyMessage(NOTIFY);


		}

		@Override
		public int getCount() {
			return mLeDevices.size();
		}

		@Override
		public Object getItem(int i) {
			return mLeDevices.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The item id is the position, so it changes when an earlier row is deleted.
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			// 1. 加载布局：优化Adapter
			if (view == null) {
				view = mInflator.inflate(R.layout.listitem_deviceee, null);
				viewHolder = new ViewHolder();
				ViewUtils.inject(viewHolder,view);//绑定ViewHolder与view
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			// 2. 装载数据
			final Model_Device device = mLeDevices.get(i);
			final String deviceName = device.getDevice_name();

			final String deviceAddress=device.getDevice_address();//是唯一的

			// 2.1 设置设备名称
			if (deviceName != null && deviceName.length() > 0) {
				viewHolder.device_name.setText(deviceName);
				viewHolder.device_name2.setText(deviceName);
			}
			else{
				viewHolder.device_name.setText(R.string.unknown_device);
				viewHolder.device_name2.setText(R.string.unknown_device);
			}
			// 2.2 设置设备当前的状态:正在连接-》已连接-》断联
			viewHolder.device_state.setText(device.getDevice_state());
			// 2.3 设置设备连接状态 没有连接为0，　已连接为１
			if(device.getConnect_state_img()==0){
				viewHolder.device_state_img.setImageResource(R.drawable.device_normal1);
			}else{
				viewHolder.device_state_img.setImageResource(R.drawable.device_connected);	
			}
			// 2.4设置设备图片，如果setting中没有设置自己的图片，默认为空
			try {
				// One database query per getView call, matched by address. When a stored row
				// exists, the first one's rename and image override what was set above.
				List<Model_Device> list=Xutils_DBUtils.getDBUtils(context).findAll(
						Selector.from(Model_Device.class)
						.where("device_address", "=",deviceAddress));
				LogUtils.e("-----查找的蓝牙名deviceName----->"+deviceName);
				if(list==null||list.size()==0){
					LogUtils.e("---------->没有设置自定义图片和名字");
				}else{
					//设置自定义的名字和图片
					viewHolder.device_name.setText(list.get(0).getName_rename());
					Bitmap bitmap=BitmapFactory.decodeFile(list.get(0).getPath_drawable());
					LogUtils.e("----model_Device.getPath_drawable()--->"+device.getPath_drawable());
					viewHolder.device_state_img.setImageBitmap(bitmap);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}


			//2.6 断联 动画

			if(device.isShowDisconnectAnimation()){
				viewHolder.linear_show_animation.setBackgroundResource(R.anim.animation_disconnect);
				AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.linear_show_animation.getBackground();
				animationDrawable.start();
			}else{
				// A recycled row drops the disconnect animation of an earlier device.
				viewHolder.linear_show_animation.setBackgroundResource(R.color.white);
			}

			/* 设备图片的点击事件，进入设置详情页面 */
			final int position = i;
			viewHolder.device_state_img.setOnClickListener(new View.OnClickListener() {
				

				@Override
				public void onClick(View view) {
					//按地址跳转到设置详情页面
					String address=mLeDevices.get(position).getDevice_address();			
					Intent intent = new Intent(context, SetDetailActivtiy.class);
					intent.putExtra("device_address", address);
					startActivityForResult(intent, requestCode_setdetail);
				}
			});

			/**
			 * 点击状态按钮：连接或报警
			 */
			viewHolder.device_state.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					//状态判断
					if (device.getDevice_state().equals(state_not_connect)) {//连接（未连接状态）
						// Tries the static service reference once; if it is still null, the user
						// is told to retry and the state stays unchanged.
						if (bluetoothLeService == null)
							InitService();
						if (bluetoothLeService == null) {//服务还没有启动起来
							Utils.showMessage(context,getString(R.string.service_no_successful_please_again));
							InitService();
							return;
						}
						// Set before the connect call; the connected broadcast later only triggers
						// a redraw.
						device.setDevice_state(state_connecting);
						bluetoothLeService.connect(device.getBluetoothGatt(),
								device.getDevice_address());
						currentItem=i;//记录进行连接的那一项
					} else if (device.getDevice_state().equals(state_connecting)) {
						device.setDevice_state(state_not_connect);

					} else if (device.getDevice_state().equals(state_alarm)){//报警
						if(bluetoothLeService!=null){
							// When the do-not-disturb preference is true, the alert is not sent
							// and the state stays state_alarm.
							boolean isNoDistrub=getActivity().getSharedPreferences("sharepreforence_name", Context.MODE_PRIVATE).getBoolean("is_open_distrub", false);
							//免打扰模式下不发送
							if(isNoDistrub){
								Toast.makeText(context, R.string.please_do_no_disturb_mode, Toast.LENGTH_SHORT).show();
								return;
							}
							LogUtils.e("----isNoDistrub-->"+isNoDistrub);
							boolean isSucceed=bluetoothLeService.
									sendAlert(device.getBluetoothGatt(), 0x02);
							//发送成功
							if(isSucceed){
								Utils.showMessage(context,getString(R.string.send_a_success));
								device.setDevice_state(state_stop_alarm);
								//２０秒后改回原状态
								if(timer_alert!=null){
									timer_alert.cancel();
								}
								// Example: send at 0 s → label stop_alarm; at 20 s the task sets
								// state_alarm again and redraws. A successful stop tap or incoming
								// data before then cancels this.
								timer_alert=new Timer();
								TimerTask timerTask=new TimerTask() {
									@Override
									public void run() {
										device.setDevice_state(state_alarm);
										handler.sendEmptyMessage(NOTIFY);
									}
								};
								// 20*1000 = 20000 ms.
								timer_alert.schedule(timerTask, 20*1000);
								LogUtils.e("------->数据已执行");
							}else{
								Utils.showMessage(context,getString(R.string.send_a_failure));
							}
						}
					}
					else if (device.getDevice_state().equals(state_stop_alarm)){//停止报警
						if(bluetoothLeService!=null){

							boolean isSucceed=bluetoothLeService.
									sendAlert(device.getBluetoothGatt(), 0x00);
							//发送成功
							if(isSucceed){
								Utils.showMessage(context,getString(R.string.send_a_success));
								device.setDevice_state(state_alarm);
								if(timer_alert!=null){
									timer_alert.cancel();
								}
							}else{
								Utils.showMessage(context,getString(R.string.send_a_failure));
							}
						}

					}
					// Runs after every branch except the early returns, so label changes appear at
					// once.
					handler.sendEmptyMessage(NOTIFY);
				}
			});
			// Listeners are rebuilt on each getView with the current position, so a recycled row
			// never keeps the position of its earlier device.
			viewHolder.device_disconnect.setOnClickListener(new DisconnectDevice(i));
			viewHolder.device_delete.setOnClickListener(new DeleteDevice(i));//删除设备
			//删除点击事件
			viewHolder.device_delete1.setOnClickListener(new DeleteDevice(i));//删除设备
			//显示隐藏布局的点击事件
			viewHolder.device_img.setOnClickListener(new VisibleDevice(i));

			return view;
		}

	}


	/**
	 * 删除设备的点击事件
	 * 
	 * */
	private class DeleteDevice implements View.OnClickListener{
		private int position;//记录点击那项 位置

		public DeleteDevice(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			BluetoothGatt blue=mLeDevices.get(position).getBluetoothGatt();

			String state=mLeDevices.get(position).getDevice_state();
			if (blue == null || state.equals(state_not_connect) || state.equals(state_connecting)){
				Toast.makeText(context, R.string.not_connected, Toast.LENGTH_SHORT).show();
			}
			else{
				//断开并关闭连接
				blue.disconnect();
				blue.close();
			}
			mLeDevices.remove(position);
			//刷新列表
			handler.sendEmptyMessage(NOTIFY);
		}

	}

	/**
	 * 点击显示或隐藏操作布局
	 */
	private class VisibleDevice implements View.OnClickListener{
		/**
		 * Keeps at most one row expanded through updateProgressPartly: the first tap expands,
		 * tapping the same row again toggles it, and tapping another row collapses the last one
		 * before expanding the new one.
		 */
		private int position;//记录点击那项 位置
		public VisibleDevice(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			LogUtils.e("--position--->"+position+"--index_last-->"+index_last);
			//点击第一次执行的
			if(index_last==-1){
				updateProgressPartly(position,true);
			}else{
				//点击如果是同一个的话更布尔值
				if(position==index_last){
					LogUtils.e("--isVisible--->"+isVisible);

					//显示的话就隐藏
					if(isVisible){
						updateProgressPartly(position,false);
					}else{
						//没有显示的话就显示
						LogUtils.e("-------->"+isVisible);
						updateProgressPartly(position,true);
					}

				}else{
					//先执行上次的隐藏
					updateProgressPartly(index_last,false);
					//再执行显示
					updateProgressPartly(position,true);
				}
			}
		}

	}



	/**
	 * 断开设备的点击事件
	 * 
	 * */
	private class DisconnectDevice implements View.OnClickListener{
		private int position;//记录点击那项 位置

		public DisconnectDevice(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Asks the service to disconnect only under the same Gatt and state conditions as
			// delete; the entry stays in the list.
			BluetoothGatt blue=mLeDevices.get(position).getBluetoothGatt();
			String state=mLeDevices.get(position).getDevice_state();
			if (blue == null || state.equals(state_not_connect) || state.equals(state_connecting)){
				Toast.makeText(context, R.string.not_connected, Toast.LENGTH_SHORT).show();
			}
			else{
				bluetoothLeService.disconnect(mLeDevices.get(position).getBluetoothGatt());
				//修改设备 所在此的状态
				mLeDevices.get(position).setDevice_state(getString(R.string.Connect));
				handler.sendEmptyMessage(NOTIFY);
			}

		}

	}

	/**
	 * Filled by ViewUtils.inject from the annotations and stored as the row view's tag, where
	 * getView and updateProgressPartly read it.
	 */
	static class ViewHolder{

		@ViewInject(R.id.device_name_textview)
		TextView device_name;
		@ViewInject(R.id.device_name_textview2)
		TextView device_name2;
		@ViewInject(R.id.device_state_image)
		private ImageView device_state_img;
		@ViewInject(R.id.device_state)
		Button device_state;

		/**
		 * 删除、断开按钮
		 */
		@ViewInject(R.id.device_delete)
		private Button device_delete;
		@ViewInject(R.id.device_delete1)
		private Button device_delete1;
		@ViewInject(R.id.device_disconnect)
		private Button device_disconnect;

		/**
		 * 小箭头
		 */
		@ViewInject(R.id.device_arrows)
		private ImageView device_img;

		/**
		 * item布局里下拉收扩的layout
		 */
		@ViewInject(R.id.device_linear)
		private RelativeLayout device_linear;

		//断联时显示的动画
		@ViewInject(R.id.device_show_animation)
		private LinearLayout linear_show_animation;

	}




}
