/*
 * Changes the app password on the shared keypad: the first entry must match the stored password,
 * and after that newPasswordEntered takes the new password twice and stores it.
 */
package com.tornerio.set;

import android.os.Bundle;

import com.tornerio.boluke.lost.R;
import com.tornerio.utils.Utils;

/**
 * Changes the app password: the current one, then the new one twice.
 */
public class ChangePassword extends PasswordKeypad {
	private boolean verified;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMessage(R.string.please_enter_original_password);
	}

	@Override
	protected void onPasswordEntered(String password) {
		// verified is never cleared, so after a mismatch of the two new entries only the new
		// password is asked for again.
		if (!verified) {
			if (password.equals(storedPassword())) {
				verified = true;
				setMessage(R.string.Please_enter_change_password);
			} else {
				Utils.showMessage(this, getString(R.string.password_error));
			}
		} else if (newPasswordEntered(password, R.string.Please_enter_change_password)) {
			Utils.showMessage(this, getString(R.string.change_apps_password_successfully));
			finish();
		}
	}
}
