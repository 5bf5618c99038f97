/*
 * Drives the app from its splash screen and checks where it leads. It expects the main screen with
 * its four tabs, or the password check when a password is stored, and it checks that confirming
 * the quit dialog finishes every open screen. Each test either goes through the splash with
 * splashThen or starts the main screen directly. It then tracks the screens that get started
 * through helpers inherited from AppTestBase.
 */
package com.tornerio.boluke.lost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.tornerio.camera.CameraAtyy;
import com.tornerio.set.Regard;
import com.tornerio.set.SwitchLanguage;
import com.tornerio.set.UseGaodeMapActivity1;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class StartTest extends AppTestBase {

	/**
	 * Builds and resumes the splash, then advances the main looper by 3 s so its delayed step
	 * runs. The splash must be finishing afterwards, and it is returned so the caller can look for
	 * the screen it started.
	 */
	private Activity splashThen() {
		Activity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(logo.isFinishing());
		return logo;
	}

	@Test
	public void splashOpensTheMainScreenWithFourTabs() {
		MainFragmentActivity main = follow(splashThen(), MainFragmentActivity.class);
		assertTrue(tab(main, R.id.radio_button2) instanceof CameraAtyy);
		assertTrue(tab(main, R.id.radio_button3) instanceof UseGaodeMapActivity1);
		assertTrue(tab(main, R.id.radio_button4) instanceof FourActivity);
		assertTrue(tab(main, R.id.radio_button1) instanceof OneActivity1);
		// The service is held in a static field, so this only shows that opening the main screen
		// set it.
		assertTrue(MainFragmentActivity.bluetoothLeService != null);
	}

	@Test
	public void splashOpensThePasswordCheckWhenAPasswordIsSet() {
		// Written before the splash is built, so the splash's check of the flag already sees it.
		app.getSharedPreferences("sharepreforence_name", Context.MODE_PRIVATE).edit()
				.putBoolean("ifsetapppassword", true).commit();
		follow(splashThen(), VerifyPage.class);
	}

	@Test
	public void backAsksToQuitAndQuittingFinishesEveryScreen() {
		MainFragmentActivity main = startMain();
		// A second screen opened beside the main one shows that quitting reaches screens other
		// than the main screen.
		Regard regard = Robolectric.buildActivity(Regard.class).setup().get();
		main.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.exit_the_program), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
		assertTrue(regard.isFinishing());
	}

	@Test
	public void quittingAfterALanguageSwitchFinishesBothMainScreens() {
		MainFragmentActivity main = startMain();
		tab(main, R.id.radio_button4).getView().findViewById(R.id.set_language_change).performClick();
		SwitchLanguage language = follow(main, SwitchLanguage.class);
		language.findViewById(R.id.radioButton3).performClick();
		// The language switch opens a second main screen while the first is still open, so after
		// quitting both must be finishing.
		MainFragmentActivity english = follow(language, MainFragmentActivity.class);
		english.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(english.isFinishing());
		assertTrue(main.isFinishing());
	}
}
