/*
 * Gives each test class that extends it a fresh host. JUnit runs setUpHost before the subclass's
 * own @Before methods; it resets static state, grants permissions, turns Bluetooth on and wires
 * the service binding. The helpers then drive screens through the main looper. idle runs whatever
 * is due on that looper without moving its clock, so each helper calls it after acting.
 */
package com.tornerio.boluke.lost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.tornerio.set.UseGaodeMapActivity1;
import com.tornerio.xutils.Xutils_DBUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;

/**
 * The host as Android would be for an installed app: permissions of a targetSdk 22 install,
 * Bluetooth on, the external storage mounted, the bound service created; and the app's static
 * state as at a fresh start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public abstract class AppTestBase {
	protected Application app;

	@Before
	public void setUpHost() throws Exception {
		// Static reference fields of these classes are set to null, so singletons such as the
		// cached DbUtils are rebuilt for this test's application; primitive fields are skipped
		// because setting them to null throws.
		for (Class<?> c : new Class<?>[] { Xutils_DBUtils.class, UseGaodeMapActivity1.class, MainFragmentActivity.class }) {
			for (Field field : c.getDeclaredFields()) {
				if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		// These statics sit on classes the loop leaves alone, so they are reset by hand.
		BluetoothLeService.mLeDevices.clear();
		BluetoothLeService.isRecord = false;
		BluetoothLeService.isTakePhoto = false;
		MyApplication.activityList.clear();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH,
				Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// After this, bindService for this component delivers the binder of a service that
		// Robolectric creates here.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
				Robolectric.setupService(BluetoothLeService.class).onBind(null));
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected MainFragmentActivity startMain() {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		idle();
		return main;
	}

	/** Taps a tab of the main screen and returns the fragment it shows. */
	@SuppressWarnings("unchecked")
	protected static <T extends Fragment> T tab(MainFragmentActivity main, int radioButtonId) {
		// The unchecked cast fails only where the caller assigns the result to the wrong fragment
		// type.
		main.findViewById(radioButtonId).performClick();
		idle();
		return (T) main.getSupportFragmentManager().findFragmentById(R.id.real_fragment_space);
	}

	/** Opens the screen the given one started, which must be of that class. */
	protected static <T extends Activity> T follow(Activity from, Class<T> type) {
		// getNextStartedActivity takes the intent off the queue; if nothing was started it returns
		// null and getComponent throws. The screen is built with that same intent, so its extras
		// arrive.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return screen;
	}
}
