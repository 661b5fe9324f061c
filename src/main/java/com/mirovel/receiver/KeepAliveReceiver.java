/*
 * Opens or closes a keep-alive activity on request. One custom broadcast action starts it in a new
 * task; another asks the shared activity task manager to remove it by class name. Other actions
 * are ignored.
 */
package com.mirovel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mirovel.p2pcam.prolinkmcam.KeepAliveActivity;
import com.mirovel.util.ActivityTaskManager;
import com.pelmelia.utils.LogUtil;

public class KeepAliveReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.mirovel.receiver.foreview")) {
            LogUtil.d("===========打开后台activity===========");
            Intent ai = new Intent(context, KeepAliveActivity.class);
            // Needed because the receiver's context is not an Activity.
            ai.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(ai);
        } else if (action.equals("com.mirovel.receiver.backview")) {
            LogUtil.d("===========关闭后台activity==========");
            ActivityTaskManager.getInstance().removeActivity(KeepAliveActivity.class.getName());
        }
    }
}
