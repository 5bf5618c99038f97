/*
 * Drives the map tab of MainFragmentActivity under Robolectric and the LostAndLocationList screen
 * that lists stored points; the "mapswitch" preference picks the map, 1 for the Baidu map and 0
 * for AMap. Fixes go in through the shadow LocationManager, and points are saved straight into the
 * xUtils database, so most tests seed these inputs before starting the activity they check. Key
 * presses arrive as BluetoothLeService ACTION_DATA_AVAILABLE broadcasts carrying an int. Picked
 * points come back as activity results with code 0x0010 and Latitude/Longitude extras. Assertions
 * read the map objects' own state (markers, status, camera) rather than the screen.
 */
package com.tornerio.threebaidumap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.tornerio.boluke.lost.AppTestBase;
import com.tornerio.boluke.lost.BluetoothLeService;
import com.tornerio.boluke.lost.MainFragmentActivity;
import com.tornerio.boluke.lost.R;
import com.tornerio.boluke.lost.ThreeActivity;
import com.tornerio.dbutils.model.Model_Location;
import com.tornerio.set.UseGaodeMapActivity1;
import com.tornerio.xutils.Xutils_DBUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

public class MapTest extends AppTestBase {

	/**
	 * Sets accuracy, wall-clock time and elapsed-realtime time as well as the coordinates, so the
	 * fix carries every field that Location's completeness rules ask for.
	 */
	private Location fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}

	/**
	 * Replaces the last known GPS fix, which the map's LocationClient reads on each locate;
	 * changing it between steps shows which locate set the current centre.
	 */
	private void lastKnown(double latitude, double longitude) {
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(latitude, longitude));
	}

	/**
	 * commit() writes synchronously, so the value is stored before startMain creates the activity
	 * that reads it.
	 */
	private MainFragmentActivity mainWithMap(int mapswitch) {
		app.getSharedPreferences("sharepreforence_name", Context.MODE_PRIVATE).edit().putInt("mapswitch", mapswitch).commit();
		return startMain();
	}

	/**
	 * Type true puts a point on the lost list ("lost_location" true) and false puts it on the
	 * located list; the fixed time string is what a located row shows.
	 */
	private static void point(String name, boolean type, double latitude) throws Exception {
		Model_Location point = new Model_Location();
		point.setName(name);
		point.setTime("2026-12-16 10:00:00");
		point.setLatitude(latitude);
		point.setLongitude(113.9);
		point.setType(type);
		Xutils_DBUtils.getDBUtils(org.robolectric.RuntimeEnvironment.getApplication()).save(point);
	}

	private static BaiduMap baiduMap(View view) {
		return ((MapView) view.findViewById(R.id.bmapView)).getMap();
	}

	/**
	 * Idles after sending, so the fragment's receiver has run before the caller asserts.
	 */
	private static void key(Activity activity, int value) {
		activity.sendBroadcast(new Intent(BluetoothLeService.ACTION_DATA_AVAILABLE).putExtra(BluetoothLeService.EXTRA_DATA, value));
		idle();
	}

	@Test
	public void baiduMapCentresOnTheFixAndLocatesAgainOnButtonAndKey() {
		lastKnown(22.5, 113.9);
		MainFragmentActivity main = mainWithMap(1);
		View view = tab(main, R.id.radio_button3).getView();
		BaiduMap map = baiduMap(view);
		// Each fix the map receives adds one marker, so the overlay count counts locates: 1 here,
		// 2 after the button, 3 after key 1, 4 after the 2/0 pair.
		assertEquals(1, map.getOverlays().size());
		assertEquals(22.5, map.getMapStatus().target.latitude, 1e-9);
		assertEquals(17, map.getMapStatus().zoom, 0);
		// Thirty seconds of looper time would run any repeating locate, so a count still at 1
		// shows the client stopped after the first fix.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("the client stopped after centring", 1, map.getOverlays().size());
		lastKnown(22.6, 114.0);
		view.findViewById(R.id.three_baidu_to_location).performClick();
		idle();
		assertEquals(22.6, map.getMapStatus().target.latitude, 1e-9);
		lastKnown(22.7, 114.0);
		key(main, 1);
		assertEquals(22.7, map.getMapStatus().target.latitude, 1e-9);
		// This 0 must not locate: with it the final count would be 5, not 4.
		key(main, 0);
		// The fix moves before the 2/0 pair, so a centre of 22.8 shows that the pair located
		// exactly once.
		lastKnown(22.8, 114.0);
		key(main, 2);
		key(main, 0);
		assertEquals("a short right press locates", 22.8, map.getMapStatus().target.latitude, 1e-9);
		assertEquals(4, map.getOverlays().size());
	}

	@Test
	public void baiduMapLocatesOnceOnEachStartAndNotWhileStopped() {
		lastKnown(22.5, 113.9);
		app.getSharedPreferences("sharepreforence_name", Context.MODE_PRIVATE).edit().putInt("mapswitch", 1).commit();
		ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		idle();
		BaiduMap map = baiduMap(tab(controller.get(), R.id.radio_button3).getView());
		// A full stop and restart restarts the client; after 30 s of idling, a count that rises
		// only from 1 to 2 shows one locate per start.
		controller.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("one fix on the new start, then the client stops", 2, map.getOverlays().size());
		// With no last fix, the next start locates nothing, and the activity ends stopped. The fix
		// set afterwards must stay unused, so the count holds at 2.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		controller.pause().stop().restart().start().resume().pause().stop();
		lastKnown(22.6, 114.0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("nothing located while stopped", 2, map.getOverlays().size());
	}

	@Test
	public void amapShownAgainShowsTheFixAtZoom17MovesToAPickedPointAndGetsTheKeyOnce() throws Exception {
		MainFragmentActivity main = mainWithMap(0);
		// Leaving the tab and coming back checks that showing the fragment again registers its key
		// receiver only once, as the frequency check below asserts.
		tab(main, R.id.radio_button3);
		tab(main, R.id.radio_button1);
		UseGaodeMapActivity1 fragment = tab(main, R.id.radio_button3);
		AMap map = ((com.amap.api.maps2d.MapView) fragment.getView().findViewById(R.id.map)).getMap();
		assertEquals(1, Collections.frequency(
				shadowOf(app).getReceiversForIntent(new Intent(BluetoothLeService.ACTION_DATA_AVAILABLE)), fragment.broadcastReceiver));
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The location client answers from its own thread.
		for (int i = 0; i < 40 && map.getMyLocation() == null; i++) {
			// Each round simulates the fix, advances two seconds of main-looper time and sleeps
			// half a second of real time for that thread; up to 40 rounds, about 20 s, until the
			// map has a location.
			shadowOf(manager).simulateLocation(fix(22.5, 113.9));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			Thread.sleep(500);
		}
		assertEquals(22.5, map.getMyLocation().getLatitude(), 0.01);
		assertEquals(17, map.getCameraPosition().zoom, 0);

		// This button opens the picker for a result with lost_location false, the located list.
		fragment.getView().findViewById(R.id.three_btn_map_location2).performClick();
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(false, request.getBooleanExtra("lost_location", true));
		// 0x0010 is the result code the list sets on a pick (see the list test below); the camera
		// must move to the returned 30, 120.
		shadowOf(main).receiveResult(request, 0x0010, new Intent().putExtra("Latitude", 30.0).putExtra("Longitude", 120.0));
		idle();
		assertEquals(30.0, map.getCameraPosition().target.latitude, 1e-6);
		assertEquals(120.0, map.getCameraPosition().target.longitude, 1e-6);
	}

	@Test
	public void baiduMapMovesToAPointPickedFromTheList() throws Exception {
		point("lost tag", true, 31.0);
		lastKnown(22.5, 113.9);
		MainFragmentActivity main = mainWithMap(1);
		View view = tab(main, R.id.radio_button3).getView();
		// The lost button opens the lost list, where the saved type-true point at 31.0 is the
		// first row.
		view.findViewById(R.id.three_btn_map_lost1).performClick();
		LostAndLocationList list = follow(main, LostAndLocationList.class);
		ListView lost = (ListView) list.findViewById(R.id.location_listview);
		lost.performItemClick(lost.getChildAt(0), 0, 0);
		assertTrue(list.isFinishing());
		assertEquals(0x0010, shadowOf(list).getResultCode());
		// The list's own result code and intent are fed back to the main activity, so the map must
		// centre on 31.0 and not on the 22.5 fix.
		shadowOf(main).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		idle();
		assertEquals(31.0, baiduMap(view).getMapStatus().target.latitude, 1e-9);
	}

	@Test
	public void listsOpenOnTheirTabWithTitleBackAndPlaceholder() throws Exception {
		// Only a located point is saved, so the lost list is empty and shows its placeholder
		// image, while the located list shows one row.
		point("located", false, 22.5);
		LostAndLocationList lost = Robolectric.buildActivity(LostAndLocationList.class,
				new Intent(app, LostAndLocationList.class).putExtra("lost_location", true)).setup().get();
		assertEquals(app.getString(R.string.the_lost_list), ((TextView) lost.findViewById(R.id.all_title_name)).getText());
		assertEquals(View.VISIBLE, lost.findViewById(R.id.image_vv).getVisibility());
		assertEquals(View.GONE, lost.findViewById(R.id.location_listview).getVisibility());
		lost.findViewById(R.id.all_title_back).performClick();
		assertTrue(lost.isFinishing());

		LostAndLocationList located = Robolectric.buildActivity(LostAndLocationList.class,
				new Intent(app, LostAndLocationList.class).putExtra("lost_location", false)).setup().get();
		assertEquals(app.getString(R.string.locationList), ((TextView) located.findViewById(R.id.all_title_name)).getText());
		ListView list = (ListView) located.findViewById(R.id.location_listview2);
		assertEquals(View.GONE, located.findViewById(R.id.image_vv2).getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
		idle();
		View row = list.getChildAt(0);
		assertEquals("located", ((TextView) row.findViewById(R.id.tv1)).getText());
		assertEquals("2026-12-16 10:00:00", ((TextView) row.findViewById(R.id.tv2)).getText());
		// The position column joins latitude and longitude with a comma and a space.
		assertEquals("22.5, 113.9", ((TextView) row.findViewById(R.id.tvp)).getText());
	}

	/**
	 * Reads the points of one type straight from the database, so the tests check what is stored
	 * apart from what the adapter shows.
	 */
	private static List<Model_Location> stored(boolean type) throws Exception {
		return Xutils_DBUtils.getDBUtils(org.robolectric.RuntimeEnvironment.getApplication()).findAll(
				com.lidroid.xutils.db.sqlite.Selector.from(Model_Location.class).where("type", "=", type));
	}

	@Test
	public void onTheLocatedTabDeleteAndDeleteAllActOnTheLocatedPoints() throws Exception {
		// Rows come back in id order, so the located list reads x then y; the lost point must
		// survive both deletes.
		point("lost", true, 1);
		point("x", false, 2);
		point("y", false, 3);
		LostAndLocationList screen = Robolectric.buildActivity(LostAndLocationList.class,
				new Intent(app, LostAndLocationList.class).putExtra("lost_location", false)).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.location_listview2);
		idle();
		// Menu item 0 deletes the long-pressed row, here y at position 1.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("x", stored(false).get(0).getName());
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		// Item 1 asks to delete all; on the confirm dialog the negative button confirms and the
		// positive one cancels.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(stored(false).isEmpty());
		assertEquals(1, stored(true).size());
	}

	@Test
	public void longPressDeletesOneOrAllAfterConfirmingAndATouchOutsideCloses() throws Exception {
		point("a", true, 1);
		point("b", true, 2);
		point("c", true, 3);
		LostAndLocationList screen = Robolectric.buildActivity(LostAndLocationList.class,
				new Intent(app, LostAndLocationList.class).putExtra("lost_location", true)).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.location_listview);
		// Deletes the first of the three lost points, leaving 2 in the list and 2 stored.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		idle();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, stored(true).size());

		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("cancel keeps them", 2, list.getAdapter().getCount());
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(stored(true).isEmpty());

		// The down event goes to the activity itself, not to a view, so the activity's own touch
		// handling finishes the screen.
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 630, 0));
		assertTrue(screen.isFinishing());
	}
}
