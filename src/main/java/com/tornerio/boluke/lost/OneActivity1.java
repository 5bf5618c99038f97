/*
 * Shows the Bluetooth LE devices found by scanning in a swipe list, keeps a per-row state label,
 * and sends connect, disconnect and alert commands through BluetoothLeService. The row list is a
 * static list shared by reference with BluetoothLeService.mLeDevices, so the scan callback, the
 * GATT broadcast receiver, the row buttons and the swipe menu all edit the same objects. onCreate
 * binds that list, the adapter and the service reference and registers the receiver; onCreateView
 * injects the views; onResume asks to enable Bluetooth and starts the first scan. Every change
 * ends in a NOTIFY message, whose handler reloads the four state labels and redraws the list.
 * onPause stops scanning, and onDestroy unregisters the receiver and cancels the pending alarm
 * revert.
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
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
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
import com.tornerio.swipemenulistview.SwipeMenu;
import com.tornerio.swipemenulistview.SwipeMenuCreator;
import com.tornerio.swipemenulistview.SwipeMenuItem;
import com.tornerio.swipemenulistview.SwipeMenuListView;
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

/**
 * Fragment listing the scanned BLE devices.
 */
public class OneActivity1 extends Fragment {
	/**
	 * Prefix written into each lifecycle log line.
	 */
	private String tag = "OneActivity";
	/**
	 * Appears only in log lines: it starts at 1111 and grows by 2222 on each pause, so it reads
	 * 3333 after the first pause and 5555 after the second.
	 */
	private int yyy = 1111;

	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Flipped by the scan button and reset to false by the delayed stop; it decides which label
	 * the button shows.
	 */
	private boolean is_scan;
	/**
	 * Set to true when a scan starts and to false when it stops.
	 */
	private boolean mScanning;
	/**
	 * Created in onCreateView; it holds only the delayed scan stop posted by scanLeDevice, so
	 * clearing all its callbacks touches nothing else.
	 */
	private Handler mHandler;

	/**
	 * When the enable-Bluetooth screen returns RESULT_OK with this code, onActivityResult starts a
	 * scan.
	 */
	private static final int REQUEST_ENABLE_BT = 1;
	// 延迟的mSecond秒停止扫描
	private static final long SCAN_PERIOD = 8000;
	/**
	 * Request code for every launch of SetDetailActivtiy; an OK result with it triggers a list
	 * refresh.
	 */
	private static final int requestCode_setdetail = 5;

	private View view;
	/**
	 * The host activity, set in onCreateView; swipe items, toasts and the database lookup in
	 * getView use it.
	 */
	private Context context;

	/**
	 * Row index of the latest connect request from a row's state button.
	 */
	private int currentItem;

	@ViewInject(R.id.device_button_scan)
	private Button btn_scan;
	@ViewInject(R.id.device_list)
	private SwipeMenuListView listview;

	/**
	 * Assigned the same list object as BluetoothLeService.mLeDevices, so rows added or removed
	 * here are seen there too; row positions in the list view are indexes into it.
	 */
	public static List<Model_Device> mLeDevices;
	/**
	 * Static so the static cleardevice can reach it; onCreate replaces it with a new adapter for
	 * each fragment instance.
	 */
	private static LeDeviceListAdapter mLeDeviceListAdapter;

	/**
	 * Rows store one of these four strings as their state and handlers compare them with equals;
	 * the handler reloads all four from resources on every NOTIFY.
	 */
	public static String state_not_connect = "连接";
	public static String state_connecting = "正在连接";
	public static String state_alarm = "报警";
	public static String state_stop_alarm = "停止报警";

    /**
     * Message code for the single redraw message handled by handler.
     */
    public static final int NOTIFY = 4;

