/*
 * Runs the Bluetooth LE side of the app as a bound service: connect and disconnect drive each
 * tag's GATT link, and one shared callback reacts to link changes, discovered services and key
 * notifications. Each callback looks the tag up in the static mLeDevices list by address, updates
 * the listed Model_Device and broadcasts one of the ACTION_ intents for the screens; connection
 * changes of unlisted tags are ignored. A link loss the user did not ask for rings the phone and
 * saves a lost point, a press of key 1 saves a located point, and a long hold ends in onLongPress.
 */
package com.tornerio.boluke.lost;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.tornerio.contant.Tornerio_Common;
import com.tornerio.dbutils.model.Model_Location;
import com.tornerio.model.Model_Device;
import com.tornerio.utils.Utils;
import com.tornerio.xutils.Xutils_DBUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps the GATT connections of the tags, rings them, and turns their key presses and link losses
 * into broadcasts, saved points, recordings and the phone's alarm.
 */
public class BluetoothLeService extends Service {
	/**
	 * Actions of the broadcasts the GATT callback sends; EXTRA_DATA carries the key value of
	 * ACTION_DATA_AVAILABLE.
	 */
	public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	public static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
	public static final String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

	/**
	 * sendAlert writes ALERT_LEVEL in IMMEDIATE_ALERT_SERVICE; notifications of KEY_CHARACTERISTIC
	 * in KEY_SERVICE carry the tag's key events, and they are turned on by writing CLIENT_CONFIG.
	 */
	public static final UUID IMMEDIATE_ALERT_SERVICE = UUID.fromString("00001802-0000-1000-8000-00805f9b34fb");
	public static final UUID ALERT_LEVEL = UUID.fromString("00002a06-0000-1000-8000-00805f9b34fb");
	public static final UUID KEY_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	public static final UUID KEY_CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/** The devices the Devices tab lists; OneActivity1 works on this same list. */
	public static List<Model_Device> mLeDevices = new ArrayList<Model_Device>();
	/** True while the camera tab's view exists: key presses then take photos. */
	public static boolean isTakePhoto;
	/** True while a voice recording runs. */
	public static boolean isRecord;

	private final IBinder mBinder = new LocalBinder();
	/**
	 * GATT callbacks run off the main thread, so UI messages are posted through this handler to
	 * the main looper.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** Addresses whose disconnection the user asked for. */
	private final Set<String> askedDisconnect = new HashSet<String>();
	/**
	 * Time of the last key 1 or 2 notification, 0 when no press is pending; one value for all
	 * tags.
	 */
	private long pressTime;
	/**
	 * Set only while a recording started by onLongPress runs.
	 */
	private MediaRecorder mediaRecorder;

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Reconnects the given gatt, else connects to the device of that address and keeps its gatt on
	 * the listed device.
	 */
	public boolean connect(BluetoothGatt gatt, String address) {
		// An existing gatt is reconnected in place, so its device keeps the same gatt object.
		if (gatt != null) {
			return gatt.connect();
		}
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// autoConnect false asks for a direct connection attempt; the outcome arrives later in
		// mGattCallback.
		BluetoothGatt newGatt = manager.getAdapter().getRemoteDevice(address)
				.connectGatt(this, false, mGattCallback);
		// If the address is not listed, the new gatt is stored nowhere and the callback ignores
		// its state changes.
		Model_Device device = findDevice(address);
		if (device != null) {
			device.setBluetoothGatt(newGatt);
		}
		return newGatt != null;
	}

	public void disconnect(BluetoothGatt gatt) {
		if (gatt != null) {
			// The address is marked before disconnecting so that the coming STATE_DISCONNECTED
			// counts as asked for and raises no alarm.
			askedDisconnect.add(gatt.getDevice().getAddress());
			gatt.disconnect();
		}
	}

	/**
	 * Writes the alert level (0 none, 2 high) to the tag's Immediate Alert service.
	 */
	public boolean sendAlert(BluetoothGatt gatt, int level) {
		if (gatt == null) {
			return false;
		}
		BluetoothGattService service = gatt.getService(IMMEDIATE_ALERT_SERVICE);
		if (service == null) {
			return false;
		}
		BluetoothGattCharacteristic characteristic = service.getCharacteristic(ALERT_LEVEL);
		if (characteristic == null) {
			return false;
		}
		// One byte holding the level, e.g. 2 makes the tag ring and 0 silences it; true only means
		// the write was started.
		characteristic.setValue(new byte[] { (byte) level });
		return gatt.writeCharacteristic(characteristic);
	}

