/*
 * Checks that a camera rename made on SettingAlterNameActivity takes effect only when the push
 * server accepts it. The new name then reaches the shared DeviceInfo, the devices table and the
 * server, while a refused or unsent request leaves the local name as it was. setUp starts the
 * server, saves one camera both in the database and in InitCamActivity's static lists, and reads
 * the phone's push id. Each test may register the camera for alarms, then opens the rename screen
 * and confirms the new name.
 */
package com.mirovel.p2pcam.prolinkmcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.mirovel.util.NetworkUtil;
import com.mirovel.util.PrefUtil;
import com.tutk.P2PCam264.DELUX.InitCamActivity;
import com.tutk.P2PCam264.DeviceInfo;
import com.tutk.P2PCam264.MyCamera;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URLEncoder;
import java.time.Duration;

import general.DatabaseManager;
import talvevik.CommonUtil;
import talvevik.MySharedPreferenceUtil;
import vendorserver.VendorServer;

/** Renaming a camera goes through the push server (VendorServer, reached by the hosts file stubs/hosts). */
@RunWith(RobolectricTestRunner.class)
public class SettingAlterNameActivityTest {
    private static final String UID = "SIMCAM0000000000001A";

    private Context context;
    private DatabaseManager db;
    private DeviceInfo info;
    /**
     * Read once in setUp, before any test clears the stored push id, so syncWithServer still has
     * an id to send in the test that removes it.
     */
    private String pushId;

    @Before
    public void setUp() throws IOException {
        VendorServer.start();
        context = RuntimeEnvironment.getApplication();
        pushId = PrefUtil.getString(context, "aliyun_device_id", null);
        db = DatabaseManager.getInstance(context);
        db.open();
        // The returned row id is carried into the DeviceInfo below, tying the in-memory entry to
        // this database row.
        long id = db.addDevice("Porch", UID, "", "", "admin", "888888", 3, 0);
        MyCamera camera = new MyCamera("Porch", UID, "admin", "888888");
        info = new DeviceInfo(id, camera.getUUID(), "Porch", UID, "admin", "888888", "", 3, 0, null);
        // The camera lists are static and shared by every test, so they are emptied before this
        // test's single camera is added and emptied again in tearDown.
        InitCamActivity.CameraList.clear();
        InitCamActivity.DeviceList.clear();
        InitCamActivity.CameraList.add(camera);
        InitCamActivity.DeviceList.add(info);
    }

    @After
    public void tearDown() {
        InitCamActivity.CameraList.clear();
        InitCamActivity.DeviceList.clear();
        db.close();
    }

    @Test
    public void theNewNameIsSavedOnceThePushServerTakesIt() throws Exception {
        registerForAlarms();

        Activity activity = rename("Garage");
        AppTestSupport.await(() -> "Garage".equals(info.NickName));

        assertEquals("Garage", storedName());
        assertEquals("Garage", new JSONObject(syncWithServer(pushId)).getString(UID));
        // Advances the main looper clock by one second so any work the screen posts with a delay
        // after saving runs before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void theServerRefusingACameraNotRegisteredForThisPhoneKeepsTheOldName() throws Exception {
        // Precondition: this test made no alarm registration, so the server holds no name for this
        // camera under the phone's push id.
        assertFalse(new JSONObject(syncWithServer(pushId)).has(UID));

        rename("Garage");
        String failure = context.getString(R.string.dialog_setting_fail);
        // Passes once the newest dialog is showing with the setting-failed text in its hint view;
        // the null checks cover the time before any dialog exists.
        AppTestSupport.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView hint = dialog == null ? null : (TextView) dialog.findViewById(R.id.doc_hint_tv);
            return hint != null && dialog.isShowing() && failure.equals(hint.getText().toString());
        });

        assertEquals("Porch", info.NickName);
        assertEquals("Porch", storedName());
    }

    @Test
    public void withoutAPushIdNothingIsSentAndTheOldNameStays() throws Exception {
        registerForAlarms();
        // The push id is removed only after registration, so the server still knows the camera and
        // the last check can show that its name there stays Porch.
        context.getSharedPreferences(MySharedPreferenceUtil.FILE_NAME, Context.MODE_PRIVATE).edit()
                .remove("aliyun_device_id").commit();

        rename("Garage");
        shadowOf(Looper.getMainLooper()).idle();

        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message);
        assertEquals(context.getString(R.string.connstus_connection_failed), toast.getText().toString());
        assertEquals("Porch", info.NickName);
        assertEquals("Porch", storedName());
        assertEquals("Porch", new JSONObject(syncWithServer(pushId)).getString(UID));
    }

    /** What DeviceMoreActivity does when the camera reports detection on. */
    private void registerForAlarms() throws InterruptedException {
        // -1 means no answer yet, 1 success and 0 failure; an array lets the callback write a
        // value that the waiting lambda reads.
        final int[] answer = {-1};
        NetworkUtil networkUtil = new NetworkUtil();
        networkUtil.setCallNetworkCallback(new NetworkUtil.CallNetworkCallback() {
            @Override
            public void callNetworkSuc(int netid, String netResult) {
                answer[0] = 1;
            }

            @Override
            public void callNetworkFail(int netid, String errInfo) {
                answer[0] = 0;
            }
        });
        CommonUtil.registerPush(context, UID, networkUtil, "Porch");
        AppTestSupport.await(() -> answer[0] != -1);
        assertEquals(1, answer[0]);
    }

    /** Opens the screen as DeviceSettingActivity does and confirms the new name. */
    private Activity rename(String name) {
        Intent intent = new Intent(context, SettingAlterNameActivity.class)
                .putExtra("intent_uid", UID)
                .putExtra("intent_uuid", info.UUID);
        // setup() takes the activity through create, start and resume, so the name field and the
        // confirm button exist before they are used.
        Activity activity = Robolectric.buildActivity(SettingAlterNameActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.alterNameEdt)).setText(name);
        activity.findViewById(R.id.alterNameSure).performClick();
        return activity;
    }

    private String storedName() {
        // try-with-resources closes the cursor on every path; rows are scanned by UID and null is
        // returned when none matches.
        try (Cursor cursor = db.queryAllDevices()) {
            while (cursor.moveToNext()) {
                if (UID.equals(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseManager.DEV_UID)))) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(DatabaseManager.DEV_NICKNAME));
                }
            }
        }
        return null;
    }

    /** The camera names the push server holds for this phone, asked as the list screen's account sync asks. */
    private static String syncWithServer(String pushId) throws IOException {
        // As the tests read it, the reply is a JSON object keyed by camera UID whose value is the
        // stored name; ipcDeviceIdList names only this camera.
        return AppTestSupport.pushServer("cleanIpc", "appTokenId=" + URLEncoder.encode(pushId, "UTF-8") + "&ipcDeviceIdList=" + UID);
    }
}
