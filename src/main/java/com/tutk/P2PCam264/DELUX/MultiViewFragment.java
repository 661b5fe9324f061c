package com.tutk.P2PCam264.DELUX;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Static state of the multi-view page: its delete bar and the UUIDs of the devices it shows. The
 * camera list opens no multi-view page, so the bar stays null and the list empty.
 */
public class MultiViewFragment {

	static View deleteLayout;
	static final List<String> deviceUUIDs = new ArrayList<String>();

	public static void showDelelteLayout() {
		if (deleteLayout != null) {
			deleteLayout.setVisibility(View.VISIBLE);
		}
	}

	public static void hideDelelteLayout() {
		if (deleteLayout != null) {
			deleteLayout.setVisibility(View.GONE);
		}
	}

	public static void removeFromMultiView(String uuid, String uid) {
		deviceUUIDs.remove(uuid);
	}
}
