package com.baidu.push;

import android.content.Context;

import talvevik.MySharedPreferenceUtil;

/**
 * Push test helpers: the push log text kept under "log_text" in the app's preferences.
 */
public class Utils {
	public static String logStringCache = "";

	public static String getLogText(Context context) {
		return MySharedPreferenceUtil.getString(context, "log_text", "");
	}
}