	private Model_Device findDevice(String address) {
		for (Model_Device device : mLeDevices) {
			// Linear search by address string; the first match wins.
			if (address.equals(device.getDevice_address())) {
				return device;
			}
		}
		return null;
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			String address = gatt.getDevice().getAddress();
			Model_Device device = findDevice(address);
			if (device == null) {
				return;
			}
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// A fresh connection clears any stale disconnect request, so a later drop of this
				// link counts as a link loss.
				askedDisconnect.remove(address);
				device.setBluetoothGatt(gatt);
				device.setDevice_state(getString(R.string.Alarm));
				device.setConnect_state_img(1);
				device.setShowDisconnectAnimation(false);
				// Discovery must finish before onServicesDiscovered can turn on the key
				// notifications.
				gatt.discoverServices();
				sendBroadcast(new Intent(ACTION_GATT_CONNECTED));
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				device.setDevice_state(getString(R.string.Connect));
				device.setConnect_state_img(0);
				// remove returns true only when disconnect asked for this drop, and it also uses
				// up that request.
				if (!askedDisconnect.remove(address)) {
					// Link loss: the tag went out of range.
					device.setShowDisconnectAnimation(true);
					// With do-not-disturb on, only the alarm is skipped; the lost point is still
					// saved.
					if (!getPreferences().getBoolean(Tornerio_Common.IS_OPEN_DISTRUB, false)) {
						playAlarm();
					}
					saveLocation(device, true);
				}
				sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED));
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattService service = gatt.getService(KEY_SERVICE);
			// Tags without the key service still report discovery, just without key notifications.
			if (service != null && service.getCharacteristic(KEY_CHARACTERISTIC) != null) {
				BluetoothGattCharacteristic key = service.getCharacteristic(KEY_CHARACTERISTIC);
				gatt.setCharacteristicNotification(key, true);
				BluetoothGattDescriptor descriptor = key.getDescriptor(CLIENT_CONFIG);
				if (descriptor != null) {
					descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					// Enabling notification locally is not enough; the tag sends them only after
					// this descriptor write.
					gatt.writeDescriptor(descriptor);
				}
			}
			sendBroadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			byte[] value = characteristic.getValue();
			// Only non-empty values of the key characteristic are handled.
			if (!KEY_CHARACTERISTIC.equals(characteristic.getUuid()) || value == null || value.length == 0) {
				return;
			}
			Model_Device device = findDevice(gatt.getDevice().getAddress());
			// value[0] is a signed byte, so key ranges from -128 to 127; 1 and 2 are presses and 0
			// is a release.
			int key = value[0];
			Intent intent = new Intent(ACTION_DATA_AVAILABLE);
			intent.putExtra(EXTRA_DATA, key);
			// The tag's index in mLeDevices, so receivers can find its row without the address.
			intent.putExtra("suozaiweizi", mLeDevices.indexOf(device));
			sendBroadcast(intent);
			// Example: key 1 at 1000 ms, then key 0 at 1800 ms, gives held 800, above 500, so
			// onLongPress runs unless the camera tab takes photos; a release after 400 ms does
			// nothing more.
			if (key == 1 || key == 2) {
				pressTime = System.currentTimeMillis();
				if (key == 1 && device != null) {
					saveLocation(device, false);
				}
			} else if (key == 0 && pressTime != 0) {
				long held = System.currentTimeMillis() - pressTime;
				pressTime = 0;
				if (!isTakePhoto && held > 500) {
					onLongPress();
				}
			}
		}
	};

	private SharedPreferences getPreferences() {
		return getSharedPreferences(Tornerio_Common.SHAREPREFORENCE_NAME, MODE_PRIVATE);
	}

	/** Does what "set_long_click" says: 0 starts or stops a recording, 1 rings the phone. */
	private void onLongPress() {
		if (getPreferences().getInt(Tornerio_Common.SET_LONG_CLICK, 0) == 1) {
			playAlarm();
		} else if (isRecord) {
			mediaRecorder.stop();
			mediaRecorder.release();
			mediaRecorder = null;
			isRecord = false;
			// The message is posted to the main thread because this runs inside a GATT callback.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					Utils.showMessage(BluetoothLeService.this, getString(R.string.save_the_recording_success));
				}
			});
		} else {
			File folder = new File(Environment.getExternalStorageDirectory(), "boluke");
			folder.mkdirs();
			// A name of fourteen digits, year down to second, followed by .amr.
			String name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".amr";
			mediaRecorder = new MediaRecorder();
			// Source, format, encoder and output file are set in the order MediaRecorder requires
			// before prepare.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setOutputFile(new File(folder, name).getPath());
			try {
				mediaRecorder.prepare();
				mediaRecorder.start();
				// isRecord turns true only after start succeeds.
				isRecord = true;
			} catch (IOException e) {
				// On failure the recorder is released and dropped, isRecord stays false, and the
				// next long press tries again.
				LogUtils.e("record failed: " + e);
				mediaRecorder.release();
				mediaRecorder = null;
			}
		}
	}

	private void playAlarm() {
		// Each alarm uses a new player; create returns null when the sound cannot be loaded, and
		// then nothing plays.
		MediaPlayer player = MediaPlayer.create(this, R.raw.alarm_bird);
		if (player != null) {
			player.start();
		}
	}

	/** Saves a point at the phone's last known location: type true lost, false located. */
	private void saveLocation(Model_Device device, boolean type) {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider's last fix first, then the network provider's; with neither, nothing is
		// saved and no fresh fix is requested.
		Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location == null) {
			return;
		}
		Model_Location point = new Model_Location();
		// Falls back to the address when the tag has no name.
		point.setName(device.getDevice_name() != null ? device.getDevice_name() : device.getDevice_address());
		point.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		point.setLatitude(location.getLatitude());
		point.setLongitude(location.getLongitude());
		point.setType(type);
		try {
			// A failed save is only printed; the caller is not told.
			Xutils_DBUtils.getDBUtils(this).save(point);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
