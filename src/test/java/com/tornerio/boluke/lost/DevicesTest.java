/*
 * Drives the main screen's device list end to end, with Robolectric shadows in place of the
 * hardware. Scan results enter through the adapter's LE scan callback, connections and key presses
 * through ShadowBluetoothGatt and the gatt callback, and the swipe menu through raw touch events.
 * The checks read the state button's text, BluetoothLeService's static device list, the latest
 * toast, the MediaPlayers caught as they are created, and rows in the database. Each test starts
 * from AppTestBase's reset followed by openDevicesTab.
 */
package com.tornerio.boluke.lost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.tornerio.dbutils.model.Model_Location;
import com.tornerio.model.Model_Device;
import com.tornerio.swipemenulistview.SwipeMenuListView;
import com.tornerio.xutils.Xutils_DBUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class DevicesTest extends AppTestBase {
	/**
	 * Two tag addresses: ADDRESS lands in row 0 in most tests, OTHER in row 1.
	 */
	private static final String ADDRESS = "00:11:22:33:44:55";
	private static final String OTHER = "66:77:88:99:AA:BB";

	private MainFragmentActivity main;
	private SwipeMenuListView list;
	/**
	 * Filled by the create listener with every MediaPlayer the app makes, so an empty list proves
	 * nothing was played.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void openDevicesTab() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		main = startMain();
		list = (SwipeMenuListView) main.findViewById(R.id.device_list);
	}

	/**
	 * Reports one advertisement through the registered LE scan callback, at rssi -50 with an empty
	 * scan record, then idles so the list updates; a null name is allowed and shows as
	 * unknown_device.
	 */
	private void found(String address, String name) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(device, -50, new byte[0]);
		idle();
	}

	/**
	 * getChildAt counts visible children, which matches the adapter position while the first row
	 * sits at the top, as it does with the few rows these tests add.
	 */
	private View row(int position) {
		return list.getChildAt(position);
	}

	private String state(int position) {
		return ((Button) row(position).findViewById(R.id.device_state)).getText().toString();
	}

	/** Swipes the row left and returns its menu: 断开 then 删除. */
	private ViewGroup swipeMenu(int position) {
		// Trace at this test's density of 1: down at x 300 and up at x 60 give dx -240 px, above
		// the 30 px threshold with no vertical move, so this row's menu opens. y is the row's
		// middle, so pointToPosition lands on this row. Child 1 of the row is the menu strip;
		// child 0 is the content.
		long t = SystemClock.uptimeMillis();
		int y = row(position).getTop() + row(position).getHeight() / 2;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 60, y, 0));
		return (ViewGroup) ((ViewGroup) row(position)).getChildAt(1);
	}

	private BluetoothGatt connectedTag() {
		return connectedTag(ADDRESS, 0);
	}

	/** Scans the tag, taps Connect, and lets it connect with its alert and key services. */
	private BluetoothGatt connectedTag(String address, int position) {
		// position must be the row this address lands in, since the click and mLeDevices are both
		// read at that position.
		found(address, "iTag");
		row(position).findViewById(R.id.device_state).performClick();
		idle();
		// The Connect click has created the gatt; both services are attached before the connection
		// is reported, so a discovery after connecting finds them.
		BluetoothGatt gatt = BluetoothLeService.mLeDevices.get(position).getBluetoothGatt();
		BluetoothGattService alert = new BluetoothGattService(BluetoothLeService.IMMEDIATE_ALERT_SERVICE,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		alert.addCharacteristic(new BluetoothGattCharacteristic(BluetoothLeService.ALERT_LEVEL,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		BluetoothGattService keys = new BluetoothGattService(BluetoothLeService.KEY_SERVICE,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic key = new BluetoothGattCharacteristic(BluetoothLeService.KEY_CHARACTERISTIC,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		keys.addCharacteristic(key);
		shadowOf(gatt).addDiscoverableService(alert);
		shadowOf(gatt).addDiscoverableService(keys);
		// Lets setCharacteristicNotification succeed for the key characteristic.
		shadowOf(gatt).allowCharacteristicNotification(key);
		shadowOf(gatt).notifyConnection(address);
		idle();
		return gatt;
	}

	/**
	 * Sets a one-byte value and calls the app's gatt callback directly, as a notification from the
	 * tag would; the tests send 1 and 2, and 0 ends a press.
	 */
	private void press(BluetoothGatt gatt, int value) {
		BluetoothGattCharacteristic key = gatt.getService(BluetoothLeService.KEY_SERVICE)
				.getCharacteristic(BluetoothLeService.KEY_CHARACTERISTIC);
		key.setValue(new byte[] { (byte) value });
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, key);
		idle();
	}

	/**
	 * Tests that expect a saved point set this fix first, then check the stored latitude.
	 */
	private void lastKnownLocation(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/**
	 * In these tests, the link-loss point is stored with type true and the key-press point with
	 * type false.
	 */
	private List<Model_Location> points(boolean type) throws Exception {
		return Xutils_DBUtils.getDBUtils(app).findAll(Selector.from(Model_Location.class).where("type", "=", type));
	}

	/**
	 * The same address reported twice gives one row. idleFor moves the looper clock 8 seconds,
	 * which runs the delayed stop: the button reads menu_scan again and no scan callback remains.
	 * Pressing scan again registers a callback.
	 */
	@Test
	public void scanListsEachDeviceOnceAndStopsAfterEightSeconds() {
		Button scan = (Button) main.findViewById(R.id.device_button_scan);
		scan.performClick();
		assertEquals(main.getString(R.string.menu_stop), scan.getText().toString());
		found(ADDRESS, null);
		found(ADDRESS, null);
		found("66:77:88:99:AA:BB", "iTag");
		assertEquals(2, list.getCount());
		assertEquals(main.getString(R.string.unknown_device),
				((TextView) row(0).findViewById(R.id.device_name_textview)).getText().toString());
		assertEquals(main.getString(R.string.Connect), state(1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertEquals(main.getString(R.string.menu_scan), scan.getText().toString());
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
		scan.performClick();
		assertEquals(main.getString(R.string.menu_stop), scan.getText().toString());
		assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void aScanResultFromTheBinderThreadReachesTheListOnTheMainThread() throws Exception {
		final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
		Thread binder = new Thread(() -> shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback()
				.onLeScan(device, -50, new byte[0]));
		binder.start();
		binder.join();
		assertTrue(BluetoothLeService.mLeDevices.isEmpty());
		idle();
		assertEquals(1, list.getCount());
	}

	@Test
	public void connectShowsConnectingThenAlarmWhenTheTagConnects() {
		found(ADDRESS, "iTag");
		row(0).findViewById(R.id.device_state).performClick();
		idle();
		assertEquals(main.getString(R.string.Connecting), state(0));
		BluetoothGatt gatt = BluetoothLeService.mLeDevices.get(0).getBluetoothGatt();
		assertNotNull(gatt);
		shadowOf(gatt).notifyConnection(ADDRESS);
		idle();
		assertEquals(main.getString(R.string.Alarm), state(0));
		assertEquals(1, BluetoothLeService.mLeDevices.get(0).getConnect_state_img());
		assertEquals(main.getString(R.string.device_is_connected), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void alarmRingsTheTagAndStopAlertSilencesIt() {
		BluetoothGatt gatt = connectedTag();
		row(0).findViewById(R.id.device_state).performClick();
		idle();
		assertEquals(2, shadowOf(gatt).getLatestWrittenBytes()[0]);
		assertEquals(main.getString(R.string.StopAlert), state(0));
		assertEquals(main.getString(R.string.send_a_success), ShadowToast.getTextOfLatestToast());
		row(0).findViewById(R.id.device_state).performClick();
		idle();
		assertEquals(0, shadowOf(gatt).getLatestWrittenBytes()[0]);
		assertEquals(main.getString(R.string.Alarm), state(0));
	}

	@Test
	public void aRingingTagIsLeftWithItsTabAndStoppedFromANewMainScreen() throws Exception {
		BluetoothGatt gatt = connectedTag();
		row(0).findViewById(R.id.device_state).performClick();
		idle();
		tab(main, R.id.radio_button4);
		Thread.sleep(20500);
		idle();
		main = startMain();
		list = (SwipeMenuListView) main.findViewById(R.id.device_list);
		assertEquals(main.getString(R.string.StopAlert), state(0));
		row(0).findViewById(R.id.device_state).performClick();
		idle();
		assertEquals(0, shadowOf(gatt).getLatestWrittenBytes()[0]);
		assertEquals(main.getString(R.string.Alarm), state(0));
	}

	@Test
	public void doNotDisturbWritesNothing() {
		BluetoothGatt gatt = connectedTag();
		main.getSharedPreferences("sharepreforence_name", Context.MODE_PRIVATE).edit()
				.putBoolean("is_open_distrub", true).commit();
		row(0).findViewById(R.id.device_state).performClick();
		idle();
		assertNull(shadowOf(gatt).getLatestWrittenBytes());
		assertEquals(main.getString(R.string.Alarm), state(0));
		assertEquals(main.getString(R.string.please_do_no_disturb_mode), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void arrowPanelDisconnectsAndDeletes() {
		connectedTag();
		row(0).findViewById(R.id.device_arrows).performClick();
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.device_linear).getVisibility());
		row(0).findViewById(R.id.device_disconnect).performClick();
		idle();
		assertEquals(main.getString(R.string.Connect), state(0));
		assertFalse(BluetoothLeService.mLeDevices.get(0).isShowDisconnectAnimation());
		row(0).findViewById(R.id.device_delete1).performClick();
		idle();
		assertEquals(main.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getCount());
	}

	/**
	 * Row 1's delete button is clicked without a swipe, since performClick works on a hidden view;
	 * the row that remains belongs to the first tag.
	 */
	@Test
	public void swipingLeftShowsTheMenuWhoseItemsDisconnectAndDelete() {
		connectedTag();
		found(OTHER, "other");
		ViewGroup menu = swipeMenu(0);
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals("断开", ((TextView) menu.getChildAt(0)).getText().toString());
		assertEquals("删除", ((TextView) menu.getChildAt(1)).getText().toString());
		menu.getChildAt(0).performClick();
		idle();
		assertEquals(main.getString(R.string.Connect), state(0));
		((ViewGroup) ((ViewGroup) row(1)).getChildAt(1)).getChildAt(1).performClick();
		idle();
		assertEquals(1, list.getCount());
		assertEquals(ADDRESS, BluetoothLeService.mLeDevices.get(0).getDevice_address());
	}

	@Test
	public void afterOneTagIsDisconnectedTheOthersStillRingStopAndDisconnect() {
		connectedTag();
		BluetoothGatt second = connectedTag(OTHER, 1);
		BluetoothGatt third = connectedTag("CC:DD:EE:FF:00:11", 2);
		swipeMenu(0).getChildAt(0).performClick();
		idle();
		row(1).findViewById(R.id.device_state).performClick();
		idle();
		assertEquals(2, shadowOf(second).getLatestWrittenBytes()[0]);
		row(1).findViewById(R.id.device_arrows).performClick();
		row(1).findViewById(R.id.device_disconnect).performClick();
		idle();
		row(2).findViewById(R.id.device_state).performClick();
		idle();
		assertEquals(2, shadowOf(third).getLatestWrittenBytes()[0]);
		row(2).findViewById(R.id.device_state).performClick();
		idle();
		assertEquals(0, shadowOf(third).getLatestWrittenBytes()[0]);
		row(2).findViewById(R.id.device_arrows).performClick();
		row(2).findViewById(R.id.device_disconnect).performClick();
		idle();
		assertEquals(main.getString(R.string.Connect), state(2));
	}

	@Test
	public void deletingConnectedTagsNeitherRingsNorSavesALostPoint() throws Exception {
		connectedTag();
		connectedTag(OTHER, 1);
		lastKnownLocation(22.5, 113.9);
		swipeMenu(1).getChildAt(1).performClick();
		idle();
		row(0).findViewById(R.id.device_arrows).performClick();
		row(0).findViewById(R.id.device_delete1).performClick();
		idle();
		assertEquals(0, list.getCount());
		assertTrue(players.isEmpty());
		assertTrue(points(true).isEmpty());
	}

	@Test
	public void keyPressesReachTheReceiversAndALeftPressSavesALocatedPoint() throws Exception {
		BluetoothGatt gatt = connectedTag();
		lastKnownLocation(22.5, 113.9);
		final List<Intent> received = new ArrayList<Intent>();
		main.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, new IntentFilter(BluetoothLeService.ACTION_DATA_AVAILABLE));
		row(0).findViewById(R.id.device_state).performClick();
		idle();
		press(gatt, 1);
		press(gatt, 0);
		assertEquals(1, received.get(0).getIntExtra(BluetoothLeService.EXTRA_DATA, -1));
		assertEquals(0, received.get(1).getIntExtra(BluetoothLeService.EXTRA_DATA, -1));
		assertEquals(0, received.get(0).getIntExtra("suozaiweizi", -1));
		assertEquals(main.getString(R.string.Alarm), state(0));
		assertEquals(1, points(false).size());
		assertEquals(22.5, points(false).get(0).getLatitude(), 1e-9);
		assertTrue(points(true).isEmpty());
	}

	@Test
	public void keyDataForAnIndexOutsideTheListChangesNoRow() {
		found(ADDRESS, "iTag");
		for (int index : new int[] { -1, 1 }) {
			main.sendBroadcast(new Intent(BluetoothLeService.ACTION_DATA_AVAILABLE)
					.putExtra(BluetoothLeService.EXTRA_DATA, 1).putExtra("suozaiweizi", index));
			idle();
		}
		assertEquals(main.getString(R.string.Connect), state(0));
	}

	@Test
	public void longPressRecordsOrRingsAsSet() throws Exception {
		BluetoothGatt gatt = connectedTag();
		press(gatt, 0);
		assertFalse("a release with no press before it", BluetoothLeService.isRecord);
		press(gatt, 2);
		Thread.sleep(600);
		press(gatt, 0);
		assertTrue(BluetoothLeService.isRecord);
		Field field = BluetoothLeService.class.getDeclaredField("mediaRecorder");
		field.setAccessible(true);
		MediaRecorder recorder = (MediaRecorder) field.get(MainFragmentActivity.bluetoothLeService);
		String path = shadowOf(recorder).getOutputPath();
		assertTrue(path, path.matches(".*/boluke/\\d+\\.amr"));
		press(gatt, 2);
		press(gatt, 0);
		assertTrue("a short press changes nothing", BluetoothLeService.isRecord);
		Thread.sleep(600);
		press(gatt, 0);
		assertTrue("a second release counts no press", BluetoothLeService.isRecord);
		press(gatt, 2);
		Thread.sleep(600);
		press(gatt, 0);
		assertFalse(BluetoothLeService.isRecord);
		assertEquals(main.getString(R.string.save_the_recording_success), ShadowToast.getTextOfLatestToast());

		main.getSharedPreferences("sharepreforence_name", Context.MODE_PRIVATE).edit().putInt("set_long_click", 1).commit();
		press(gatt, 2);
		Thread.sleep(600);
		press(gatt, 0);
		assertFalse(BluetoothLeService.isRecord);
		assertTrue(players.get(0).isPlaying());
	}

	@Test
	public void linkLossRingsThePhoneAndSavesALostPoint() throws Exception {
		BluetoothGatt gatt = connectedTag();
		lastKnownLocation(22.5, 113.9);
		shadowOf(gatt).notifyDisconnection(ADDRESS);
		idle();
		Model_Device device = BluetoothLeService.mLeDevices.get(0);
		assertEquals(main.getString(R.string.Connect), state(0));
		assertTrue(device.isShowDisconnectAnimation());
		assertTrue(players.get(0).isPlaying());
		assertEquals(1, points(true).size());
		assertEquals("iTag", points(true).get(0).getName());
	}

	@Test
	public void linkLossUnderDoNotDisturbIsSilentAndAnAskedDisconnectionIsNoLoss() throws Exception {
		BluetoothGatt gatt = connectedTag();
		lastKnownLocation(22.5, 113.9);
		main.getSharedPreferences("sharepreforence_name", Context.MODE_PRIVATE).edit()
				.putBoolean("is_open_distrub", true).commit();
		shadowOf(gatt).notifyDisconnection(ADDRESS);
		idle();
		assertTrue(players.isEmpty());
		assertEquals(1, points(true).size());

		shadowOf(gatt).notifyConnection(ADDRESS);
		MainFragmentActivity.bluetoothLeService.disconnect(gatt);
		shadowOf(gatt).notifyDisconnection(ADDRESS);
		assertFalse(BluetoothLeService.mLeDevices.get(0).isShowDisconnectAnimation());
		assertEquals(1, points(true).size());
	}

	@Test
	public void deviceDetailsStoreTheNameShownInTheList() throws Exception {
		found(ADDRESS, "iTag");
		list.getOnItemLongClickListener().onItemLongClick(list, row(0), 0, 0);
		SetDetailActivtiy detail = follow(main, SetDetailActivtiy.class);
		assertEquals(ADDRESS, detail.getIntent().getStringExtra("device_address"));
		((EditText) detail.findViewById(R.id.et_name)).setText("Keys");
		detail.findViewById(R.id.all_title_button_store).performClick();
		assertTrue(detail.isFinishing());
		shadowOf(main).receiveResult(detail.getIntent(), android.app.Activity.RESULT_OK, null);
		idle();
		assertEquals("Keys", ((TextView) row(0).findViewById(R.id.device_name_textview)).getText().toString());

		row(0).findViewById(R.id.device_state_image).performClick();
		SetDetailActivtiy again = follow(main, SetDetailActivtiy.class);
		assertEquals("Keys", ((EditText) again.findViewById(R.id.et_name)).getText().toString());
		((EditText) again.findViewById(R.id.et_name)).setText("");
		again.findViewById(R.id.all_title_button_store).performClick();
		List<Model_Device> stored = Xutils_DBUtils.getDBUtils(app).findAll(
				Selector.from(Model_Device.class).where("device_address", "=", ADDRESS));
		assertEquals(1, stored.size());
		assertEquals("", stored.get(0).getName_rename());
	}
}
