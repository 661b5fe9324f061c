/*
 * Handles a tap on a push notification through the popup-activity base class. onCreate stores the
 * activity in context, so onSysNoticeOpened must run after it. onSysNoticeOpened logs the notice
 * and starts this app's launcher activity in a new task, passing a bundle of extras.
 */
package com.mirovel.www.camera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.pelmelia.utils.LogUtil;

import java.util.Map;

public class AliyunPushActivity extends AndroidPopupActivity {
    private Context context;
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        context =this;
    }

    @Override
    protected void onSysNoticeOpened(String title, String content, Map<String, String> extraMap) {
        LogUtil.d("========OnMiPushSysNoticeOpened, title: " + title + ", content: " + content
                + ", extMap: " + extraMap);
        // app进程不存在，先启动应用再启动Activity
        Intent intent;
        intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle argBundle = new Bundle();
        for (Map.Entry<String, String> extra : extraMap.entrySet()) {
            argBundle.putString(extra.getKey(), extra.getValue());
        }
        // The extras travel as one nested Bundle under the key launchBundle, so a receiver must
        // unpack that key.
        intent.putExtra("launchBundle", argBundle);
        context.startActivity(intent);

    }
}
