/*
 * Tests the camera settings screens against the simulated camera. start builds each screen with
 * the first camera's uuid and uid extras, then gives the looper 100 ms so the camera's first
 * replies arrive. Setup resets the app, saves one camera and starts the camera list, and the
 * list's DeviceList entry becomes the DeviceInfo the tests read back. Results are checked through
 * that object, through the screens' dialogs and toasts, or by opening a fresh copy of a screen,
 * which shows what the camera now reports. In two places reflection reaches a private field so the
 * test can stop the screen's camera or call its pull-to-refresh listener directly.
 */
package com.tutk.Kalay.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.mirovel.p2pcam.prolinkmcam.ApSettingWifiInputActivity;
import com.mirovel.p2pcam.prolinkmcam.AppTestSupport;
import com.mirovel.p2pcam.prolinkmcam.DeviceInfoActivity;
import com.mirovel.p2pcam.prolinkmcam.DeviceSettingActivity;
import com.mirovel.p2pcam.prolinkmcam.R;
import com.mirovel.p2pcam.prolinkmcam.SettingWifiInputActivity;
import com.mirovel.view.SuperSwipeRefreshLayout;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.CameraSetup;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;
import com.tutk.P2PCam264.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import talvevik.ConstantUtil;

/** The settings screens of this package, each started with the extras its code reads, against the simulated camera. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * A second simulated camera, used only by the access-point test.
     */
    private static final String BOXED_UID = "SIMCAM0000000000003C";

    /**
     * Set in setup to the list's first DeviceInfo; the access-point test points it at the second
     * saved camera instead.
     */
    private DeviceInfo camera;

    @Before
    public void startTheList() {
        AppTestSupport.reset();
        AppTestSupport.saveCamera("Porch", AppTestSupport.CAM_UID, AppTestSupport.CAM_PWD);
        AppTestSupport.startCameraList();
        // The list must be running before any screen starts, because start takes the UUID and UID
        // from this entry.
        camera = NewMultiViewHanlerActivity.DeviceList.get(0);
    }

    @Test
    public void passwordsBreakingARuleAreRefusedWithTheirReasonAndNothingIsSent() {
        Activity password = start(SecurityPasswordActivity.class, new Intent());
        // Each row holds old, new and confirm values, then the hint the dialog must show. The rows
        // cover an empty old field, a four-character new password, a wrong old password, a confirm
        // that differs, a new password equal to the old one, and "doorbell", which gets the
        // general input-error hint.
        String[][] refused = {
                {"", "door2024", "door2024", password.getString(R.string.tips_all_field_can_not_empty)},
                {"888888", "ab12", "ab12", password.getString(R.string.device_setting_pwd_note)},
                {"123456", "door2024", "door2024", password.getString(R.string.tips_old_password_is_wrong)},
                {"888888", "door2024", "door2025", password.getString(R.string.tips_new_passwords_do_not_match)},
                {"888888", "888888", "888888", password.getString(R.string.tips_old_password_is_sametonewpwd)},
                {"888888", "doorbell", "doorbell", password.getString(R.string.pwd_input_error)},
        };
        for (String[] fields : refused) {
            ((EditText) password.findViewById(R.id.edtOldPwd)).setText(fields[0]);
            ((EditText) password.findViewById(R.id.edtNewPwd)).setText(fields[1]);
            ((EditText) password.findViewById(R.id.edtConfirmPwd)).setText(fields[2]);
            password.findViewById(R.id.bar_right_btn).performClick();
            // Each refused click must open a dialog that shows exactly the reason in its row.
            assertEquals(fields[3], ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.doc_hint_tv)).getText().toString());
        }
        // After 1.5 s the screen is still open and the saved password is unchanged, so none of the
        // six clicks sent a change.
        AppTestSupport.idle(1500);
        assertFalse(password.isFinishing());
        assertEquals(AppTestSupport.CAM_PWD, camera.View_Password);
    }

    @Test
    public void aNewPasswordTheCameraRefusesIsNotSaved() {
        // The camera's password is changed directly over the channel to porch2024, so the password
        // the app has saved no longer matches what the camera holds.
        NewMultiViewHanlerActivity.CameraList.get(0).sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_REQ,
                AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(AppTestSupport.CAM_PWD, "porch2024"));
        AppTestSupport.idle(100);
        Activity password = start(SecurityPasswordActivity.class, new Intent());
        ((EditText) password.findViewById(R.id.edtOldPwd)).setText(AppTestSupport.CAM_PWD);
        ((EditText) password.findViewById(R.id.edtNewPwd)).setText("door2024");
        ((EditText) password.findViewById(R.id.edtConfirmPwd)).setText("door2024");
        password.findViewById(R.id.bar_right_btn).performClick();
        AppTestSupport.idle(1500);
        assertEquals(AppTestSupport.CAM_PWD, camera.View_Password);
        assertFalse(password.isFinishing());
        // The typed old password matches the saved one, so this wrong-password hint can only come
        // from the camera refusing the change.
        assertEquals(password.getString(R.string.tips_old_password_is_wrong),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.doc_hint_tv)).getText().toString());
    }

    @Test
    public void theCameraJoinsTheNetworkPickedFromItsOwnList() {
        // With the AP-mode extra set to false, the screen lists the networks the camera reports;
        // without the extra, the access-point test below lists the phone's own scan.
        Intent p2p = new Intent().putExtra(ConstantUtil.INTENT_IS_APMODE, false);
        SetWiFiActivity wifi = start(SetWiFiActivity.class, p2p);
        ListView networks = wifi.findViewById(R.id.lvTimeZone);
        // The simulated camera reports three networks; the one in row 1 is Office-5G, which the
        // input screen receives.
        assertEquals(3, networks.getAdapter().getCount());
        shadowOf(networks).performItemClick(1);
        SettingWifiInputActivity input = AppTestSupport.startNext(wifi, SettingWifiInputActivity.class);
        assertEquals("Office-5G", ((EditText) input.findViewById(R.id.addCameraUid)).getText().toString());
        // An empty password and the five-character "short" are each refused, each with its own
        // toast.
        String[][] refused = {{"", input.getString(R.string.tips_dev_security_code)}, {"short", input.getString(R.string.WifiInputPwdLength)}};
        for (String[] entry : refused) {
            ((EditText) input.findViewById(R.id.addCameraPwd)).setText(entry[0]);
            input.findViewById(R.id.addDeviceSure).performClick();
            assertEquals(entry[1], ShadowToast.getTextOfLatestToast());
        }
        ((EditText) input.findViewById(R.id.addCameraPwd)).setText("office-pass");
        input.findViewById(R.id.addDeviceSure).performClick();
        // 2.1 s lets the input screen finish after its send, before its result is passed back to
        // the list screen.
        AppTestSupport.idle(2100);
        AppTestSupport.returnResult(input, wifi);
        assertEquals("Office-5G", shadowOf(wifi).getResultIntent().getStringExtra(ConstantUtil.INTENT_WIFI_SSID));

        ListView again = start(SetWiFiActivity.class, p2p).findViewById(R.id.lvTimeZone);
        // A newly opened list marks the chosen network in row 1 and leaves row 0 unmarked.
        assertEquals(View.VISIBLE, again.getAdapter().getView(1, null, again).findViewById(R.id.imgRight).getVisibility());
        assertEquals(View.GONE, again.getAdapter().getView(0, null, again).findViewById(R.id.imgRight).getVisibility());

        SetWiFiActivity pulled = start(SetWiFiActivity.class, p2p);
        // The screen's camera is taken by reflection and stopped, so no reply from the camera can
        // overwrite the one injected below.
        com.tutk.IOTC.Camera silent = ReflectionHelpers.getField(pulled, "camera");
        silent.stop(0); // the list the camera would send is given below
        SuperSwipeRefreshLayout.OnPullRefreshListener pull = ReflectionHelpers.getField(pulled.findViewById(R.id.setWifiSwipeLayout), "listener");
        pull.onRefresh();
        // The reply goes straight to the screen's callback, and the count check below shows that
        // four zero bytes give an empty list.
        pulled.receiveIOCtrlData(silent, 0, 833, new byte[4]); // no networks
        AppTestSupport.idle(100);
        // After a pull-to-refresh, the status text reads as finished and the list holds zero rows.
        assertEquals(pulled.getString(R.string.search_finish_refresh), ((TextView) pulled.findViewById(R.id.text_view)).getText().toString());
        assertEquals(0, ((ListView) pulled.findViewById(R.id.lvTimeZone)).getAdapter().getCount());
    }

    @Test
    public void aCameraOnItsOwnAccessPointIsGivenTheHomeNetworkAndReconnects() throws Exception {
        CameraSetup.start();
        AppTestSupport.saveCamera("Shed", BOXED_UID, "CAMERA_DEFAULT_PASSWORD");
        // The reset runs after the save and both cameras remain, so the list starts with Porch at
        // index 0 and Shed at index 1.
        AppTestSupport.reset();
        AppTestSupport.startCameraList();
        camera = NewMultiViewHanlerActivity.DeviceList.get(1);
        WifiManager phone = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        ScanResult home = new ScanResult();
        home.SSID = "HomeNet";
        home.capabilities = "[WPA2-PSK-CCMP]";
        // The phone's scan returns one WPA2 network, so HomeNet becomes row 0 of the screen opened
        // without the AP-mode extra.
        shadowOf(phone).setScanResults(Arrays.asList(home));

        SetWiFiActivity wifi = start(SetWiFiActivity.class, new Intent());
        shadowOf((ListView) wifi.findViewById(R.id.lvTimeZone)).performItemClick(0);
        ApSettingWifiInputActivity input = AppTestSupport.startNext(wifi, ApSettingWifiInputActivity.class);
        ((EditText) input.findViewById(R.id.addCameraPwd)).setText("home");
        input.findViewById(R.id.addDeviceSure).performClick();
        // "home" has only four characters and is refused for its length before anything is sent.
        assertEquals(input.getString(R.string.WifiInputPwdLength), ShadowToast.getTextOfLatestToast());
        ((EditText) input.findViewById(R.id.addCameraPwd)).setText("home-pass");
        input.findViewById(R.id.addDeviceSure).performClick();

        // Imitates the phone rejoining HomeNet; the input screen finishes only after this
        // broadcast, which the await below depends on.
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID("HomeNet");
        shadowOf(phone).setConnectionInfo(joined);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
        awaitIdling(input::isFinishing);
        AppTestSupport.returnResult(input, wifi);
        // The list screen receives HomeNet as the chosen network.
        assertEquals("HomeNet", shadowOf(wifi).getResultIntent().getStringExtra(ConstantUtil.INTENT_WIFI_SSID));
        AppTestSupport.idle(500);
        // Half a second after the result, the camera that was on its own access point shows
        // statusInt 2.
        assertEquals(2, camera.statusInt);
    }

    @Test
    public void thePhonesHotspotIsGivenToTheCamera() {
        WifiConfiguration hotspot = new WifiConfiguration();
        hotspot.SSID = "PhoneShare";
        hotspot.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiApConfiguration(hotspot);
        Activity share = start(HotShareActivity.class, new Intent());
        assertEquals("PhoneShare", ((EditText) share.findViewById(R.id.edtHotName)).getText().toString());
        ((EditText) share.findViewById(R.id.edtHotPWD)).setText("share-pass");
        share.findViewById(R.id.btn_enter).performClick();
        // Entering a password finishes the screen at once and shows the success toast.
        assertTrue(share.isFinishing());
        assertEquals(share.getString(R.string.tips_set_Hotshare_success), ShadowToast.getTextOfLatestToast());

        Activity settings = start(DeviceSettingActivity.class, new Intent());
        // The device settings screen then shows the hotspot name as the camera's Wi-Fi.
        assertEquals("PhoneShare", ((TextView) settings.findViewById(R.id.txtWiFi)).getText().toString());
    }

    @Test
    public void motionDetectionLevelAndSwitchAreSetAndReadBack() {
        Intent major = new Intent().putExtra("major", true);
        Activity events = start(EventSettingsActivity.class, major);
        // The 2 s wait lets the screen receive the camera's motion settings before the switch and
        // spinner are read.
        AppTestSupport.idle(2000);
        assertTrue(((Switch) events.findViewById(R.id.swMain)).isChecked());
        // Detection starts switched on at sensitivity position 1, and setSelection then sends
        // position 3.
        assertEquals(1, ((Spinner) events.findViewById(R.id.spSens)).getSelectedItemPosition());
        ((Spinner) events.findViewById(R.id.spSens)).setSelection(3);
        AppTestSupport.idle(100);

        // Each check opens a fresh screen, so the values shown come back from the camera rather
        // than from the screen that changed them.
        Activity again = start(EventSettingsActivity.class, major);
        AppTestSupport.idle(2000);
        assertEquals(3, ((Spinner) again.findViewById(R.id.spSens)).getSelectedItemPosition());
        // Both clicks go to the same screen, turning the switch off and then back on.
        again.findViewById(R.id.swMain).performClick();
        AppTestSupport.idle(100);
        Activity off = start(EventSettingsActivity.class, major);
        AppTestSupport.idle(2000);
        assertFalse(((Switch) off.findViewById(R.id.swMain)).isChecked());
        // With detection off, the sensitivity row is hidden.
        assertEquals(View.GONE, off.findViewById(R.id.layoutSens).getVisibility());
        again.findViewById(R.id.swMain).performClick();
        AppTestSupport.idle(100);
        Activity on = start(EventSettingsActivity.class, major);
        AppTestSupport.idle(2000);
        assertTrue(((Switch) on.findViewById(R.id.swMain)).isChecked());
        // Position 3 survives the switch being turned off and on again.
        assertEquals(3, ((Spinner) on.findViewById(R.id.spSens)).getSelectedItemPosition());
    }

    @Test
    public void formattingTheCardEmptiesIt() {
        Activity format = start(FormatSDActivity.class, new Intent());
        format.findViewById(R.id.btnFormat).performClick();
        // Formatting runs only after the dialog's OK is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        AppTestSupport.idle(100);
        assertEquals(format.getString(R.string.tips_format_sdcard_success), ShadowToast.getTextOfLatestToast());
        Activity info = start(DeviceInfoActivity.class, new Intent());
        // After the format the card reads 7580 MB free out of 7580 MB, so nothing is left on it.
        assertEquals("7580 MB/7580 MB", ((TextView) info.findViewById(R.id.txtStorageTotalSize)).getText().toString());
    }

    /** Starts screen for the first camera, with the extras it reads, and lets the camera answer. */
    private <T extends Activity> T start(Class<T> screen, Intent extras) {
        // Copies the caller's extras into a new intent, points it at the screen's class and adds
        // the camera's uuid and uid.
        T activity = Robolectric.buildActivity(screen, new Intent(extras).setClass(RuntimeEnvironment.getApplication(), screen)
                .putExtra("dev_uuid", camera.UUID).putExtra("dev_uid", camera.UID)).setup().get();
        AppTestSupport.idle(100);
        return activity;
    }

    /** Runs the main looper in step with the clock until done holds, for up to 10 s: for timers on other threads. */
    private static void awaitIdling(BooleanSupplier done) throws InterruptedException {
        // 200 passes × 50 ms give the 10 s limit; each pass waits real time and then advances the
        // looper by 50 ms.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            AppTestSupport.idle(50);
        }
        // Fails when the condition still does not hold after the last pass.
        assertTrue(done.getAsBoolean());
    }
}