	/**
	 * 获得返回的数据，刷新listview
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		// CONNECTED and DISCONNECTED only trigger a redraw, with a toast on connect;
		// SERVICES_DISCOVERED does nothing. DATA_AVAILABLE marks one row as alarming: the row
		// index comes from the "suozaiweizi" extra.
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				handler.sendEmptyMessage(NOTIFY);
				
				Utils.showMessage(context,context.getString(R.string.device_is_connected));
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				handler.sendEmptyMessage(NOTIFY);

			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {

			} else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {

				// The status extra defaults to -1 when missing and is only logged.
				int status = intent.getIntExtra(
						"com.example.bluetooth.le.EXTRA_DATA", -1);
				LogUtils.e("-----oneactivity------->" + status);
				// Drops any pending 20-second revert from a stop-alarm press, as this broadcast
				// sets the row state itself.
				if (timer_alert != null) {
					timer_alert.cancel();
				}
				int index = intent.getIntExtra(
						"suozaiweizi", -1);
				// A missing index reads as -1 and is skipped; with 3 rows, index 3 is also
				// skipped, so only 0 to 2 change a row.
				if (index >= 0 && OneActivity1.mLeDevices != null
						&& index < OneActivity1.mLeDevices.size()) {
					Model_Device device = OneActivity1.mLeDevices
							.get(index);
					device.setDevice_state(state_alarm);
					handler.sendEmptyMessage(NOTIFY);
				}

			}
		}
	};
	
	/**
	 * Created without a Looper argument, so it runs messages on the thread that builds the
	 * fragment; notifyDataSetChanged is called only here, so Timer and binder threads reach the
	 * list through NOTIFY.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NOTIFY:
                    // The labels are reloaded before the redraw, so comparisons and row text use
                    // the current resource strings.
                    state_not_connect = getResources().getString(R.string.Connect);
                    state_connecting = getResources().getString(R.string.Connecting);
                    state_alarm = getResources().getString(R.string.Alarm);
                    state_stop_alarm = getResources().getString(R.string.StopAlert);
                    mLeDeviceListAdapter.notifyDataSetChanged();

                    break;

                default:
                    break;
            }
		};
	};

	/**
	 * Per-instance flag: the first onResume of each fragment instance starts a scan, later ones do
	 * not.
	 */
	private boolean isOneScan = true;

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
		// Pairs with the registerReceiver call in onCreate on the same activity.
		getActivity().unregisterReceiver(mGattUpdateReceiver);
		// A pending revert would post NOTIFY to this detached fragment, whose handler needs its
		// resources.
		if (timer_alert != null) {
			timer_alert.cancel();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.e("----->"+tag+"---onCreate--->");
		// Shares the service's list by reference rather than copying it.
		mLeDevices = BluetoothLeService.mLeDevices;
		// The adapter constructor calls getActivity(), which is set once the fragment is attached
		// before onCreate.
		mLeDeviceListAdapter = new LeDeviceListAdapter();
		
		// May still be null here; the row state button calls InitService again before connecting.
		bluetoothLeService = MainFragmentActivity.bluetoothLeService;

		// 注册广播
		getActivity().registerReceiver(mGattUpdateReceiver,
				makeGattUpdateIntentFilter());

		// Both log lines print whether the service reference was null at creation.
		LogUtils.e("-----设置服务成功---->" + (bluetoothLeService == null));
		LogUtils.e("-----判断服务---->" + (MainFragmentActivity.bluetoothLeService == null));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
								Bundle savedInstanceState) {
		LogUtils.e("------onCreateView------" + yyy);
		// Labels are loaded before inflation so the first rows show the resource strings.
		state_not_connect = getResources().getString(R.string.Connect);
		state_connecting = getResources().getString(R.string.Connecting);
		state_alarm = getResources().getString(R.string.Alarm);
		state_stop_alarm = getResources().getString(R.string.StopAlert);
		view = inflater
				.inflate(R.layout.tornerio_fragment_layout_one1, container, false);
		context = getActivity();
		// Fills the @ViewInject fields and wires the @OnClick, @OnItemClick and @OnItemLongClick
		// methods against this view.
		ViewUtils.inject(this, view);

		// scanLeDevice posts to this handler, so a scan can start only after onCreateView has run;
		// onResume follows it.
		mHandler = new Handler();

		// 初始化界面显示
		listview.setAdapter(mLeDeviceListAdapter);
		setSwipeMenuCreator(listview);
		// First redraw after the adapter is attached.
		handler.sendEmptyMessage(NOTIFY);
		// The cast requires the host activity to be a MainFragmentActivity.
		mBluetoothAdapter = ((MainFragmentActivity) getActivity())
				.getmBluetoothAdapter();

		LogUtils.e("---->" + tag + "---onCreateView---->");
		return view;
	}

