/* Stand-in for the Alibaba cloud push SDK: the GCM vendor channel. There is none here, so it does nothing. */
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class GcmRegister {
    public static void register(Context context, String sendId, String applicationId) {
    }
}
