package com.mirovel.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Pages of the add-camera flow (and the keep-alive page), by class name, so one call can close
 * them all when the flow ends.
 */
public class ActivityTaskManager {
	private static final ActivityTaskManager instance = new ActivityTaskManager();

	private final Map<String, Activity> activities = new LinkedHashMap<String, Activity>();

	public static ActivityTaskManager getInstance() {
		return instance;
	}

	public synchronized void putActivity(String name, Activity activity) {
		activities.put(name, activity);
	}

	/** Takes the page out of the registry and closes it. */
	public synchronized void removeActivity(String name) {
		Activity activity = activities.remove(name);
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}

	public synchronized void closeAllActivity() {
		for (Activity activity : new ArrayList<Activity>(activities.values())) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