	/**
	 * Builds a two-item swipe menu, index 0 for disconnect and index 1 for delete, each 90 dp
	 * wide, and routes taps and long presses to this fragment. onCreateView and onResume both call
	 * it, and each call replaces the creator and listeners.
	 */
	private void setSwipeMenuCreator(ListView mListView) {
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "open" item
				SwipeMenuItem openItem = new SwipeMenuItem(context);
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(0xC7,
						0xC7, 0xCD)));
				// set item width
				openItem.setWidth(dp2px(90));
				// set item title
				openItem.setTitle("断开");
				// set item title fontsize
				openItem.setTitleSize(18);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(context);
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set item title and fontsize
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(18);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		((SwipeMenuListView) mListView).setMenuCreator(creator);
		// step 2. listener item click event
		((SwipeMenuListView) mListView).setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				Model_Device device = OneActivity1.mLeDevices.get(position);
				// The index follows the order the items were added to the menu: 0 is the first
				// item, 1 the second.
				switch (index) {
				case 0:
					// disconnect
					BluetoothGatt blue1 = OneActivity1.mLeDevices.get(position).getBluetoothGatt();
					String state1 = OneActivity1.mLeDevices.get(position).getDevice_state();
					// Disconnects only when the row has a GATT handle and its label is neither
					// connect nor connecting, so rows showing alarm or stop-alarm qualify.
					if (blue1!=null&&!state1.equals(OneActivity1.state_not_connect)&&!state1.equals(OneActivity1.state_connecting)) {
						bluetoothLeService.disconnect(OneActivity1.mLeDevices.get(position).getBluetoothGatt());
						// The row label goes back to the Connect string, the same text
						// state_not_connect holds after a reload.
						OneActivity1.mLeDevices.get(position).setDevice_state(getString(R.string.Connect));
						handler.sendEmptyMessage(NOTIFY);
					} else {
						Toast.makeText(context, R.string.not_connected, Toast.LENGTH_SHORT).show();
					}
					break;
				case 1:
					// delete
					BluetoothGatt blue = OneActivity1.mLeDevices.get(position).getBluetoothGatt();
					String state = OneActivity1.mLeDevices.get(position).getDevice_state();
					// Delete disconnects and closes the GATT only for a connected row; in every
					// case the row is then removed.
					if (blue!=null&&!state.equals(OneActivity1.state_not_connect)&&!state.equals(OneActivity1.state_connecting)) {
						bluetoothLeService.disconnect(blue);
						blue.close();
					} else {
						Toast.makeText(context, R.string.not_connected, Toast.LENGTH_SHORT).show();
					}
					// Removal shifts later rows down: deleting position 1 of 3 rows moves the old
					// row 2 to position 1.
					OneActivity1.mLeDevices.remove(position);
					handler.sendEmptyMessage(NOTIFY);
					break;
				}
			}
		});

		// set SwipeListener
		((SwipeMenuListView) mListView).setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				// swipe start
			}

			@Override
			public void onSwipeEnd(int position) {
				// swipe end
			}
		});

		// Long presses are also wired to onItemLongClick here, so the menu setup and the
		// annotation lead to the same handler.
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return OneActivity1.this.onItemLongClick(parent, view, position, id);
			}
		});

	}

	/**
	 * Converts dp to pixels with the screen density; at density 2.0, 90 dp gives 180 px, and the
	 * cast drops any fraction.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
	}

	/**
	 * 注册更新的广播接收器
	 */
	private IntentFilter makeGattUpdateIntentFilter() {
		// These four action strings must match the strings checked in mGattUpdateReceiver, or the
		// broadcasts are not delivered.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter
				.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		return intentFilter;
	}

	/**
	 * Taken from MainFragmentActivity's static field in onCreate and in InitService; connect,
	 * disconnect and sendAlert go through it.
	 */
	private BluetoothLeService bluetoothLeService;

	/**
	 * 初始化服务
	 */
	private void InitService() {
		// 获取服务
		bluetoothLeService = MainFragmentActivity.bluetoothLeService;
	}

	/**
	 * Each press flips is_scan: the first press starts a scan and shows the stop label, the next
	 * stops it. The delayed stop also resets is_scan, so after it fires the next press starts a
	 * scan again.
	 */
	@OnClick({ R.id.device_button_scan })
	private void onCLick(View view) {
		switch (view.getId()) {
		case R.id.device_button_scan:
			is_scan = !is_scan;
			if (is_scan) {
				btn_scan.setText(getString(R.string.menu_stop));
				scanLeDevice(is_scan);
			} else {
				btn_scan.setText(getString(R.string.menu_scan));
				scanLeDevice(is_scan);
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An enable-Bluetooth OK starts a scan; a detail-screen OK redraws so getView reloads the
		// saved name and picture; all other results go to super.
		if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
			scanLeDevice(true);
		} else {
			if (requestCode==requestCode_setdetail&&resultCode==Activity.RESULT_OK) {
				LogUtils.e("---------->为什么网这么慢");
				handler.sendEmptyMessage(NOTIFY);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Returns true for every item, including ids not handled here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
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

	// 点击了退出程序之后，清除掉所有设备
	public static void cleardevice() {
		// Empties the shared list through the static adapter without sending NOTIFY, so the view
		// changes on the next redraw; it needs onCreate to have run.
		mLeDeviceListAdapter.clear();
	}

	/**
	 * Asks to turn Bluetooth on, restores the shared list and adapter if they are null, reattaches
	 * the adapter and swipe menu, starts the first scan once, then redraws.
	 */
	@Override
	public void onResume() {
		super.onResume();
		LogUtils.e("----->"+tag+"---onResume--->");
		// 打开蓝牙
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}
		// Both static references are restored from the service or rebuilt when null.
		if (mLeDevices == null) {
			mLeDevices=BluetoothLeService.mLeDevices;
		}
		if (mLeDeviceListAdapter==null) {
			mLeDeviceListAdapter = new LeDeviceListAdapter();
		}
		listview.setAdapter(mLeDeviceListAdapter);
		setSwipeMenuCreator(listview);
		// isOneScan is cleared after the first automatic scan, so returning to this instance does
		// not rescan.
		if (isOneScan) {
			LogUtils.e("---->开始扫描");
			scanLeDevice(true);
			isOneScan = false;
		}
		handler.sendEmptyMessage(NOTIFY);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen stops any scan; onResume does not restart it after the first time.
		scanLeDevice(false);
		LogUtils.e("----->"+tag+"---onPause--->");
		yyy = yyy + 2222;
		LogUtils.e("------onPause------" + yyy);
	}
	/**
	 * View references for one row, filled by ViewUtils.inject and kept in the row's tag so
	 * recycled rows skip the lookups.
	 */
	static class ViewHolder {
		@ViewInject(R.id.device_disconnect)
		private Button device_disconnect;
		@ViewInject(R.id.device_delete1)
		private Button device_delete1;
		@ViewInject(R.id.device_linear)
		private RelativeLayout device_linear;
		@ViewInject(R.id.device_name_textview)
		TextView device_name;
		@ViewInject(R.id.device_name_textview2)
		TextView device_name2;
		@ViewInject(R.id.device_state)
		Button device_state;
		@ViewInject(R.id.device_arrows)
		private ImageView device_img;
		@ViewInject(R.id.device_state_image)
		private ImageView device_state_img;
		@ViewInject(R.id.device_show_animation)
		private LinearLayout linear_show_animation;
	}
	/**
	 * Opens the detail screen for the pressed row's address, the same screen the row's state image
	 * opens.
	 */
	@OnItemLongClick(R.id.device_list)
	private boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {

		// 得到被点击item的蓝牙地址
		String address = mLeDevices.get(position).getDevice_address();

		Intent intent = new Intent(context, SetDetailActivtiy.class);
		// The device address goes to SetDetailActivtiy under the key "device_address". The request code
		// sends its result back to onActivityResult.
		intent.putExtra("device_address", address);
		startActivityForResult(intent, requestCode_setdetail);
		// Returning false reports the long press as not consumed.
		return false;
	}
	/**
	 * Item taps are only logged; actions are on the row's buttons and images.
	 */
	@OnItemClick(R.id.device_list)
	protected void onItemClick_(ListView l, View v, int position, long id) {
		LogUtils.e("---位置----->" + position);
	}

	// Device scan callback.
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		// RSSI and scan record are ignored; only the device address and name are kept.
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {

			// Scan results come on a Bluetooth binder thread: the shared list is changed on the
			// handler's thread, where the list view reads it.
			handler.post(new Runnable() {
				@Override
				public void run() {
			// A device whose address is already in the list is skipped, so repeated advertisements
			// add one row.
			if (device != null) {
				// 获取所有设备地址
				List<String> list_address = getListAddress();
				// 判断设备地址是存在。不存则添加，否则不添加
				if (!list_address.contains(device.getAddress())) {
					// addDevice sends its own NOTIFY as well, so a new device triggers two
					// redraws.
					mLeDeviceListAdapter.addDevice(device);

					handler.sendEmptyMessage(NOTIFY);
				}
			}
				}
			});
		}
	};

	/**
	 * 扫描
	 *
	 * @param enable
	 */
	private void scanLeDevice(boolean enable) {
		// Starting first clears the earlier pending stop and then schedules a new one 8000 ms
		// ahead. Stopping does not clear it: a scan started at 0 s and stopped at 3 s still gets
		// the delayed stop at 8 s, which resets is_scan and the button label.
		if (enable) {
			// Drops the stop of an earlier scan, so it cannot cut this one short.
			mHandler.removeCallbacksAndMessages(null);
			// Stops scanning after a pre-defined scan period.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Resetting is_scan keeps the scan button's toggle in step after a timed stop.
					mScanning = false;
					is_scan = false;
					mBluetoothAdapter.stopLeScan(mLeScanCallback);

					// The button shows the scan label again once the timed stop runs.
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
	 * Reads the static list for every call; getView binds the name, state label, images, saved
	 * overrides, animation and the per-row click listeners.
	 */
	private class LeDeviceListAdapter extends BaseAdapter {
		private LayoutInflater mInflator;

		public LeDeviceListAdapter() {
			super();
			// The inflater comes from the host activity at construction, so the adapter must be
			// built while the fragment is attached.
			mInflator = getActivity().getLayoutInflater();
		}

		/**
		 * 清理设备
		 */
		public void clear() {
			// Empties the shared list and sends no redraw itself.
			mLeDevices.clear();
		}

		/**
		 * 给不存在的设备发送消息
		 *
		 * @param device
		 */
		public void addDevice(BluetoothDevice device) {
			// New rows start with the connect label; a null name is shown as unknown_device by
			// getView.
			Model_Device model_Device = new Model_Device();
			model_Device.setDevice_address(device.getAddress());
			model_Device.setDevice_name(device.getName());
			model_Device.setDevice_state(state_not_connect);
			mLeDevices.add(model_Device);

			LogUtils.e("----添加设备成功----->");
			handler.sendEmptyMessage(NOTIFY);
		}

		@Override
		public int getCount() {

			// An unset list counts as empty, so the list view draws no rows.
			return mLeDevices == null ? 0 : mLeDevices.size();
		}

		@Override
		public Object getItem(int i) {
			return mLeDevices.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The row's id is its position.
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			// Picks the service's list back up if the static field was cleared.
			if (mLeDevices==null) {
				mLeDevices = BluetoothLeService.mLeDevices;
			}
			ViewHolder viewHolder;
			// General ListView optimization code.
			if (view == null) {
				// Inflated with no parent; the holder is injected once and reused through the tag.
				view = mInflator.inflate(R.layout.listitem_deviceee, null);
				viewHolder = new ViewHolder();

				ViewUtils.inject(viewHolder, view);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();

			}
			final Model_Device device = mLeDevices.get(i);

			String deviceName = device.getDevice_name();
			final String deviceAddress = device.getDevice_address();

			// Null or empty names show the unknown_device string in both text views.
			if (deviceName != null && deviceName.length() > 0) {
				viewHolder.device_name.setText(deviceName);
				viewHolder.device_name2.setText(deviceName);
			} else {
				viewHolder.device_name.setText(R.string.unknown_device);
				viewHolder.device_name2.setText(R.string.unknown_device);
			}
			viewHolder.device_state.setText(device.getDevice_state());
			// A connect_state_img of 0 selects the normal images; any other value selects the
			// connected images.
			if (device.getConnect_state_img() == 0) {
				viewHolder.device_img.setImageResource(R.drawable.item2);
				viewHolder.device_state_img.setImageResource(R.drawable.device_normal1);
			} else {
				viewHolder.device_img.setImageResource(R.drawable.item1);
				viewHolder.device_state_img
						.setImageResource(R.drawable.device_connected);
			}
			try {
				// Looks up a saved record by address on every bind. If found, its rename replaces
				// the first name view only, and its saved picture replaces the state image;
				// decodeFile returns null for an unreadable path, which clears the image.
				List<Model_Device> list2 = Xutils_DBUtils
						.getDBUtils(context).findAll(
								Selector.from(Model_Device.class).where(
										"device_address", "=", deviceAddress));
				LogUtils.e("-----查找的蓝牙名deviceName----->" + deviceName);
				if (list2 != null && list2.size() != 0) {
					viewHolder.device_name.setText(list2.get(0)
							.getName_rename());
					Bitmap bitmap = BitmapFactory
							.decodeFile(list2.get(0).getPath_drawable());
					LogUtils.e("----model_Device.getPath_drawable()--->"
							+ device.getPath_drawable());

					viewHolder.device_state_img.setImageBitmap(bitmap);
				} else {
					LogUtils.e("---------->没有设置自定义图片和名字");
				}
			} catch (DbException e) {
				// Database errors are only printed; the row keeps the name and images set above.
				e.printStackTrace();
			}
		// A row without the disconnect animation gets its plain background back, as a recycled
		// view may carry the animation of an earlier row.
		if (device.isShowDisconnectAnimation()) {
			// The animation comes from the row's own flag each bind.
			viewHolder.linear_show_animation
					.setBackgroundResource(R.anim.animation_disconnect);
			AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.linear_show_animation
					.getBackground();
			animationDrawable.start();
		} else {
			viewHolder.linear_show_animation.setBackgroundResource(R.color.white);
		}
			// Each listener captures this bind's position, so a recycled view gets new listeners
			// with the new position.
			final int position = i;
			// Tapping the state image opens the detail screen, like a long press on the row.
			viewHolder.device_state_img
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 得到被点击item的蓝牙地址
							String address = mLeDevices.get(position)
									.getDevice_address();

							Intent intent = new Intent(context,
									SetDetailActivtiy.class);
							intent.putExtra("device_address", address);
							startActivityForResult(intent, requestCode_setdetail);
						}
					});
			final ViewHolder holder = viewHolder;
			// Chooses the action by comparing the row's label: connect starts a connection,
			// connecting cancels locally, alarm sends an alert, and stop-alarm sends the stop. The
			// labels connecting and stop-alarm are set before or after the service call.
			viewHolder.device_state.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (device.getDevice_state().equals(state_not_connect)) {
							holder.device_img
									.setImageResource(R.drawable.item2);
						// Tries the activity's service reference again; if it is still null the
						// row keeps its label and a message is shown.
						if (bluetoothLeService == null) {
							InitService();
						}
						if (bluetoothLeService == null) {
							Utils.showMessage(context,getString(R.string.service_no_successful_please_again));
							InitService();
							return;
						}
						// The label changes before connect is called, so a second tap while
						// connecting takes the next branch.
						device.setDevice_state(state_connecting);
						bluetoothLeService.connect(
								device.getBluetoothGatt(),
								device.getDevice_address());
						currentItem = i;
					} else if (device.getDevice_state().equals(
							state_connecting)) {

						// Only the label goes back to connect; no call reaches the service.
						device.setDevice_state(state_not_connect);

					} else if (device.getDevice_state().equals(state_alarm)) {
						if (bluetoothLeService != null) {

							// When do-not-disturb is on in the shared preferences, the alert is
							// not sent and no redraw follows.
							SharedPreferences shared = getActivity()
									.getSharedPreferences("sharepreforence_name",
											Context.MODE_PRIVATE);
							boolean isNoDistrub = shared.getBoolean(
									"is_open_distrub", false);
							if (isNoDistrub) {
								Toast.makeText(context, R.string.please_do_no_disturb_mode, Toast.LENGTH_SHORT).show();
								return;
							}
							LogUtils.e("----isNoDistrub-->" + isNoDistrub);

							// Sends 2 here and 0 in the stop branch; the label changes only when
							// the service reports success.
							boolean isSucceed = bluetoothLeService.sendAlert(
									device.getBluetoothGatt(),
									2);
							if (isSucceed) {
								Utils.showMessage(context,getString(R.string.send_a_success));
								device.setDevice_state(state_stop_alarm);

								if (timer_alert != null) {
									timer_alert.cancel();
								}
								// One timer per fragment serves all rows, so an alert on another
								// row cancels this row's revert. After 20000 ms the task runs on
								// the Timer thread, sets the row back to alarm and posts NOTIFY: a
								// press at 0 s shows alarm again at 20 s unless it is cancelled.
								timer_alert = new Timer();
								TimerTask timerTask = new TimerTask() {

									@Override
									public void run() {
										device.setDevice_state(state_alarm);
										handler.sendEmptyMessage(NOTIFY);
									}
								};
								timer_alert.schedule(timerTask, 20000);
								LogUtils.e("------->数据已执行");
							} else {
								Utils.showMessage(context,getString(R.string.send_a_failure));
							}

						}

					} else if (device.getDevice_state().equals(
							state_stop_alarm)) {

						// The stop is sent only when the service reference is set; otherwise the
						// tap only redraws.
						if (bluetoothLeService != null) {
							boolean isSucceed = bluetoothLeService
									.sendAlert(device.getBluetoothGatt(),
											0);
							if (isSucceed) {
								Utils.showMessage(context,getString(R.string.send_a_success));
								device.setDevice_state(state_alarm);
								// A confirmed stop also cancels the pending revert, if this instance
								// started one.
								if (timer_alert != null) {
									timer_alert.cancel();
								}
							} else {
								Utils.showMessage(context,getString(R.string.send_a_failure));
							}
						}

					}
					// Redraws after every branch that did not return early.
					handler.sendEmptyMessage(NOTIFY);
				}
			});

			// Disconnect, delete and the arrow image get listeners that capture this row's
			// position.
			viewHolder.device_disconnect.setOnClickListener(new DisconnectDevice(i));
			viewHolder.device_delete1.setOnClickListener(new DeleteDevice(i));
			viewHolder.device_img.setOnClickListener(new VisibleDevice(i));

			return view;
		}

	}

	/**
	 * 该设备显示断开和删除设备listview
	 */
	private class DisconnectDevice implements View.OnClickListener{

		/**
		 * Position captured when the row was bound.
		 */
		private int position;
		public DisconnectDevice(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			// Follows the same connected-row test as the swipe menu's disconnect item.
			BluetoothGatt blue = OneActivity1.mLeDevices.get(position).getBluetoothGatt();
			String state = OneActivity1.mLeDevices.get(position).getDevice_state();
			if (blue!=null&&!state.equals(OneActivity1.state_not_connect)&&!state.equals(OneActivity1.state_connecting)) {
				bluetoothLeService.disconnect(OneActivity1.mLeDevices.get(position).getBluetoothGatt());
				OneActivity1.mLeDevices.get(position).setDevice_state(getString(R.string.Connect));
				handler.sendEmptyMessage(NOTIFY);
			} else {
				Toast.makeText(context, R.string.not_connected, Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * 该设备显示断开和删除设备listview
	 */
	private class DeleteDevice implements View.OnClickListener{

		/**
		 * Position captured when the row was bound.
		 */
		private int position;
		public DeleteDevice(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			// delete
			BluetoothGatt blue = OneActivity1.mLeDevices.get(position).getBluetoothGatt();
			String state = OneActivity1.mLeDevices.get(position).getDevice_state();
			if (blue!=null&&!state.equals(OneActivity1.state_not_connect)&&!state.equals(OneActivity1.state_connecting)) {
				bluetoothLeService.disconnect(blue);
				blue.close();
			} else {
				Toast.makeText(context, R.string.not_connected, Toast.LENGTH_SHORT).show();
			}
			// The row is removed even when no disconnect was sent.
			OneActivity1.mLeDevices.remove(position);
			handler.sendEmptyMessage(NOTIFY);
		}
	}

	/**
	 * 通过位置局部更新所有列表
	 *
	 * @param position是当前列表显示项目的位置
	 */
	private void updateProgressPartly(int position, boolean isVi) {
		// 第一个可见的位置
		int firstVisiblePosition = listview.getFirstVisiblePosition();
		// 最后一个可见的位置
		int lastVisiblePosition = listview.getLastVisiblePosition();

		// 在可见的区域内进行更新
		if (position >= firstVisiblePosition
				&& position <= lastVisiblePosition) {
			// 获取指定位置view对象
			View view = listview.getChildAt(position - firstVisiblePosition);
			// The child index is the position minus the first visible one: with rows 5 to 9 on
			// screen, position 7 is child 2; rows off screen are not changed.
			if (view.getTag() instanceof ViewHolder) {
				ViewHolder vh = (ViewHolder) view.getTag();
				// Showing records the row in index_last and sets isVisible; hiding clears
				// isVisible but keeps index_last.
				if (isVi) {
					LogUtils.e("--------linear.setVisibility(0)-->");
					vh.device_linear.setVisibility(View.VISIBLE);
					vh.device_img.setImageResource(R.drawable.item2);
					index_last = position;
					isVisible = true;
				} else {
					vh.device_linear.setVisibility(View.GONE);
					vh.device_img.setImageResource(R.drawable.item1);
					isVisible = false;
				}

			}
		}
	}
	/**
	 * Whether the panel of the index_last row was last shown.
	 */
	private boolean isVisible;
	/**
	 * -1 until any row's panel has been opened.
	 */
	private int index_last = -1;
	/**
	 * The single pending alert revert for this fragment; replacing or cancelling it affects
	 * whichever row set it.
	 */
	private Timer timer_alert;


	/**
	 * 显示设置和隐藏设备
	 */
	private class VisibleDevice implements View.OnClickListener {
		/**
		 * Position captured when the row was bound.
		 */
		private int position;

		public VisibleDevice(int position) {
			this.position = position;
		}

		/**
		 * Toggles a row's panel and keeps at most one open: with nothing open, tapping row 2 opens
		 * it; tapping row 2 again closes it; tapping row 4 while 2 is open closes 2 and opens 4.
		 */
		@Override
		public void onClick(View v) {
			LogUtils.e("--position--->" + position + "--index_last-->"
					+ index_last);
			if (index_last == -1) {
				updateProgressPartly(position, true);
			} else {
				if (position == index_last) {
					LogUtils.e("--isVisible--->" + isVisible);

					if (isVisible) {
						updateProgressPartly(position, false);
					} else {
						LogUtils.e("-------->" + isVisible);
						updateProgressPartly(position, true);
					}
				} else {
					updateProgressPartly(index_last, false);
					updateProgressPartly(position, true);
				}
			}
		}
	}

	/**
	 * 获取所有设备地址
	 *
	 * @return
	 */
	private List<String> getListAddress() {
		// Collects every row's address in list order; the scan callback checks new devices against
		// it.
		List<String> list_address = new ArrayList<String>();
		for (int i = 0; i < mLeDevices.size(); i++) {
			list_address.add(mLeDevices.get(i).getDevice_address());
		}
		return list_address;
	}

}
