/*
 * Keeps one private SharedPreferences in a static field that init sets; until init runs, every
 * read or write throws NullPointerException.
 */
package com.tornerio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tornerio.contant.Tornerio_Common;

/**
 * App-wide settings kept in the "sharepreforence_name" preferences; MyApplication calls init.
 */
public class PreferenceUtil {
	private static SharedPreferences preferences;

	public static void init(Context context) {
		preferences = context.getSharedPreferences(Tornerio_Common.SHAREPREFORENCE_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public static void putString(String key, String value) {
		// commit writes to storage before it returns; its success result is dropped.
		preferences.edit().putString(key, value).commit();
	}
}
