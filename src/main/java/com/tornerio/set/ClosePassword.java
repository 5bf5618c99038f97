/*
 * Turns the app password off once the current one is typed on the shared keypad.
 */
package com.tornerio.set;

import android.os.Bundle;

import com.tornerio.boluke.lost.R;
import com.tornerio.contant.Tornerio_Common;
import com.tornerio.utils.Utils;

/**
 * Turns the app password off once the current one is typed.
 */
public class ClosePassword extends PasswordKeypad {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMessage(R.string.please_enter_original_password);
	}

	@Override
	protected void onPasswordEntered(String password) {
		if (password.equals(storedPassword())) {
			// Only the on flag is cleared and the stored password stays; commit writes it before
			// the screen finishes.
			preferences.edit().putBoolean(Tornerio_Common.IFSETAPPPASSWORD, false).commit();
			Utils.showMessage(this, getString(R.string.Closed_APP_password));
			finish();
		} else {
			Utils.showMessage(this, getString(R.string.password_error));
		}
	}
}
