/*
 * Covers the push broadcast receiver hearing the camera list's broadcasts, and three test screens
 * that no other screen opens. The receiver's work is judged by its log: with debug logging on,
 * each device-info reply it hears is logged under one tag, and heardDeviceInfo counts those lines.
 * The list is first started with one saved camera, then given a second camera through a new
 * intent. The other test starts the vendor server and drives the push test screen's map, unmap and
 * Baidu buttons. It also opens the test live layout and the service dialog.
 */
package com.mirovel.p2pcam.prolinkmcam;

import static com.mirovel.p2pcam.prolinkmcam.AppTestSupport.CAM2_PWD;
import static com.mirovel.p2pcam.prolinkmcam.AppTestSupport.CAM2_UID;
import static com.mirovel.p2pcam.prolinkmcam.AppTestSupport.CAM_PWD;
import static com.mirovel.p2pcam.prolinkmcam.AppTestSupport.CAM_UID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.WindowManager;

import com.pelmelia.utils.LogUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.P2PCam264.DELUX.InitCamActivity;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;
import com.tutk.P2PCam264.DELUX.ServiceDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import general.IOTC_GCM_IntentService;
import general.ThreadTPNS;
import vendorserver.VendorServer;

/** PushBroadcastReceiver on the list's broadcasts, and the test screens no other screen starts. */
@RunWith(RobolectricTestRunner.class)
public class PushBroadcastReceiverTest {
    /**
     * The UID that the push test screen maps and unmaps; the test only checks that the push server
     * holds it and then drops it.
     */
    private static final String FIXED_UID = "FFYUAH6WZRRCBGPGU1F1";

    /**
     * The application context used to build the intents for the list.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theListsInitAndAddBroadcastsLetTheReceiverHearItsCameras() {
        AppTestSupport.reset();
        AppTestSupport.saveCamera("Porch", CAM_UID, CAM_PWD);
        // What the About screen's developer switch turns on: the receiver only logs what it hears.
        LogUtil.isDebug = true;
        ActivityController<NewMultiViewHanlerActivity> list = Robolectric.buildActivity(NewMultiViewHanlerActivity.class,
                new Intent(app, NewMultiViewHanlerActivity.class)).setup();
        // Three seconds let the receiver log exactly one device-info reply for the one saved
        // camera.
        AppTestSupport.idle(3000);
        assertEquals(1, heardDeviceInfo());

        // A camera added as the add-camera screens hand it to the list.
        list.newIntent(new Intent(app, NewMultiViewHanlerActivity.class).putExtra("enterType", 2)
                .putExtra("dev_nickname", "Garden").putExtra("dev_uid", CAM2_UID)
                .putExtra("view_acc", "admin").putExtra("view_pwd", CAM2_PWD));
        AppTestSupport.idle(3000);
        // More than one reply after another three seconds shows the receiver also hears the added
        // camera.
        assertTrue(heardDeviceInfo() > 1);
    }

    @Test
    public void theTestScreensDoWhatTheirButtonsSay() throws Exception {
        VendorServer.start();
        // Idling with zero time runs what is already posted before the push test screen is built.
        AppTestSupport.idle(0);
        Activity pushTest = Robolectric.buildActivity(PushTestActivity.class).setup().get();
        pushTest.findViewById(R.id.testMapping).performClick();
        // The check polls until the push server holds the UID, and the unmap is awaited the same
        // way until it is gone.
        AppTestSupport.await(() -> AppTestSupport.pushServerHas(FIXED_UID));
        pushTest.findViewById(R.id.testunMapping).performClick();
        AppTestSupport.await(() -> !AppTestSupport.pushServerHas(FIXED_UID));
        pushTest.findViewById(R.id.testBaidu).performClick();
        // The Baidu button sets the same static flag in three classes.
        assertTrue(InitCamActivity.mSupportBaidu && IOTC_GCM_IntentService.mSupportBaidu && ThreadTPNS.mSupportBaidu);

        Activity live = Robolectric.buildActivity(TestLiveActivity.class).setup().get();
        // The test live screen only needs its layout inflated, and finding the title bar proves
        // that.
        assertNotNull(live.findViewById(R.id.liveTitleRelative));

        Activity dialog = Robolectric.buildActivity(ServiceDialog.class).setup().get();
        // The dialog's window flags include showing above the lock screen.
        assertTrue((dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        dialog.findViewById(R.id.btnOK).performClick();
        // OK opens the camera list.
        assertEquals(NewMultiViewHanlerActivity.class.getName(),
                shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
    }

    private static int heardDeviceInfo() {
        // A log line counts when it ends with this marker followed by the device-info reply type's
        // number.
        String heard = "=========service=============:" + AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP;
        return (int) ShadowLog.getLogsForTag("CscSDKDefault").stream().filter(log -> log.msg.endsWith(heard)).count();
    }
}
