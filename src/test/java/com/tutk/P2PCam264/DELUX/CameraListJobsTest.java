/*
 * Tests work the camera list does on its own; each test starts from AppTestSupport.reset. The
 * start test puts a camera on the push server that the list does not hold. It expects the list to
 * remove that camera from the server, to show the firmware notice once, and to reconnect a dropped
 * camera on pull-to-refresh without a second notice. Another test retypes a wrong password from a
 * row's dialog and checks that the stored value changes. A third uses Exit to disconnect the
 * cameras and kill the process. firmwareNotices counts the shown dialogs whose hint text is the
 * firmware-update string.
 */
package com.tutk.P2PCam264.DELUX;

import static com.mirovel.p2pcam.prolinkmcam.AppTestSupport.CAM2_PWD;
import static com.mirovel.p2pcam.prolinkmcam.AppTestSupport.CAM2_UID;
import static com.mirovel.p2pcam.prolinkmcam.AppTestSupport.CAM_PWD;
import static com.mirovel.p2pcam.prolinkmcam.AppTestSupport.CAM_UID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Process;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirovel.p2pcam.prolinkmcam.AppTestSupport;
import com.mirovel.p2pcam.prolinkmcam.R;
import com.mirovel.util.PrefUtil;
import com.tutk.IOTC.SimulatedCamera;
import com.tutk.P2PCam264.DeviceInfo;
import com.tutk.P2PCam264.MyCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import general.DatabaseManager;
import vendorserver.VendorServer;

/** The camera list's own jobs: its start, a re-typed password and Exit. */
@RunWith(RobolectricTestRunner.class)
public class CameraListJobsTest {
    /**
     * Registered on the push server by the test, but never saved to the list.
     */
    private static final String GONE_UID = "SIMCAM0000000000009Z";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    @Test
    public void atStartThePushAccountIsSyncedOldFirmwareIsToldOnceAndPullingDownReconnects() throws Exception {
        VendorServer.start();
        AppTestSupport.idle(0);
        // The entry is seeded under this phone's push id, which is read after the server starts
        // and the looper runs once.
        String pushId = PrefUtil.getString(context, "aliyun_device_id", null);
        // A camera this phone registered for alarms and no longer lists.
        AppTestSupport.pushServer("addIpc", "appTokenId=" + pushId + "&ipcDeviceId=" + GONE_UID + "&ipcName=Shed");
        AppTestSupport.saveCamera("Porch", CAM_UID, CAM_PWD);
        AppTestSupport.saveCamera("Garden", CAM2_UID, CAM2_PWD);

        NewMultiViewHanlerActivity list = AppTestSupport.startCameraList();
        // The list's sync must delete the entry, because no saved camera has this UID.
        AppTestSupport.await(() -> !AppTestSupport.pushServerHas(GONE_UID));
        // One notice is shown for the two cameras at start.
        assertEquals(1, firmwareNotices());

        DeviceInfo garden = InitCamActivity.DeviceList.get(1);
        MyCamera gardenCamera = InitCamActivity.CameraList.get(1);
        assertEquals(2, garden.statusInt);
        // The simulated camera drops Garden's sessions; a second later statusInt has moved from 2
        // to 3 and the session reports disconnected.
        SimulatedCamera.dropSessions(CAM2_UID);
        AppTestSupport.idle(1000);
        assertEquals(3, garden.statusInt);
        assertFalse(gardenCamera.isSessionConnected());

        list.onRefresh();
        // The looper runs inside the condition, so reconnection replies are handled between checks
        // until statusInt is back to 2.
        AppTestSupport.await(() -> {
            AppTestSupport.idle(100);
            return garden.statusInt == 2;
        });
        AppTestSupport.idle(1000);
        assertTrue(gardenCamera.isSessionConnected());
        // Reconnecting leaves the count at 1, so the notice is not shown again.
        assertEquals(1, firmwareNotices());
    }

    @Test
    public void aWrongPasswordRetypedFromTheRowIsSavedAndTheCameraReconnects() {
        // The camera is saved with a wrong password, and the list shows it with statusInt 5 at
        // start.
        AppTestSupport.saveCamera("Garden", CAM2_UID, "garden41");
        NewMultiViewHanlerActivity list = AppTestSupport.startCameraList();
        DeviceInfo garden = InitCamActivity.DeviceList.get(0);
        assertEquals(5, garden.statusInt);

        ListView rows = list.findViewById(R.id.mainDeviceList);
        // The row's view is built fresh from the adapter, and a tap on its image opens the
        // password dialog.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_image).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialogPwdInput)).setText(CAM2_PWD);
        dialog.findViewById(R.id.doc_sure_linear).performClick();
        // One second lets the camera reconnect with the retyped password.
        AppTestSupport.idle(1000);

        assertEquals(2, garden.statusInt);
        DatabaseManager db = DatabaseManager.getInstance(context);
        db.open();
        try (Cursor cursor = db.queryAllDevices()) {
            assertTrue(cursor.moveToFirst());
            // The retyped password must also be written to the database, not only held by the
            // DeviceInfo.
            assertEquals(CAM2_PWD, cursor.getString(cursor.getColumnIndexOrThrow(DatabaseManager.VIEW_PWD)));
        } finally {
            db.close();
        }
    }

    @Test
    public void exitFromTheMenuDisconnectsTheCamerasAndEndsTheApp() {
        AppTestSupport.saveCamera("Porch", CAM_UID, CAM_PWD);
        NewMultiViewHanlerActivity list = AppTestSupport.startCameraList();
        MyCamera porch = InitCamActivity.CameraList.get(0);
        assertTrue(porch.isSessionConnected());

        list.findViewById(R.id.btnExit).performClick();

        assertFalse(porch.isSessionConnected());
        assertTrue(list.isFinishing());
        // The shadow records the kill of this process instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private int firmwareNotices() {
        String notice = context.getString(R.string.main_update_version_must);
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView hint = dialog.findViewById(R.id.doc_hint_tv);
            // Dialogs without the hint view return null and are skipped; the others count only
            // when their text equals the notice.
            if (hint != null && notice.equals(hint.getText().toString())) {
                count++;
            }
        }
        return count;
    }
}
