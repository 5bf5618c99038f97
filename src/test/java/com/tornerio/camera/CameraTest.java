/*
 * Exercises the camera tab of the main screen: the shutter button, the tag and volume keys that
 * shoot remotely, video recording, flash, the album and the camera settings screen. The JpegCamera
 * shadow replaces the device camera and posts a small real JPEG through the main looper, so a
 * photo is written only once idle() drains it. photos() counts the .jpg files that land in the
 * save folder. Before each test a back and a front camera are registered ahead of opening the main
 * screen, so camera switching has two ids to use.
 */
package com.tornerio.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.linj.camera.view.CameraContainer;
import com.tornerio.boluke.lost.AppTestBase;
import com.tornerio.boluke.lost.BluetoothLeService;
import com.tornerio.boluke.lost.MainFragmentActivity;
import com.tornerio.boluke.lost.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

@Config(shadows = CameraTest.JpegCamera.class)
public class CameraTest extends AppTestBase {

	/**
	 * The camera hands a real JPEG to the picture callback, a moment later as a device would, and
	 * its parameters as a copy, so a camera opened again starts from its defaults.
	 */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		@RealObject
		private Camera camera;

		@Implementation
		protected Camera.Parameters getParameters() {
			// Builds a new Parameters through its non-public constructor and fills it from the
			// shadow's flattened values, so each call returns a separate object.
			Camera.Parameters copy = ReflectionHelpers.callConstructor(Camera.Parameters.class,
					ClassParameter.from(Camera.class, camera));
			copy.unflatten(super.getParameters().flatten());
			return copy;
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, final Camera.PictureCallback jpeg) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Shutter and raw callbacks are ignored; a 32 by 24 bitmap compressed at quality 90
			// gives a valid JPEG byte array for the JPEG callback only.
			Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			final byte[] data = out.toByteArray();
			// Posting rather than calling directly keeps the picture pending until the looper
			// runs, which lets tests observe the state in between.
			new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(data, camera));
		}
	}

	/**
	 * The main screen opened before each test; view below is the root view of its camera tab.
	 */
	private MainFragmentActivity main;
	private View view;

	@Before
	public void openCameraTab() {
		// A new CameraInfo has the back-facing value by default, so id 0 is the back camera and id
		// 1, set to front here, the front one.
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowCamera.addCameraInfo(1, front);
		main = startMain();
		view = tab(main, R.id.radio_button2).getView();
	}

	private List<File> photos() {
		// Counts only .jpg files in the folder FileOperateUtil builds from the main screen, type 2
		// and the container's save path.
		return FileOperateUtil.listFiles(FileOperateUtil.getFolderPath(main, 2, CameraContainer.mSavePath), ".jpg");
	}

	private void key(int value) {
		// Sends a tag button value the way the Bluetooth service broadcasts data, then drains the
		// looper so the tab reacts and any pending picture completes.
		main.sendBroadcast(new Intent(BluetoothLeService.ACTION_DATA_AVAILABLE).putExtra(BluetoothLeService.EXTRA_DATA, value));
		idle();
	}

	@Test
	public void shutterSavesAJpegAndShowsItsThumbnail() {
		View shutter = view.findViewById(R.id.btn_shutter_camera);
		shutter.performClick();
		// The button stays locked while the posted picture callback waits and is unlocked once it
		// has run.
		assertFalse(shutter.isClickable());
		idle();
		assertTrue(shutter.isClickable());
		assertEquals(1, photos().size());
		assertNotNull(((ImageView) view.findViewById(R.id.btn_thumbnail)).getDrawable());
	}

	@Test
	public void tagKeyTakesOnePhotoAtATimeWhileTheTabIsShown() throws Exception {
		// The flag is on while the camera tab is shown; showing another tab near the end clears
		// it.
		assertTrue(BluetoothLeService.isTakePhoto);
		// Two presses before the first picture ends take one photo.
		main.sendBroadcast(new Intent(BluetoothLeService.ACTION_DATA_AVAILABLE).putExtra(BluetoothLeService.EXTRA_DATA, 1));
		// The broadcast above is not drained, so this second press arrives while the first picture
		// is still pending.
		key(1);
		assertEquals(1, photos().size());
		key(0);
		assertEquals("a short left release takes none", 1, photos().size());
		key(2);
		key(0);
		assertEquals("a short right press takes one", 2, photos().size());
		key(2);
		// The press length is measured on the real clock, so the test sleeps instead of advancing
		// the looper; 600 ms makes this right press long.
		Thread.sleep(600);
		key(0);
		assertEquals("a long right press takes none", 2, photos().size());
		// Showing the first tab turns tag shooting off, so the later press of 1 leaves the count
		// at 2.
		tab(main, R.id.radio_button1);
		assertFalse(BluetoothLeService.isTakePhoto);
		key(1);
		assertEquals(2, photos().size());
	}

	@Test
	public void videoModeRecordsWithTheTwoSecondGuard() throws Exception {
		CameraContainer container = (CameraContainer) view.findViewById(R.id.container);
		// Video mode hides the photo shutter and the header bar and shows the record button.
		view.findViewById(R.id.btn_switch_mode).performClick();
		assertEquals(View.GONE, view.findViewById(R.id.btn_shutter_camera).getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(R.id.btn_shutter_record).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.camera_header_bar).getVisibility());
		View record = view.findViewById(R.id.btn_shutter_record);
		record.performClick();
		assertTrue(container.isRecording());
		// A second click within 2 s of starting is ignored and recording goes on.
		record.performClick();
		assertTrue("ignored within 2 s", container.isRecording());
		// The recorder's output path is read from the container's private field so that metadata
		// for a 2000 ms, 320 by 240 video, with a frame at 1 s, is registered under it before
		// recording stops and the thumbnail is built.
		String path = shadowOf((MediaRecorder) ReflectionHelpers.getField(container, "mediaRecorder")).getOutputPath();
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		ShadowMediaMetadataRetriever.addFrame(path, 1000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
		// Waits past the 2 s guard on the real clock, so the next click stops recording.
		Thread.sleep(2100);
		record.performClick();
		assertFalse(container.isRecording());
		// 213 is the thumbnail width expected from the 320 by 240 frame, and the video icon marks
		// the thumbnail as a video.
		assertEquals(213, ((BitmapDrawable) ((ImageView) view.findViewById(R.id.btn_thumbnail)).getDrawable()).getBitmap().getWidth());
		assertEquals(View.VISIBLE, view.findViewById(R.id.videoicon).getVisibility());
		// A second wait past the guard lets a new recording start; switching mode back then stops
		// it and restores the photo shutter.
		Thread.sleep(2100);
		record.performClick();
		assertTrue(container.isRecording());
		view.findViewById(R.id.btn_switch_mode).performClick();
		assertFalse(container.isRecording());
		assertEquals(View.VISIBLE, view.findViewById(R.id.btn_shutter_camera).getVisibility());
	}

	private String backFlash(CameraContainer container) {
		// Reads the flash mode from the camera held by the container's first child, so it shows
		// what the camera was given rather than what the button shows.
		return ((Camera) ReflectionHelpers.getField(container.getChildAt(0), "camera")).getParameters().getFlashMode();
	}

	@Test
	public void flashTogglesOnTheBackCameraOnlyAndStaysOnAfterSwitchingBack() {
		CameraContainer container = (CameraContainer) view.findViewById(R.id.container);
		ImageView flash = (ImageView) view.findViewById(R.id.btn_flash_mode);
		flash.performClick();
		assertEquals(R.drawable.btn_flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
		view.findViewById(R.id.btn_switch_camera).performClick();
		assertTrue(container.getmIsFrontCamera());
		// On the front camera a click leaves the icon on; after switching back, the back camera
		// still has flash on, and the next click turns icon and camera off together.
		flash.performClick();
		assertEquals(R.drawable.btn_flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
		view.findViewById(R.id.btn_switch_camera).performClick();
		assertFalse(container.getmIsFrontCamera());
		assertEquals("on", backFlash(container));
		flash.performClick();
		assertEquals(R.drawable.btn_flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
		assertEquals("off", backFlash(container));
	}

	@Test
	public void volumeKeyTakesAPhotoOnTheCameraTabWhenSetToShoot() {
		// With the default setting, volume down on the camera tab takes a photo.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		idle();
		assertEquals(1, photos().size());
		tab(main, R.id.radio_button1);
		// Pressed while another tab is shown, so it takes no photo.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		tab(main, R.id.radio_button2);
		// With volumeset stored as 1, a volume-up press on the camera tab takes no photo either,
		// as the final count of 1 shows.
		main.getSharedPreferences("volumesetting", android.content.Context.MODE_PRIVATE).edit().putInt("volumeset", 1).commit();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		idle();
		assertEquals(1, photos().size());
	}

	@Test
	public void thumbnailOpensTheAlbumOfThePhotosTaken() {
		view.findViewById(R.id.btn_thumbnail).performClick();
		// With no photo yet, the thumbnail button only shows a toast and opens nothing.
		assertEquals(main.getString(R.string.no_thumbnail), ShadowToast.getTextOfLatestToast());
		view.findViewById(R.id.btn_shutter_camera).performClick();
		idle();
		view.findViewById(R.id.btn_thumbnail).performClick();
		AlbumAty album = follow(main, AlbumAty.class);
		// The album grid holds one item, the single photo just taken.
		assertEquals(1, ((GridView) album.findViewById(R.id.albumview)).getAdapter().getCount());
	}

	@Test
	public void settingsOpenBluetoothAndStoreTheVolumeKeyFunction() {
		view.findViewById(R.id.btn_other_setting).performClick();
		SettingActivity settings = follow(main, SettingActivity.class);
		settings.findViewById(R.id.rl_lyly).performClick();
		// rl_lyly opens the system Bluetooth settings.
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
		settings.findViewById(R.id.rl_szyl).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Picks the second function in the dialog, whose label is entry 1 of R.array.table and
		// must then show in tv_ylsz.
		shadowOf(dialog).clickOnItem(1);
		String[] table = main.getResources().getStringArray(R.array.table);
		assertEquals(table[1], ((TextView) settings.findViewById(R.id.tv_ylsz)).getText().toString());
		// A newly built settings screen shows the same label, so the choice was stored and not
		// only displayed.
		SettingActivity again = org.robolectric.Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(table[1], ((TextView) again.findViewById(R.id.tv_ylsz)).getText().toString());
	}
}
