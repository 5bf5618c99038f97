/*
 * Checks the settings screens reached from the main screen's fourth tab or built on their own.
 * They are version and password status, do-not-disturb with its warning, the language and map
 * switches, the long-press action, the recordings list, the guide and the about page. Most choices
 * are checked twice: once on screen and once from the sharepreforence_name preferences or a newly
 * built screen. A value that is shown but not stored therefore fails.
 */
package com.tornerio.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tornerio.boluke.lost.AppTestBase;
import com.tornerio.boluke.lost.BluetoothLeService;
import com.tornerio.boluke.lost.MainFragmentActivity;
import com.tornerio.boluke.lost.MyApplication;
import com.tornerio.boluke.lost.R;
import com.tornerio.boluke.lost.ThreeActivity;
import com.tornerio.model.Model_Device;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingsTest extends AppTestBase {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void settingsTabShowsVersionAndSwitchesDoNotDisturbAfterTheWarning() {
		MainFragmentActivity main = startMain();
		View view = tab(main, R.id.radio_button4).getView();
		assertEquals("1.0", text(view, R.id.set_version_textview));
		assertEquals(app.getString(R.string.has_closed), text(view, R.id.tv_password_status));
		View toggle = view.findViewById(R.id.four_togglebutton_NO_disturbing);
		toggle.performClick();
		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		// Cancelling the warning leaves the toggle off; only the positive button turns it on and
		// stores is_open_distrub as true.
		warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(toggle.isSelected());
		toggle.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(toggle.isSelected());
		assertTrue(app.getSharedPreferences("sharepreforence_name", Context.MODE_PRIVATE).getBoolean("is_open_distrub", false));
		// Turning it off needs no warning: the click alone deselects it and stores false.
		toggle.performClick();
		assertFalse(toggle.isSelected());
		assertFalse(app.getSharedPreferences("sharepreforence_name", Context.MODE_PRIVATE).getBoolean("is_open_distrub", true));
	}

	@Test
	public void languageSwitchReopensTheMainScreenInThatLanguageAndIsKept() {
		MainFragmentActivity main = startMain();
		// The first tab's label starts out as the Chinese text; after the switch to English the
		// same view reads Devices.
		assertEquals("设备", text(main.getWindow().getDecorView(), R.id.radio_button1));
		// A device added to the static list must be cleared by the language switch.
		BluetoothLeService.mLeDevices.add(new Model_Device());
		tab(main, R.id.radio_button4).getView().findViewById(R.id.set_language_change).performClick();
		SwitchLanguage language = follow(main, SwitchLanguage.class);
		// radioButton2 is checked for the starting language and radioButton3 selects English.
		assertTrue(((RadioButton) language.findViewById(R.id.radioButton2)).isChecked());
		language.findViewById(R.id.radioButton3).performClick();
		assertTrue(language.isFinishing());
		assertTrue(BluetoothLeService.mLeDevices.isEmpty());
		MainFragmentActivity english = follow(language, MainFragmentActivity.class);
		assertEquals("Devices", text(english.getWindow().getDecorView(), R.id.radio_button1));
		// A newly built switch screen shows radioButton3 checked, so the choice was stored.
		SwitchLanguage again = Robolectric.buildActivity(SwitchLanguage.class).setup().get();
		assertTrue(((RadioButton) again.findViewById(R.id.radioButton3)).isChecked());

		// A new start of the app on a phone set to Chinese keeps English.
		RuntimeEnvironment.setQualifiers("zh");
		((MyApplication) app).onCreate();
		assertEquals("Devices", text(startMain().getWindow().getDecorView(), R.id.radio_button1));

		// Choosing radioButton2 there brings the main screen back to the Chinese label.
		again.findViewById(R.id.radioButton2).performClick();
		assertEquals("设备", text(follow(again, MainFragmentActivity.class).getWindow().getDecorView(), R.id.radio_button1));
	}

	@Test
	public void mapSwitchChoosesTheMapTabShows() {
		SetMapChange change = Robolectric.buildActivity(SetMapChange.class).setup().get();
		// The alert row is marked by default.
		assertEquals(View.VISIBLE, change.findViewById(R.id.imageview_set_alert).getVisibility());
		// set_record makes the third tab ThreeActivity and set_alert makes it
		// UseGaodeMapActivity1; a new main screen is started each time to read the choice.
		change.findViewById(R.id.set_record).performClick();
		assertEquals(View.VISIBLE, change.findViewById(R.id.imageview_set_record).getVisibility());
		assertTrue(tab(startMain(), R.id.radio_button3) instanceof ThreeActivity);
		change.findViewById(R.id.set_alert).performClick();
		assertTrue(tab(startMain(), R.id.radio_button3) instanceof UseGaodeMapActivity1);
		// set_goolge only shows sorrythisno, so mapswitch keeps 0, the value in place after
		// set_alert.
		change.findViewById(R.id.set_goolge).performClick();
		assertEquals(app.getString(R.string.sorrythisno), ShadowToast.getTextOfLatestToast());
		assertEquals(0, app.getSharedPreferences("sharepreforence_name", Context.MODE_PRIVATE).getInt("mapswitch", -1));
	}

	@Test
	public void longPressActionIsStoredAndLockedWhileRecording() {
		SetLongClick screen = Robolectric.buildActivity(SetLongClick.class).setup().get();
		// Record is the default action; choosing alert moves the mark and stores 1 in
		// set_long_click.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.imageview_set_record).getVisibility());
		screen.findViewById(R.id.set_alert).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.imageview_set_alert).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.imageview_set_record).getVisibility());
		assertEquals(1, app.getSharedPreferences("sharepreforence_name", Context.MODE_PRIVATE).getInt("set_long_click", -1));
		// The static recording flag is set so the next change is refused with
		// is_tape_please_close_again and set_long_click stays 1.
		BluetoothLeService.isRecord = true;
		screen.findViewById(R.id.set_record).performClick();
		assertEquals(app.getString(R.string.is_tape_please_close_again), ShadowToast.getTextOfLatestToast());
		assertEquals(1, app.getSharedPreferences("sharepreforence_name", Context.MODE_PRIVATE).getInt("set_long_click", -1));
		SetLongClick again = Robolectric.buildActivity(SetLongClick.class).setup().get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.imageview_set_alert).getVisibility());
	}

	@Test
	public void recordingsListPlayPauseAndDelete() throws Exception {
		// The boluke folder gets one .amr file and one .txt file; only the .amr appears in the
		// list, shown without its extension.
		File folder = new File(Environment.getExternalStorageDirectory(), "boluke");
		folder.mkdirs();
		File memo = new File(folder, "memo1.amr");
		memo.createNewFile();
		new File(folder, "notes.txt").createNewFile();
		// Each player reports a 60000 ms duration so playback does not end during the test, and
		// the create listener collects players so the first can be checked after destroy.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ActivityController<Record> controller = Robolectric.buildActivity(Record.class).setup();
		Record screen = controller.get();
		idle();
		ListView list = (ListView) screen.findViewById(R.id.device_list);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		assertEquals("memo1", text(row, R.id.record_history_textview));
		View play = row.findViewById(R.id.record_history_button);
		// Play shows record_pause, a second click pauses and shows record_play, and a third
		// resumes.
		play.performClick();
		idle();
		assertEquals(R.drawable.record_pause, shadowOf(play.getBackground()).getCreatedFromResId());
		play.performClick();
		assertEquals(R.drawable.record_play, shadowOf(play.getBackground()).getCreatedFromResId());
		play.performClick();
		assertEquals(R.drawable.record_pause, shadowOf(play.getBackground()).getCreatedFromResId());
		// A long click on row 0 opens a dialog whose first item deletes the file and removes its
		// row.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertFalse(memo.exists());
		assertEquals(0, list.getAdapter().getCount());
		controller.pause().stop().destroy();
		// Destroying the screen releases the player, leaving it in END.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
	}

	@Test
	public void guideRowsOpenAndCloseTheirSectionsWithInlineImages() {
		Introduction guide = Robolectric.buildActivity(Introduction.class).setup().get();
		int[][] rows = { { R.id.rl1, R.id.rlpower }, { R.id.rl2, R.id.rl_lianjie }, { R.id.rl3, R.id.rl_warningg },
				{ R.id.rl4, R.id.rl_disturb }, { R.id.rl5, R.id.rl_pictures }, { R.id.rl6, R.id.rl_positioning },
				{ R.id.rl7, R.id.rl_setting } };
		// Each guide row opens its section, and a second click on the same row closes it.
		for (int[] row : rows) {
			guide.findViewById(row[0]).performClick();
			assertEquals(View.VISIBLE, guide.findViewById(row[1]).getVisibility());
			guide.findViewById(row[0]).performClick();
			assertEquals(View.GONE, guide.findViewById(row[1]).getVisibility());
		}
		guide.findViewById(R.id.rl1).performClick();
		guide.findViewById(R.id.rl2).performClick();
		assertEquals("a second row opens while the first is open", View.VISIBLE, guide.findViewById(R.id.rl_lianjie).getVisibility());
		Spanned connection = (Spanned) ((TextView) guide.findViewById(R.id.tv_lianjie1)).getText();
		// The connection text starts with the lianjie1 string and carries two inline images; the
		// warning text carries three.
		assertEquals(2, connection.getSpans(0, connection.length(), ImageSpan.class).length);
		assertTrue(connection.toString().startsWith(app.getString(R.string.lianjie1)));
		Spanned warning = (Spanned) ((TextView) guide.findViewById(R.id.tv_warningg1)).getText();
		assertEquals(3, warning.getSpans(0, warning.length(), ImageSpan.class).length);
	}

	@Test
	public void aboutOpensWithItsTitleAndBack() {
		MainFragmentActivity main = startMain();
		tab(main, R.id.radio_button4).getView().findViewById(R.id.set_regard).performClick();
		Regard about = follow(main, Regard.class);
		// The about page's title reads Introduction, and its back button finishes it.
		assertEquals(app.getString(R.string.Introduction), text(about.getWindow().getDecorView(), R.id.all_title_name));
		about.findViewById(R.id.all_title_back).performClick();
		assertTrue(about.isFinishing());
	}
}
