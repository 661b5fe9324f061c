package com.mirovel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mirovel.util.SystemUtils;
import com.pelmelia.utils.LogUtil;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;

/***
 * 在外部应用打开Activity
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d("=============onReceive======================");
        // Branches on whether the app's process is already alive: open the multi-view screen
        // directly, or go through the launcher intent.
        if (SystemUtils.isAppAlive(context, "com.mirovel.p2pcam.prolinkmcam")) { //如果进程存在, 则启动activity
            LogUtil.d("程序存在, 打开主界面");
            Intent i = new Intent(context, NewMultiViewHanlerActivity.class);
            // setFlags replaces any existing flags; NEW_TASK is needed since the context is not an
            // Activity; CLEAR_TOP|SINGLE_TOP bring the running list to the top, with the alarm's extras.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.putExtras(intent);
            context.startActivity(i);
        } else { //进程不存在, 先启动app, 然后再启动activity
            LogUtil.d("程序不存在, 先启动程序现打开主界面");
            // getLaunchIntentForPackage returns null when the package has no launcher entry, and
            // the next line would then throw.
            Intent i = context.getPackageManager().getLaunchIntentForPackage("com.mirovel.p2pcam.prolinkmcam");//这里的packageName即你要启动APP的包名
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            Bundle b = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            // On cold start the extras travel as one Bundle under "launchBundle", not as the
            // separate top-level extras used in the other branch.
            i.putExtra("launchBundle", b);
            context.startActivity(i);
        }
    }
}
