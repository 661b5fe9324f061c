/*
 * Drives the app's screens: two cameras are saved, push is switched on from the camera list, and
 * an alarm interval is picked for the first camera on SettingIntervalActivity, opened straight
 * from an intent carrying its UID and UUID. It then checks that the interval is stored in the
 * Interval preferences under that UID and shown as selected when the screen opens again. Finally
 * it checks that removing the second camera through its settings screen leaves the first camera,
 * the push flag and the interval in place.
 */
package com.tutk.P2PCam264.DELUX;

import static com.mirovel.p2pcam.prolinkmcam.AppTestSupport.CAM2_PWD;
import static com.mirovel.p2pcam.prolinkmcam.AppTestSupport.CAM2_UID;
import static com.mirovel.p2pcam.prolinkmcam.AppTestSupport.CAM_PWD;
import static com.mirovel.p2pcam.prolinkmcam.AppTestSupport.CAM_UID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.mirovel.entity.IntervalItem;
import com.mirovel.p2pcam.prolinkmcam.AppTestSupport;
import com.mirovel.p2pcam.prolinkmcam.DeviceMoreActivity;
import com.mirovel.p2pcam.prolinkmcam.R;
import com.mirovel.p2pcam.prolinkmcam.SettingIntervalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import talvevik.ConstantUtil;
import vendorserver.VendorServer;

/** Push on from the menu, then a camera's alarm interval, kept where their readers look. */
@RunWith(RobolectricTestRunner.class)
public class PushSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushTurnedOnAndAnIntervalChosenAreKeptAndTheCameraIsRegisteredForAlarms() throws Exception {
        VendorServer.start();
        AppTestSupport.reset();
        AppTestSupport.saveCamera("Porch", CAM_UID, CAM_PWD);
        AppTestSupport.saveCamera("Garden", CAM2_UID, CAM2_PWD);
        NewMultiViewHanlerActivity list = AppTestSupport.startCameraList();
        list.findViewById(R.id.btnPush).performClick();
        Activity push = AppTestSupport.startNext(list, PushSettingActivity.class);
        push.findViewById(R.id.pushSwitch).performClick();

        Intent intent = new Intent(app, SettingIntervalActivity.class)
                .putExtra("intent_uid", CAM_UID).putExtra("intent_uuid", InitCamActivity.DeviceList.get(0).UUID);
        Activity interval = Robolectric.buildActivity(SettingIntervalActivity.class, intent).setup().get();
        ((ListView) interval.findViewById(R.id.intervalLvw)).performItemClick(null, 2, 2);
        interval.findViewById(R.id.confirmLayout).performClick();
        // The checks below wait until pushServerHas(CAM_UID) holds, so registration is done before
        // finishing and the preferences are read.
        AppTestSupport.await(() -> AppTestSupport.pushServerHas(CAM_UID));
        AppTestSupport.idle(3000);
        assertTrue(interval.isFinishing());
        // -1 is the default, so getting it back would mean the interval was never saved.
        assertEquals(2, app.getSharedPreferences("Interval", 0).getInt(CAM_UID, -1));

        Activity again = Robolectric.buildActivity(SettingIntervalActivity.class, intent).setup().get();
        ListView items = again.findViewById(R.id.intervalLvw);
        assertTrue(((IntervalItem) items.getAdapter().getItem(2)).isSelect());

        ListView rows = list.findViewById(R.id.mainDeviceList);
        // Row 1 is taken to be the second camera; its view is built from the adapter and its
        // settings button clicked.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.cameraSetting).performClick();
        Activity more = AppTestSupport.startNext(list, DeviceMoreActivity.class);
        more.findViewById(R.id.moreRemoveCamera).performClick();
        AppTestSupport.confirmDialog();
        AppTestSupport.returnResult(more, list);
        assertEquals(CAM_UID, InitCamActivity.DeviceList.get(0).UID);
        assertEquals(1, InitCamActivity.DeviceList.size());
        assertTrue(app.getSharedPreferences(ConstantUtil.PREF_PUSH_FILENAME, 0).getBoolean(ConstantUtil.PREF_PUSH_BAIDU, false));
        assertEquals(2, app.getSharedPreferences("Interval", 0).getInt(CAM_UID, -1));
    }
}
