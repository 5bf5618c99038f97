/*
 * Covers the app password screens: turning a password on with two matching entries, the four-dot
 * keypad, closing and changing it with the current password, and the verify screen in front of the
 * main screen. Each screen is driven through type(), which clicks one keypad view per digit.
 * Results are read from the sharepreforence_name preferences that passwordSet() writes directly.
 */
package com.tornerio.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.tornerio.boluke.lost.AppTestBase;
import com.tornerio.boluke.lost.MainFragmentActivity;
import com.tornerio.boluke.lost.R;
import com.tornerio.boluke.lost.VerifyPage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PasswordTest extends AppTestBase {
	/**
	 * Indexed by digit value, so DIGITS[3] is the view for 3.
	 */
	private static final int[] DIGITS = { R.id.textview0, R.id.textview1, R.id.textview2, R.id.textview3, R.id.textview4,
			R.id.textview5, R.id.textview6, R.id.textview7, R.id.textview8, R.id.textview9 };

	private static void type(Activity keypad, String digits) {
		// Only characters 0 to 9 fit: c - '0' for any other character falls outside the ten
		// entries and throws ArrayIndexOutOfBoundsException.
		for (char c : digits.toCharArray()) {
			keypad.findViewById(DIGITS[c - '0']).performClick();
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private SharedPreferences preferences() {
		return app.getSharedPreferences("sharepreforence_name", Context.MODE_PRIVATE);
	}

	private void passwordSet(String password) {
		// Stores the password and turns the flag on in one commit, before the close, change and
		// verify screens are built.
		preferences().edit().putString("apppassword", password).putBoolean("ifsetapppassword", true).commit();
	}

	@Test
	public void setAsksTwiceStartsOverOnAMismatchAndTurnsThePasswordOn() {
		ActivityController<AppPassword> controller = Robolectric.buildActivity(AppPassword.class).setup();
		AppPassword screen = controller.get();
		// With no password set, the first row reads openPassword and the change row is not
		// clickable.
		assertEquals(app.getString(R.string.openPassword), text(screen, R.id.set_password_one_textview));
		assertFalse(screen.findViewById(R.id.set_password_two).isClickable());
		screen.findViewById(R.id.set_password_one).performClick();
		SetPassword set = follow(screen, SetPassword.class);
		type(set, "1234");
		assertEquals(app.getString(R.string.please_enter_password_again), text(set, R.id.set_password_message));
		// A differing second entry shows two_password_input, leaves the flag off and starts over,
		// so the next two entries of 4321 count as a fresh first and second.
		type(set, "1235");
		assertEquals(app.getString(R.string.two_password_input), ShadowToast.getTextOfLatestToast());
		assertFalse(preferences().getBoolean("ifsetapppassword", false));
		type(set, "4321");
		type(set, "4321");
		assertEquals(app.getString(R.string.set_apps_password_successfully), ShadowToast.getTextOfLatestToast());
		assertTrue(set.isFinishing());
		assertEquals("4321", preferences().getString("apppassword", null));
		// Pausing and resuming makes the screen read the new state: its first row reads
		// closePassword and the change row becomes clickable.
		controller.pause().resume();
		assertEquals(app.getString(R.string.closePassword), text(screen, R.id.set_password_one_textview));
		assertTrue(screen.findViewById(R.id.set_password_two).isClickable());
		MainFragmentActivity main = startMain();
		// Showing the settings tab makes it display has_opened for the stored password.
		tab(main, R.id.radio_button4);
		assertEquals(app.getString(R.string.has_opened), text(main, R.id.tv_password_status));
	}

	@Test
	public void keypadFillsDeletesAndClears() {
		SetPassword set = Robolectric.buildActivity(SetPassword.class).setup().get();
		type(set, "12");
		// Each digit fills the next dot, so two digits fill dots 1 and 2 and leave dot 3 empty.
		assertEquals("●", text(set, R.id.set_password_textview2));
		assertEquals("", text(set, R.id.set_password_textview3));
		// Delete clears only the last filled dot; textview_empty then clears the rest.
		set.findViewById(R.id.textview_delete).performClick();
		assertEquals("", text(set, R.id.set_password_textview2));
		assertEquals("●", text(set, R.id.set_password_textview1));
		set.findViewById(R.id.textview_empty).performClick();
		assertEquals("", text(set, R.id.set_password_textview1));
		type(set, "5678");
		assertEquals("four digits make one entry", app.getString(R.string.please_enter_password_again),
				text(set, R.id.set_password_message));
	}

	@Test
	public void closeNeedsTheCurrentPassword() {
		passwordSet("1234");
		ClosePassword close = Robolectric.buildActivity(ClosePassword.class).setup().get();
		// A wrong password shows password_error and leaves the flag on; the right one turns it
		// off.
		type(close, "0000");
		assertEquals(app.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
		assertTrue(preferences().getBoolean("ifsetapppassword", false));
		type(close, "1234");
		assertFalse(preferences().getBoolean("ifsetapppassword", true));
		MainFragmentActivity main = startMain();
		tab(main, R.id.radio_button4);
		assertEquals(app.getString(R.string.has_closed), text(main, R.id.tv_password_status));
	}

	@Test
	public void changeAsksTheCurrentThenTheNewOneTwice() {
		passwordSet("1234");
		ChangePassword change = Robolectric.buildActivity(ChangePassword.class).setup().get();
		type(change, "1111");
		assertEquals(app.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
		type(change, "1234");
		// After the current password it asks for the new one twice; the mismatched pair 9876 and
		// 5555 goes back to the first request, and the matching pair is saved.
		assertEquals(app.getString(R.string.Please_enter_change_password), text(change, R.id.set_password_message));
		type(change, "9876");
		type(change, "5555");
		assertEquals(app.getString(R.string.Please_enter_change_password), text(change, R.id.set_password_message));
		type(change, "9876");
		type(change, "9876");
		assertEquals(app.getString(R.string.change_apps_password_successfully), ShadowToast.getTextOfLatestToast());
		assertEquals("9876", preferences().getString("apppassword", null));
	}

	@Test
	public void verifyPageOpensTheMainScreenOnlyForTheRightPassword() {
		passwordSet("1234");
		VerifyPage verify = Robolectric.buildActivity(VerifyPage.class).setup().get();
		type(verify, "4321");
		assertEquals(app.getString(R.string.password_not_correct), ShadowToast.getTextOfLatestToast());
		// A wrong entry starts no screen.
		assertNull(shadowOf(verify).peekNextStartedActivity());
		type(verify, "1234");
		follow(verify, MainFragmentActivity.class);
		assertTrue(verify.isFinishing());
	}

	@Test
	public void setPasswordActivityShowsItsKeypadAndZeroSaysMyLike() {
		SetPasswordActivity screen = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
		assertEquals(app.getString(R.string.appPasscode), text(screen, R.id.all_title_name));
		// On this screen the zero key shows the my_like toast.
		screen.findViewById(R.id.textview0).performClick();
		assertEquals(app.getString(R.string.my_like), ShadowToast.getTextOfLatestToast());
	}
}
