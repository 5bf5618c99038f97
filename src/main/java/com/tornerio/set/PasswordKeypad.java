/*
 * Base of the four-digit keypad screens. onCreate inflates setpassword, injects its views and
 * click handlers with xUtils and opens the app's shared preferences. Each key press goes through
 * onClick_key, which keeps the typed digits in input and shows one dot per digit. When the fourth
 * digit arrives, the fields are cleared and the digits go to the subclass's onPasswordEntered,
 * which can check them with storedPassword and, for a new password, pass them to
 * newPasswordEntered.
 */
package com.tornerio.set;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tornerio.boluke.lost.MyApplication;
import com.tornerio.boluke.lost.R;
import com.tornerio.contant.Tornerio_Common;
import com.tornerio.utils.Utils;

/**
 * Keypad screen on layout setpassword, shared by SetPassword, ClosePassword, ChangePassword and
 * VerifyPage: four digits fill the four fields, then onPasswordEntered gets them.
 */
public abstract class PasswordKeypad extends Activity {
	@ViewInject(R.id.all_title_name)
	private TextView tv_name;
	@ViewInject(R.id.all_title_button_store)
	private Button btn_right;
	@ViewInject(R.id.all_title_back)
	private Button btn_back;
	@ViewInject(R.id.set_password_message)
	private TextView tv_message;
	@ViewInject(R.id.set_password_textview1)
	private TextView tv_input_password1;
	@ViewInject(R.id.set_password_textview2)
	private TextView tv_input_password2;
	@ViewInject(R.id.set_password_textview3)
	private TextView tv_input_password3;
	@ViewInject(R.id.set_password_textview4)
	private TextView tv_input_password4;

	/**
	 * The four digit fields in order; their count sets the password length.
	 */
	private TextView[] fields;
	/**
	 * Digits typed so far, from "" up to four characters.
	 */
	private String input = "";
	/** The new password's first entry, until it is typed again. */
	private String firstEntry;
	/**
	 * Also used by subclasses that change the stored flags.
	 */
	protected SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setpassword);
		ViewUtils.inject(this);
		preferences = getSharedPreferences(Tornerio_Common.SHAREPREFORENCE_NAME, MODE_PRIVATE);
		// Built after inject, since the fields are null before it runs.
		fields = new TextView[] { tv_input_password1, tv_input_password2, tv_input_password3, tv_input_password4 };
		tv_name.setText(R.string.appPasscode);
		btn_right.setVisibility(View.GONE);
		btn_back.setVisibility(View.VISIBLE);
		// Registered so that the quit dialog finishes this screen too.
		MyApplication.activityList.add(this);
	}

	/** Called with the four digits typed. */
	protected abstract void onPasswordEntered(String password);

	protected void setMessage(int resId) {
		tv_message.setText(resId);
	}

	protected String storedPassword() {
		// Empty when no password is stored.
		return preferences.getString(Tornerio_Common.APPPASSWORD, "");
	}

	/**
	 * Takes a new password twice: true once both entries match and it is stored. After a mismatch
	 * prompt asks for the new password again.
	 */
	protected boolean newPasswordEntered(String password, int prompt) {
		// The first call only remembers the entry and asks for it again.
		if (firstEntry == null) {
			firstEntry = password;
			setMessage(R.string.please_enter_password_again);
			return false;
		}
		if (!firstEntry.equals(password)) {
			// A mismatch drops the first entry, so the next call counts as a new first entry.
			firstEntry = null;
			Utils.showMessage(this, getString(R.string.two_password_input));
			setMessage(prompt);
			return false;
		}
		// Stores the password and turns the password on in one commit.
		preferences.edit().putString(Tornerio_Common.APPPASSWORD, password)
				.putBoolean(Tornerio_Common.IFSETAPPPASSWORD, true).commit();
		return true;
	}

	@OnClick({ R.id.textview0, R.id.textview1, R.id.textview2, R.id.textview3,
			R.id.textview4, R.id.textview5, R.id.textview6, R.id.textview7,
			R.id.textview8, R.id.textview9, R.id.textview_empty, R.id.textview_delete })
	private void onClick_key(View v) {
		// textview_empty clears all digits and textview_delete drops the last one; on empty input,
		// delete leaves it empty.
		if (v.getId() == R.id.textview_empty) {
			showInput("");
		} else if (v.getId() == R.id.textview_delete) {
			showInput(input.isEmpty() ? input : input.substring(0, input.length() - 1));
		} else if (input.length() < fields.length) {
			// A digit key appends its own label, so a key showing 7 adds "7".
			showInput(input + ((TextView) v).getText());
			// Example: with "123" typed, a press of 4 makes "1234"; the fields are cleared before
			// onPasswordEntered so any new prompt starts empty, and the digits go out from the
			// saved copy.
			if (input.length() == fields.length) {
				String password = input;
				showInput("");
				onPasswordEntered(password);
			}
		}
	}

	private void showInput(String text) {
		input = text;
		for (int i = 0; i < fields.length; i++) {
			// Field i shows a dot once at least i+1 digits are typed: "12" fills the first two
			// fields and blanks the other two.
			fields[i].setText(i < input.length() ? "●" : "");
		}
	}

	@OnClick(R.id.all_title_back)
	private void onClick_title(View view) {
		// Closes the screen without calling onPasswordEntered.
		finish();
	}
}
