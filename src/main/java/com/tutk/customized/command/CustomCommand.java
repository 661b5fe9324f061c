package com.tutk.customized.command;

import android.content.Context;

import com.tutk.IOTC.AVIOCTRLDEFs;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The app's own IO-control structures that the SDK definitions lack.
 */
public class CustomCommand {

	/**
	 * An 8-byte time in the SDK's STimeDay layout. Camera event times are UTC and are shown in the
	 * phone's time zone; times built from local file names (mode 2) are shown as they are.
	 */
	public static class STimeDay extends AVIOCTRLDEFs.STimeDay {
		private final byte[] data;

		public STimeDay(byte[] data) {
			super(data);
			this.data = Arrays.copyOf(data, 8);
		}

		public STimeDay(String year, String month, String day, String hour, String minute, String second) {
			this(AVIOCTRLDEFs.STimeDay.parseContent(utc(year, month, day, hour, minute, second)));
		}

		private static long utc(String... fields) {
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			c.clear();
			c.set(Integer.parseInt(fields[0]), Integer.parseInt(fields[1]) - 1, Integer.parseInt(fields[2]),
					Integer.parseInt(fields[3]), Integer.parseInt(fields[4]), Integer.parseInt(fields[5]));
			return c.getTimeInMillis();
		}

		/** "yyyy-MM-dd HH:mm:ss"; mode 2 for local file times, any other mode for camera times. */
		public String getLocalTime(int mode) {
			return format("yyyy-MM-dd HH:mm:ss", mode);
		}

		/** The same time as "yyyyMMddHHmmss", for file names. */
		public String getLocalTime2(Context context, int mode) {
			return format("yyyyMMddHHmmss", mode);
		}

		public byte[] toByteArray() {
			return data.clone();
		}

		private String format(String pattern, int mode) {
			SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
			f.setTimeZone(mode == 2 ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
			return f.format(getTimeInMillis());
		}
	}

	/** The SDK's Wi-Fi request with a 10-byte region code in its spare bytes. */
	public static class SMsgAVIoctrlSetWifiReq {
		public static byte[] parseContent(byte[] ssid, byte[] password, byte mode, byte encType, byte[] region) {
			byte[] b = AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.parseContent(ssid, password, mode, encType);
			System.arraycopy(region, 0, b, 66, Math.min(region.length, 10));
			return b;
		}
	}
}
