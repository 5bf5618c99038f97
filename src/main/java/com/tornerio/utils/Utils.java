/*
 * Shows a short toast with the given text on the caller's context.
 */
package com.tornerio.utils;

import android.content.Context;
import android.widget.Toast;

public class Utils {
	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
