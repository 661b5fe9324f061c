/*
 * Stand-in for the Alibaba cloud push SDK's popup activity: the screen a tapped push notice opens.
 * Once the subclass's onCreate is done, it hands the notice in the starting intent (title and
 * content under MessageReceiver's extras, the other string extras as a map) to onSysNoticeOpened.
 */
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            onSysNoticeOpened(intent.getStringExtra(MessageReceiver.EXTRA_TITLE),
                    intent.getStringExtra(MessageReceiver.EXTRA_CONTENT),
                    MessageReceiver.extrasOf(intent.getExtras()));
        }
    }

    protected abstract void onSysNoticeOpened(String title, String content, Map<String, String> extras);
}
