/*
 * Splash screen that fades in the logo, then opens either password verification or the main
 * screen. onCreate reads the ifsetapppassword flag once from the shared preferences file, and
 * onResume runs init, which starts the fade. The animation's end callback opens VerifyPage when
 * the flag is set and MainFragmentActivity otherwise, then finishes this activity.
 */
package com.tornerio.boluke.lost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class LogoActivity extends Activity {

	@ViewInject(R.id.logo_imageview)
	private ImageView iv_logo;

	private Context context;

	/**
	 * Read only in onCreate, so a change to the preference while this screen is up is not seen.
	 */
	private boolean ifsetpassword;

	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo);
		sharedPreferences = getSharedPreferences("sharepreforence_name",Context.MODE_PRIVATE);
		ifsetpassword = sharedPreferences.getBoolean("ifsetapppassword", false);
		context = this;
		ViewUtils.inject(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Started from onResume, so the fade replays each time the activity returns to the front
		// before it has finished.
		init();
	}

	private void init() {
		// Timing: opacity rises from 0.2 to full over 1500 ms, then onAnimationEnd waits another
		// 1000 ms, so the next screen opens about 2.5 s after resume.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.2f, 1);
		alphaAnimation.setDuration(1500);
		iv_logo.startAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				try {
					Thread.sleep(1000);
					if (ifsetpassword) {
						startActivity(new Intent(context, VerifyPage.class));
					} else {
						startActivity(new Intent(context,MainFragmentActivity.class));
					}
					// Removes the splash so that Back from the next screen does not return here.
					finish();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
