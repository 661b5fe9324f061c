/*
 * Thin pass-through to MySharedPreferenceUtil for string reads and for string and boolean writes,
 * with the same keys, values and defaults.
 */
package com.mirovel.util;

import android.content.Context;

import talvevik.MySharedPreferenceUtil;

public class PrefUtil {
	public static String getString(Context context, String key, String defValue) {
		return MySharedPreferenceUtil.getString(context, key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		MySharedPreferenceUtil.putString(context, key, value);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		MySharedPreferenceUtil.putBoolean(context, key, value);
	}
}
