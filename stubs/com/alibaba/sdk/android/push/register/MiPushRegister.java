/* Stand-in for the Alibaba cloud push SDK: the Xiaomi vendor channel. There is none here, so it does nothing. */
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class MiPushRegister {
    public static void register(Context context, String appId, String appKey) {
    }
}
