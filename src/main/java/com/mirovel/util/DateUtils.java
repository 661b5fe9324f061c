package com.mirovel.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/** The time as local time in the given SimpleDateFormat pattern, e.g. "HH:mm". */
	public static String getTimeFromMillisecond(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}
}
