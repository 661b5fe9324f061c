/*
 * Stand-in for the Alibaba cloud push SDK's push service. The service can't be reached, so
 * registering gives this device a stable id of its own: a random UUID made once and kept in the
 * app's SharedPreferences.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class CloudPushService {
    private static final String PREFS = "push_stand_in";
    private static final String KEY_DEVICE_ID = "device_id";

    private final Context context;

    public CloudPushService(Context context) {
        this.context = context.getApplicationContext();
    }

    public void register(Context context, CommonCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String deviceId = prefs.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_DEVICE_ID, deviceId).commit();
        }
        callback.onSuccess(deviceId);
    }

    public String getDeviceId() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_DEVICE_ID, null);
    }
}
