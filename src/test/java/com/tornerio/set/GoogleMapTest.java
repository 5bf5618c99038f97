/*
 * Tests the Google map screen, feeding it GPS fixes through the shadow LocationManager and
 * answering every geocoder lookup with one fixed three-line address. gps() advances the looper
 * clock before each fix so the screen's timed requests take it. map() and markers() read back the
 * map centre and the marker overlay. The tests cover the first map position, the single
 * current-position marker, the locate button's listeners, the list screens, and a long press that
 * marks a place and shows its address.
 */
package com.tornerio.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.tornerio.boluke.lost.AppTestBase;
import com.tornerio.boluke.lost.R;
import com.tornerio.threebaidumap.LostAndLocationList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@Config(shadows = GoogleMapTest.StreetGeocoder.class)
public class GoogleMapTest extends AppTestBase {

	/** The geocoder service: every place is on the same street. */
	@Implements(Geocoder.class)
	public static class StreetGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.getDefault());
			address.setAddressLine(0, "China");
			address.setAddressLine(1, "Shenzhen ");
			address.setAddressLine(2, "Nanshan Road");
			return Collections.singletonList(address);
		}
	}

	private LocationManager locationManager() {
		return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Stamps the fix with the current wall time and elapsed realtime so it reads as a fresh GPS
	 * fix.
	 */
	private static Location fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}

	/** A fix, 6 s after the last one: the screens ask for one every 5 s. */
	private void gps(double latitude, double longitude) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		shadowOf(locationManager()).simulateLocation(fix(latitude, longitude));
		idle();
	}

	private static MapView map(UseGoogleMapActivity screen) {
		return (MapView) screen.findViewById(R.id.address_mapview);
	}

	/**
	 * Takes the size of the first MyItemizedOverlay holding any items and skips later ones once
	 * count is nonzero. For example, overlay sizes 0, 2, 3 give 2, and 0 means no such overlay or
	 * all empty.
	 */
	private static int markers(MapView map) {
		int count = 0;
		for (Overlay overlay : map.getOverlays()) {
			if (overlay instanceof MyItemizedOverlay && count == 0) {
				count = ((MyItemizedOverlay) overlay).size();
			}
		}
		return count;
	}

	@Test
	public void opensAtZoom17OnTheLastFixOrSaysItCannotLocate() {
		UseGoogleMapActivity none = Robolectric.buildActivity(UseGoogleMapActivity.class).setup().get();
		// With no last known location the screen shows the unable_position toast.
		assertEquals(app.getString(R.string.unable_position), ShadowToast.getTextOfLatestToast());
		none.finish();
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(22.5430968, 113.9));
		MapView map = map(Robolectric.buildActivity(UseGoogleMapActivity.class).setup().get());
		// The centre is kept in microdegrees, truncated: 22.5430968 times 1e6 is 22543096.8, read
		// back as 22543096.
		assertEquals(22543096, map.getMapCenter().getLatitudeE6());
		assertEquals(17, map.getZoomLevel());
	}

	@Test
	public void eachFixKeepsOneCurrentPositionMarkerUntilTheScreenCloses() {
		ActivityController<UseGoogleMapActivity> controller = Robolectric.buildActivity(UseGoogleMapActivity.class).setup();
		MapView map = map(controller.get());
		gps(22.5, 113.9);
		gps(22.6, 114.0);
		// The second fix replaces the first marker, so one remains, and the centre follows the
		// latest fix: 22.6 gives 22600000.
		assertEquals(1, markers(map));
		assertEquals(22600000, map.getMapCenter().getLatitudeE6());
		controller.pause().stop().destroy();
		// After destroy, a further fix no longer moves the map, so the screen has stopped
		// listening.
		gps(30.0, 120.0);
		assertEquals(22600000, map.getMapCenter().getLatitudeE6());
	}

	@Test
	public void locateButtonFollowsGpsAndSaysWhenItIsOff() {
		ActivityController<UseGoogleMapActivity> controller = Robolectric.buildActivity(UseGoogleMapActivity.class).setup();
		UseGoogleMapActivity screen = controller.get();
		screen.findViewById(R.id.google_baidu_to_location).performClick();
		// Two clicks leave two GPS listeners, not three, so a repeated click adds none.
		screen.findViewById(R.id.google_baidu_to_location).performClick();
		assertEquals("the helper's and the button's", 2,
				shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		gps(22.5, 113.9);
		// The toast shows the dimension label with the latitude, then the longitude label with the
		// longitude on a second line.
		assertEquals(app.getString(R.string.dimension) + 22.5 + "\n" + app.getString(R.string.longitude) + 113.9,
				ShadowToast.getTextOfLatestToast());
		assertEquals(22500000, map(screen).getMapCenter().getLatitudeE6());
		// Turning GPS off makes the screen report unable_information.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		idle();
		assertEquals(app.getString(R.string.unable_information), ShadowToast.getTextOfLatestToast());
		controller.pause().stop().destroy();
		// Destroying the screen removes every GPS listener it registered.
		assertTrue(shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
	}

	@Test
	public void listButtonsOpenTheirTabAndAPickedPointMovesTheMapAndLocatesAgain() {
		UseGoogleMapActivity screen = Robolectric.buildActivity(UseGoogleMapActivity.class).setup().get();
		screen.findViewById(R.id.google_btn_map_location).performClick();
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(LostAndLocationList.class.getName(), request.getComponent().getClassName());
		// The location list button starts LostAndLocationList for a result with lost_location
		// false, and the lost button with true.
		assertEquals(false, request.getBooleanExtra("lost_location", true));
		screen.findViewById(R.id.google_btn_map_lost).performClick();
		assertEquals(true, shadowOf(screen).getNextStartedActivityForResult().intent.getBooleanExtra("lost_location", false));
		// Delivers Latitude 30.0 and Longitude 120.0 with result code 0x0010 against the first
		// request. The map then centres on 30000000 and 120000000 microdegrees, and at least two
		// GPS listeners show it is locating again.
		shadowOf(screen).receiveResult(request, 0x0010, new Intent().putExtra("Latitude", 30.0).putExtra("Longitude", 120.0));
		assertEquals(30000000, map(screen).getMapCenter().getLatitudeE6());
		assertEquals(120000000, map(screen).getMapCenter().getLongitudeE6());
		assertTrue(shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size() >= 2);
	}

	@Test
	public void longPressMarksThePlaceAndShowsItsAddress() throws Exception {
		UseGoogleMapActivity screen = Robolectric.buildActivity(UseGoogleMapActivity.class).setup().get();
		MapView map = map(screen);
		View bubble = map.findViewById(R.id.map_bubbleText);
		assertEquals(0, markers(map));
		long t = SystemClock.uptimeMillis();
		// A down event at the map centre with no up event; 1 s of looper time turns it into a long
		// press that adds one marker.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, map.getWidth() / 2f, map.getHeight() / 2f, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, markers(map));
		// Polls on the real clock, up to 50 rounds of 50 ms with the looper drained each round,
		// until the bubble's parent is visible.
		for (int i = 0; i < 50 && ((View) bubble.getParent()).getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(View.VISIBLE, ((View) bubble.getParent()).getVisibility());
		assertEquals("Shenzhen Nanshan Road", ((TextView) bubble).getText().toString());
	}
}
