package com.tornerio.boluke.lost;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.tornerio.utils.PreferenceUtil;

import java.util.Locale;

/**
 * Base of screens that switch the app's language.
 */
public class BaseActivity extends Activity {

	/**
	 * Stores the language code and applies it, so that screens opened afterwards show it.
	 */
	public void switchLanguage(String language) {
		PreferenceUtil.putString("language", language);
		applyLanguage(getApplicationContext().getResources());
	}

	/**
	 * Applies the stored language code to the given resources.
	 */
	@SuppressWarnings("deprecation")
	public static void applyLanguage(Resources resources) {
		String language = PreferenceUtil.getString("language", "zh");
		Locale locale;
		if (language.equals("gsxt")) {
			locale = Locale.TRADITIONAL_CHINESE;
		} else if (language.equals("en")) {
			locale = Locale.ENGLISH;
		} else if (language.equals("de")) {
			locale = Locale.GERMAN;
		} else if (language.equals("fr")) {
			locale = Locale.FRENCH;
		} else if (language.equals("kr")) {
			locale = Locale.KOREAN;
		} else if (language.equals("es") || language.equals("ru")) {
			locale = new Locale(language);
		} else {
			locale = Locale.SIMPLIFIED_CHINESE;
		}
		Locale.setDefault(locale);
		Configuration config = resources.getConfiguration();
		config.setLocale(locale);
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}
}
