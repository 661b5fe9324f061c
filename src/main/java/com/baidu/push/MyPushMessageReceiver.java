/*
 * Shows a notification for each message the push SDK delivers by passing its content to
 * NotificationUtil. The title is ignored, and a JSONException is only printed.
 */
package com.baidu.push;

import android.content.Context;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.mirovel.util.NotificationUtil;

import org.json.JSONException;

public class MyPushMessageReceiver extends MessageReceiver {
    /**
     * TAG to Log
     */
    public static final String TAG = MyPushMessageReceiver.class
            .getSimpleName();

    private final String customContentKey = "customContentString";

    @Override
    protected void onMessage(Context context, String title, String content) {
        try {
            NotificationUtil.showNotification(context, content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
