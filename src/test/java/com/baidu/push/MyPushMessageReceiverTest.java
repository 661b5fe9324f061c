/*
 * Drives the app's push handling by broadcasting push-service message intents with JSON alarm
 * content, then inspecting the resulting notification and preferences. The first test lists one
 * camera and sends alarms for an unlisted and a listed UID at times offset from now. It checks
 * which alarms change notification 2's text and how the camera's count grows, then taps the
 * notification with the process running and with none reported. The second test checks that the
 * push popup forwards to the splash screen.
 */
package com.baidu.push;

import static com.mirovel.p2pcam.prolinkmcam.AppTestSupport.CAM2_UID;
import static com.mirovel.p2pcam.prolinkmcam.AppTestSupport.CAM_PWD;
import static com.mirovel.p2pcam.prolinkmcam.AppTestSupport.CAM_UID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.mirovel.p2pcam.prolinkmcam.AppTestSupport;
import com.mirovel.p2pcam.prolinkmcam.R;
import com.mirovel.p2pcam.prolinkmcam.SplashScreenActivity;
import com.mirovel.www.camera.AliyunPushActivity;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import talvevik.MySharedPreferenceUtil;

/** A push alarm reaches the user as a notification, and tapping it opens the app. */
@RunWith(RobolectricTestRunner.class)
public class MyPushMessageReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    @Test
    public void anAlarmOfAListedCameraIsShownCountedAndNotRepeatedWithinAMinute() throws Exception {
        AppTestSupport.reset();
        AppTestSupport.saveCamera("Porch", CAM_UID, CAM_PWD);
        AppTestSupport.startCameraList();

        // An alarm from a camera that is not in the list posts no notification at all.
        push(CAM2_UID, 4, 0);
        assertEquals(0, shadowOf(manager).size());
        push(CAM_UID, 2, 0);
        String call = app.getString(R.string.push_time2, "Porch",
                app.getString(R.string.push_type, app.getString(R.string.msg_open_device_call)));
        assertEquals(call, text());
        // Alarms 30 s after and 120 s before the first one both leave the shown text as it was.
        push(CAM_UID, 4, 30);
        push(CAM_UID, 4, -120);
        assertEquals(call, text());
        // At 70 s, more than a minute after the first alarm, the motion alarm replaces the text.
        push(CAM_UID, 4, 70);
        assertTrue(text().contains(app.getString(R.string.msg_open_device_move1)));
        // All four alarms of the listed camera count, including the two that did not change the
        // notification. CAM2's alarm goes under its own key.
        assertEquals(4, MySharedPreferenceUtil.getInt(app, CAM_UID + "_pref_msg_counts", 0));

        // While the app's process is running, the tap goes straight to the camera list and names
        // the camera through INTENT_PUSH_ID.
        shadowOf(manager).getNotification(2).contentIntent.send();
        AppTestSupport.idle(0);
        Intent toList = shadowOf(app).getNextStartedActivity();
        assertEquals(NewMultiViewHanlerActivity.class.getName(), toList.getComponent().getClassName());
        assertEquals(CAM_UID, toList.getStringExtra("INTENT_PUSH_ID"));

        // With no running processes reported, the same tap starts the app from its splash screen
        // instead.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.emptyList());
        shadowOf(manager).getNotification(2).contentIntent.send();
        AppTestSupport.idle(0);
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTappedPushNoticeOpensThisApp() {
        // The popup is built with only a title extra and forwards to the splash screen during
        // setup.
        AliyunPushActivity popup = Robolectric.buildActivity(AliyunPushActivity.class,
                new Intent(app, AliyunPushActivity.class).putExtra(MessageReceiver.EXTRA_TITLE, "Camera alarm")).setup().get();
        Intent next = shadowOf(popup).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Sends an alarm, timed seconds from now, as the push service hands a message to the app. */
    private void push(String uid, int alarmType, long seconds) {
        // alarmTime is in epoch seconds, and every field is sent as a JSON string. For example,
        // alarmType 4 arrives as "4".
        String content = "{\"alarmType\":\"" + alarmType + "\",\"alarmTime\":\"" + (System.currentTimeMillis() / 1000 + seconds)
                + "\",\"ipcDeviceId\":\"" + uid + "\"}";
        app.sendBroadcast(new Intent(MessageReceiver.ACTION_MESSAGE).putExtra(MessageReceiver.EXTRA_CONTENT, content));
        // Idling delivers the broadcast and runs the receiver's posted work before the caller
        // checks the notification.
        AppTestSupport.idle(0);
    }

    private String text() {
        // Alarms are posted under notification id 2, so each shown alarm replaces the text of the
        // one before.
        return shadowOf(manager).getNotification(2).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
