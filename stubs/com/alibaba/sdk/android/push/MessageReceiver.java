/*
 * Stand-in for the Alibaba cloud push SDK's message receiver. A push arrives as a broadcast of
 * ACTION_MESSAGE (a message for the app) or ACTION_NOTIFICATION (a notice for the user), with its
 * title and content under EXTRA_TITLE and EXTRA_CONTENT; every other string extra is passed on as
 * the notification's extras.
 */
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.alibaba.sdk.android.push.RECEIVE_MESSAGE";
    public static final String ACTION_NOTIFICATION = "com.alibaba.sdk.android.push.RECEIVE_NOTIFICATION";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra(EXTRA_TITLE);
        String content = intent.getStringExtra(EXTRA_CONTENT);
        if (ACTION_NOTIFICATION.equals(intent.getAction())) {
            onNotification(context, title, content, extrasOf(intent.getExtras()));
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            onMessage(context, title, content);
        }
    }

    protected void onMessage(Context context, String title, String content) {
    }

    protected void onNotification(Context context, String title, String summary, Map<String, String> extras) {
    }

    static Map<String, String> extrasOf(Bundle bundle) {
        Map<String, String> extras = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !EXTRA_TITLE.equals(key) && !EXTRA_CONTENT.equals(key)) {
                    extras.put(key, (String) value);
                }
            }
        }
        return extras;
    }
}
