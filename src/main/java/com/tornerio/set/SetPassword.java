package com.tornerio.set;

import android.os.Bundle;

import com.tornerio.boluke.lost.R;
import com.tornerio.utils.Utils;

/**
 * Sets the app password: typed twice, then stored with the flag on.
 */
public class SetPassword extends PasswordKeypad {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMessage(R.string.enterYourPass);
	}

	@Override
	protected void onPasswordEntered(String password) {
		if (newPasswordEntered(password, R.string.enterYourPass)) {
			Utils.showMessage(this, getString(R.string.set_apps_password_successfully));
			finish();
		}
	}
}
