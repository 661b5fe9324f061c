package com.mirovel.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import talvevik.DialogUtil;

/**
 * A screen's handle on DialogUtil's dialogs for camera callbacks, which arrive off the main
 * thread: message 2 (a session result came in) closes the progress dialog.
 */
public class GloableDialogUtil {

	private final Handler handler;

	public GloableDialogUtil(Context context) {
		handler = new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 2) {
					DialogUtil.hideProgressDialog();
				}
			}
		};
	}

	public Handler getHandler() {
		return handler;
	}
}
