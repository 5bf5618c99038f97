/*
 * Opens the app's database once, lazily and under a lock, using the application context, and then
 * hands every caller that same DbUtils.
 */
package com.tornerio.xutils;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

/**
 * The one DbUtils of the app's database.
 */
public class Xutils_DBUtils {
	private static DbUtils dbUtils;

	public static synchronized DbUtils getDBUtils(Context context) {
		if (dbUtils == null) {
			dbUtils = DbUtils.create(context.getApplicationContext(), "tornerio.db");
		}
		return dbUtils;
	}
}
