/*
 * Shows a passcode screen with a title bar, a digit keypad made of text views, and four input
 * slots. All twelve keypad ids route to onClick_setpassword, where only the 0 key does anything,
 * by showing a toast. Every other key falls to the default branch. The title back button finishes
 * the activity, and titleInit hides the store button.
 */
package com.tornerio.set;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tornerio.boluke.lost.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SetPasswordActivity extends Activity {
	@ViewInject(R.id.all_title_name)
	private TextView tv_name;
	@ViewInject(R.id.all_title_button_store)
	private Button btn_right;
	@ViewInject(R.id.all_title_back)
	private Button btn_back;
	/**
	 * This field is filled by ViewUtils.inject in onCreate rather than by findViewById, as are the
	 * keypad and slot views below.
	 */
	@ViewInject(R.id.set_password_message)
	private TextView tv_message;

	@ViewInject(R.id.textview1)
	private TextView textView1;
	@ViewInject(R.id.textview2)
	private TextView textView2;
	@ViewInject(R.id.textview3)
	private TextView textView3;
	@ViewInject(R.id.textview4)
	private TextView textView4;
	@ViewInject(R.id.textview5)
	private TextView textView5;
	@ViewInject(R.id.textview6)
	private TextView textView6;
	@ViewInject(R.id.textview7)
	private TextView textView7;
	@ViewInject(R.id.textview8)
	private TextView textView8;
	@ViewInject(R.id.textview9)
	private TextView textView9;
	@ViewInject(R.id.textview0)
	private TextView textView0;
	@ViewInject(R.id.textview_empty)
	private TextView textView_empty;
	@ViewInject(R.id.textview_delete)
	private TextView textView_delete;
	@ViewInject(R.id.set_password_textview1)
	private TextView tv_input_password1;
	@ViewInject(R.id.set_password_textview2)
	private TextView tv_input_password2;
	@ViewInject(R.id.set_password_textview3)
	private TextView tv_input_password3;
	@ViewInject(R.id.set_password_textview4)
	private TextView tv_input_password4;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setpassword);
		// Injection must come before titleInit, which dereferences tv_name, btn_right and
		// btn_back.
		ViewUtils.inject(this);
		context = this;

		titleInit();
		dataInit();
	}

	private void dataInit() {

	}

	@OnClick({ R.id.textview0, R.id.textview1, R.id.textview2, R.id.textview3,
			R.id.textview4, R.id.textview5, R.id.textview6, R.id.textview7,
			R.id.textview8, R.id.textview9, R.id.textview_empty,
			R.id.textview_delete })
	private void onClick_setpassword(View v) {

		// Dispatch is by view id, and keys 1 to 9, empty and delete have no case, so they do
		// nothing.
		switch (v.getId()) {
		case R.id.textview0:
			Toast.makeText(context, R.string.my_like, Toast.LENGTH_SHORT)
					.show();
			break;

		default:
			break;
		}
	}

	private void titleInit() {
		tv_name.setText(R.string.appPasscode);
		btn_right.setVisibility(View.GONE);
		btn_back.setVisibility(View.VISIBLE);
	}

	/**
	 * The store id is bound here, but titleInit hides that button, so only back finishes the
	 * screen.
	 */
	@OnClick({ R.id.all_title_back, R.id.all_title_button_store })
	private void onClick_title(View view) {
		switch (view.getId()) {
		case R.id.all_title_back:
			finish();
			break;
		default:
			break;
		}
	}
}
