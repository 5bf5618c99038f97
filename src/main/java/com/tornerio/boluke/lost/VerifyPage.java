/*
 * Start screen that checks the app password on the shared keypad and opens the main screen on a
 * match.
 */
package com.tornerio.boluke.lost;

import android.content.Intent;
import android.os.Bundle;

import com.tornerio.set.PasswordKeypad;
import com.tornerio.utils.Utils;

/**
 * The password check at start: the right password opens the main screen.
 */
public class VerifyPage extends PasswordKeypad {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMessage(R.string.verify_password);
	}

	@Override
	protected void onPasswordEntered(String password) {
		// A match replaces this screen with MainFragmentActivity; a miss shows a message and
		// leaves the keypad open for another try.
		if (password.equals(storedPassword())) {
			startActivity(new Intent(this, MainFragmentActivity.class));
			finish();
		} else {
			Utils.showMessage(this, getString(R.string.password_not_correct));
		}
	}
}
