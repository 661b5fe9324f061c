/*
 * Stand-in for the Tencent MTA statistics SDK's service. There is no statistics server here, so
 * starting it only checks what it is given.
 */
package com.tencent.stat;

import android.content.Context;
import android.text.TextUtils;

public class StatService {
    public static void startStatService(Context context, String appKey, String sdkVersion) throws MtaSDkException {
        if (context == null || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(sdkVersion)) {
            throw new MtaSDkException("context, app key and SDK version are required");
        }
    }
}
