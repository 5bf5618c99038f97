/*
 * Shows the language setting screen. It reads the saved "language" code through PreferenceUtil,
 * defaulting to "zh", checks the matching radio button, and then listens for a new choice. Picking
 * a button passes its code to switchLanguage, inherited from BaseActivity, calls
 * OneActivity1.cleardevice, finishes this screen and starts MainFragmentActivity. The mapping from
 * code to button appears twice, in initViews and in the listener, and both copies must change
 * together.
 */
package com.tornerio.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tornerio.boluke.lost.BaseActivity;
import com.tornerio.boluke.lost.MainFragmentActivity;
import com.tornerio.boluke.lost.OneActivity1;
import com.tornerio.boluke.lost.R;
import com.tornerio.utils.PreferenceUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SwitchLanguage extends BaseActivity {
	@ViewInject(R.id.all_title_back)
	private Button btn_back;
	@ViewInject(R.id.all_title_button_store)
	private Button btn_right;
	@ViewInject(R.id.all_title_name)
	private TextView tv_name;

	private RadioButton mRadio1, mRadio2, mRadio3, mRadio4, mRadio5, mRadio6,
			mRadio7, mRadio8;
	private RadioGroup mRadioGroup1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switchlanguage);
		ViewUtils.inject(this);

		initViews();
	}

	private void initViews() {
		tv_name.setText(R.string.lagSetting);
		btn_right.setVisibility(View.GONE);
		btn_back.setVisibility(View.VISIBLE);

		// 判断当前语言
		String language = PreferenceUtil.getString("language", "zh");

		// The radio widgets are looked up with findViewById rather than injected, so this must run
		// after setContentView.
		mRadioGroup1 = (RadioGroup) findViewById(R.id.radioGroup);
		mRadio1 = (RadioButton) findViewById(R.id.radioButton1);
		mRadio2 = (RadioButton) findViewById(R.id.radioButton2);
		mRadio3 = (RadioButton) findViewById(R.id.radioButton3);
		mRadio4 = (RadioButton) findViewById(R.id.radioButton4);
		mRadio5 = (RadioButton) findViewById(R.id.radioButton5);
		mRadio6 = (RadioButton) findViewById(R.id.radioButton6);
		mRadio7 = (RadioButton) findViewById(R.id.radioButton7);
		mRadio8 = (RadioButton) findViewById(R.id.radioButton8);

		// 对当前配置语言的标注
		if (language.equals("en")) {
			// A saved "de" checks mRadio4, for example, while a code outside the eight listed
			// leaves no button checked.
			mRadio3.setChecked(true);
		} else if (language.equals("zh")) {
			mRadio2.setChecked(true);
		} else if (language.equals("fr")) {
			mRadio5.setChecked(true);
		} else if (language.equals("gsxt")) {
			mRadio1.setChecked(true);
		} else if (language.equals("ru")) {
			mRadio7.setChecked(true);
		} else if (language.equals("kr")) {
			mRadio8.setChecked(true);
		} else if (language.equals("es")) {
			mRadio6.setChecked(true);
		} else if (language.equals("de")) {
			mRadio4.setChecked(true);
		}

		// The listener is attached only after the initial setChecked call, so preselecting the
		// saved language does not trigger a switch and restart.
		mRadioGroup1.setOnCheckedChangeListener(radiogpchange);

	}

	/**
	 * This listener is created as a field initializer, before onCreate runs, but it reads the
	 * mRadio fields only when a check changes, by which time initViews has set them.
	 */
	private RadioGroup.OnCheckedChangeListener radiogpchange = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == mRadio1.getId()) {
				switchLanguage("gsxt");
			} else if (checkedId == mRadio2.getId()) {
				switchLanguage("zh");
			} else if (checkedId == mRadio3.getId()) {
				switchLanguage("en");
			} else if (checkedId == mRadio4.getId()) {
				switchLanguage("de");
			} else if (checkedId == mRadio5.getId()) {
				switchLanguage("fr");
			} else if (checkedId == mRadio6.getId()) {
				switchLanguage("es");
			} else if (checkedId == mRadio7.getId()) {
				switchLanguage("ru");
			} else if (checkedId == mRadio8.getId()) {
				switchLanguage("kr");
			}
			// Runs after any check change, even one matching none of the eight ids, and comes
			// before finish and the start of MainFragmentActivity.
			OneActivity1.cleardevice();	

			finish();
			Intent it = new Intent(SwitchLanguage.this,MainFragmentActivity.class);
			startActivity(it);
			
		}
	};

	@OnClick(R.id.all_title_back)
	private void onClick(View view) {
		finish();
	}
}
