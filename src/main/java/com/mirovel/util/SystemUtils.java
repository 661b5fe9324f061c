/*
 * Tells whether a package has a running process by scanning the list of running processes.
 */
package com.mirovel.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class SystemUtils {

	/** Whether a process of the given package is running. */
	public static boolean isAppAlive(Context context, String packageName) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		// The platform can return null instead of a list; that reads as not running.
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				// Matches the process name exactly, so an extra process named like package:remote
				// does not count.
				if (process.processName.equals(packageName)) {
					return true;
				}
			}
		}
		return false;
	}
}
