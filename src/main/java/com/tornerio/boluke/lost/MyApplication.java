package com.tornerio.boluke.lost;

import android.app.Activity;
import android.app.Application;

import com.tornerio.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the screens that are finished when the user quits, and applies the stored language.
 */
public class MyApplication extends Application {

	public static List<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		PreferenceUtil.init(this);
		BaseActivity.applyLanguage(getResources());
	}
}
