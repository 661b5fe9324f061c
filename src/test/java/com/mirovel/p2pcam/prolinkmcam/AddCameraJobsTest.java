/*
 * Robolectric tests of the ways to add a camera, each starting from the camera list with the
 * simulated vendor server and camera set-up service running. The phone starts on the home Wi-Fi,
 * with the new camera's open access point among the scan results. Tests walk the screens by
 * clicking views and starting whichever activity the current screen asked for, through startNext
 * or startWhenAsked. Helpers at the end feed in simulated inputs: a QR preview frame, Wi-Fi joins,
 * an NFC tag. assertAdded ends most flows by checking the database row, the list entry and its
 * connected status. waitFor bridges to background threads by sleeping real time while advancing
 * the looper clock.
 */
package com.mirovel.p2pcam.prolinkmcam;

import static com.mirovel.p2pcam.prolinkmcam.AppTestSupport.CAM2_PWD;
import static com.mirovel.p2pcam.prolinkmcam.AppTestSupport.CAM2_UID;
import static com.mirovel.p2pcam.prolinkmcam.AppTestSupport.CAM_PWD;
import static com.mirovel.p2pcam.prolinkmcam.AppTestSupport.CAM_UID;
import static com.mirovel.p2pcam.prolinkmcam.AppTestSupport.idle;
import static com.mirovel.p2pcam.prolinkmcam.AppTestSupport.returnResult;
import static com.mirovel.p2pcam.prolinkmcam.AppTestSupport.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.util.Pair;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tutk.IOTC.CameraSetup;
import com.tutk.IOTC.SimulatedCamera;
import com.tutk.Kalay.NFC.NFCAddDeviceActivity;
import com.tutk.Kalay.NFC.NFCConnectActivity;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;
import com.tutk.P2PCam264.DELUX.SelectAPActivity;
import com.tutk.P2PCam264.DELUX.WiFiSmartSettingActivity;
import com.tutk.P2PCam264.DeviceInfo;
import com.tutk.zxing.CameraManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import general.DatabaseManager;
import vendorserver.VendorServer;

/** The ways to add a camera, from the camera list's "+" to the camera saved, listed and connected. */
@RunWith(RobolectricTestRunner.class)
public class AddCameraJobsTest {
    /** The simulated camera fresh from the box: on no network yet, its access point up. */
    private static final String NEW_UID = "SIMCAM0000000000003C";
    /**
     * The password the new camera answers with before anyone changes it. The SmartLink,
     * access-point and manual-entry flows add the camera with it.
     */
    private static final String NEW_PWD = "CAMERA_DEFAULT_PASSWORD";
    /**
     * The home network, WPA2-secured in the scan results, whose name and password the set-up flows
     * pass on to the new camera.
     */
    private static final String HOME = "HomeNet";
    private static final String HOME_PWD = "homepass1";

    /**
     * The camera list each flow starts from and returns to. The repeat test replaces it with a
     * list that already holds a camera.
     */
    private NewMultiViewHanlerActivity list;

    /** The phone is at home on Wi-Fi, with the new camera's access point in range, and the camera list is open. */
    @Before
    public void startList() throws IOException {
        VendorServer.start();
        CameraSetup.start();
        AppTestSupport.reset();
        // Two networks are in range: the secured home one and the camera's open access point,
        // whose name accessPoint derives from NEW_UID.
        shadowOf(wifi()).setScanResults(Arrays.asList(network(HOME, "[WPA2-PSK-CCMP][ESS]"), network(accessPoint(NEW_UID), "[ESS]")));
        // The phone is on HOME before any screen opens, so screens that read the current SSID show
        // HOME.
        joinWifi(HOME);
        // The shadow player needs media info for any sound a screen plays; each source gets empty
        // info.
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo());
        list = AppTestSupport.startCameraList();
    }

    @Test
    public void scanningTheQrCodeOfAnOnlineCameraAddsIt() throws Exception {
        AddDeviceQcodeActivity scanner = openScanner();
        scan(scanner, CAM_UID);
        // This screen is started after a background check answers, so the test waits for the
        // request instead of expecting it at once.
        AddDeviceSearchLocalActivity check = startWhenAsked(scanner, AddDeviceSearchLocalActivity.class);
        enterPassword(startWhenAsked(check, AddDeviceInputPwdActivity.class), CAM_PWD);
        assertAdded(CAM_UID, CAM_PWD);
    }

    @Test
    public void aCameraFoundOnTheLanIsAddedAndThenShownAsAdded() throws Exception {
        AddDeviceQcodeActivity scanner = openScanner();
        scanner.findViewById(R.id.searchLocal).performClick();
        LanSerchActivity search = startNext(scanner, LanSerchActivity.class);
        // Before adding, the first LAN result's added mark is hidden. A freshly built search
        // screen shows it once the camera is saved.
        assertEquals(View.INVISIBLE, addedMarkOfFirst(search));
        ((ListView) search.findViewById(R.id.lv)).performItemClick(null, 0, 0);
        enterPassword(startNext(search, AddDeviceInputPwdActivity.class), CAM_PWD);
        assertAdded(CAM_UID, CAM_PWD);
        assertEquals(View.VISIBLE, addedMarkOfFirst(Robolectric.buildActivity(LanSerchActivity.class).setup().get()));
    }

    @Test
    public void aTypedUidAndSecurityCodeAddTheCameraOnceOnly() {
        AddDeviceQcodeActivity scanner = openScanner();
        AddDeviceActivity form = typeUid(scanner, CAM2_UID, CAM2_PWD);
        // The form returns its result to the scanner, and the scanner to the list. That chain is
        // how the typed camera reaches the list.
        returnResult(form, scanner);
        returnResult(scanner, list);
        assertAdded(CAM2_UID, CAM2_PWD);

        // The same UID in lower case is still refused as a duplicate, so the check ignores case.
        // The form stays open and shows the duplicate message.
        AddDeviceActivity again = typeUid(openScanner(), CAM2_UID.toLowerCase(), CAM2_PWD);
        assertFalse(again.isFinishing());
        assertEquals(again.getString(R.string.tips_add_camera_duplicated), ((TextView) again.findViewById(R.id.tvErr)).getText().toString());
    }

    @Test
    public void aWrongPasswordLeadsToTheWrongPasswordScreenWhichLetsTheUserRetry() {
        AddDeviceInputPwdActivity screen = Robolectric.buildActivity(AddDeviceInputPwdActivity.class,
                new Intent().putExtra("intent_uid", CAM_UID)).setup().get();
        type(screen, R.id.addCameraPwd, "wrong1");
        screen.findViewById(R.id.addDeviceSure).performClick();
        // Kept so the late session report below can be sent for the camera this attempt used.
        com.tutk.IOTC.Camera tried = AddDeviceInputPwdActivity.camera;
        // 1 s of looper time lets the camera answer that the password is wrong.
        idle(1000);
        AddDeviceErrorActivity error = startNext(screen, AddDeviceErrorActivity.class);
        assertEquals(screen.getString(R.string.add_device_error_wrongpwd), ((TextView) error.findViewById(R.id.errorMsg)).getText().toString());
        screen.receiveSessionInfo(tried, 3); // the released camera's session ends after it
        idle(100);
        // The late report from the abandoned attempt added nothing to the list.
        assertTrue(NewMultiViewHanlerActivity.DeviceList.isEmpty());
        error.findViewById(R.id.errorSure).performClick();
        // The error screen's button reopens password entry for the same UID, and the right
        // password then adds the camera.
        enterPassword(startNext(error, AddDeviceInputPwdActivity.class), CAM_PWD);
        assertAdded(CAM_UID, CAM_PWD);
    }

    @Test
    public void theWaitForANewCameraIgnoresResultsAfterItsCameraIsReleasedAndTimesOutAfterTheUserComesBack() throws Exception {
        ActivityController<AddCameraWaitConnectActivity> screen = Robolectric.buildActivity(AddCameraWaitConnectActivity.class,
                new Intent().putExtra("intent_uid", CAM_UID)).setup();
        AddCameraWaitConnectActivity waiting = screen.get();
        idle(100);
        waiting.receiveSessionInfo(AddCameraWaitConnectActivity.camera, 8); // the session fails
        waiting.receiveChannelInfo(AddCameraWaitConnectActivity.camera, 0, 8); // and so its channel
        idle(100);
        // A failure reported with session code 8 ends the wait with the fail message followed by
        // "(A8)".
        assertEquals(waiting.getString(R.string.add_device_error_fail) + "(A8)",
                shadowOf(waiting).getNextStartedActivity().getStringExtra("ERRORS"));
        // Cleared so the timeout's request below is not mistaken for this one.
        shadowOf(waiting).clearNextStartedActivities();
        // After leaving and returning to the screen, the countdown is set to its last tick so the
        // timeout fires within waitFor.
        screen.pause().stop().restart().start().resume();
        ReflectionHelpers.setField(waiting, "countdown", 1);
        waitFor(() -> shadowOf(waiting).peekNextStartedActivity() != null);
        // The timeout reports the bare fail message, with no code after it.
        assertEquals(waiting.getString(R.string.add_device_error_fail), shadowOf(waiting).getNextStartedActivity().getStringExtra("ERRORS"));
        screen.pause().stop().destroy();
    }

    @Test
    public void anEmptyUidFieldIsRefused() {
        AddDeviceInputPwdActivity screen = Robolectric.buildActivity(AddDeviceInputPwdActivity.class,
                new Intent().putExtra("intent_uid", "")).setup().get();
        type(screen, R.id.addCameraPwd, CAM_PWD);
        screen.findViewById(R.id.addDeviceSure).performClick();
        // 3 s of looper time gives any connection attempt time to start, so the null camera below
        // shows that none was made.
        idle(3000);
        assertEquals(screen.getString(R.string.tips_dev_uid), ShadowToast.getTextOfLatestToast());
        assertNull(AddDeviceInputPwdActivity.camera);
    }

    @Test
    public void smartLinkGivesTheNewCameraTheHomeWifiThenTheLanSearchFindsItAndItIsAdded() throws Exception {
        AddSelNetworkNewSmartActivity network = openWifiSetup(openScanner());
        AddDeviceSearchActivity search = startNext(network, AddDeviceSearchActivity.class);
        ListView found = search.findViewById(R.id.searchList);
        // The result list fills as cameras answer; the new camera, reached through SmartLink, is
        // expected in the second row.
        waitFor(() -> found.getAdapter().getCount() == 2);
        assertEquals(NEW_UID, ((TextView) found.getAdapter().getView(1, null, found).findViewById(R.id.uid)).getText().toString());
        found.performItemClick(null, 1, 1);
        enterPassword(startNext(search, AddDeviceInputPwdActivity.class), NEW_PWD);
        assertAdded(NEW_UID, NEW_PWD);
        // A later visit to the network screen fills in the home password typed before, so the app
        // remembered it.
        AddSelNetworkNewSmartActivity later = Robolectric.buildActivity(AddSelNetworkNewSmartActivity.class).setup().get();
        assertEquals(HOME_PWD, ((EditText) later.findViewById(R.id.edtSelPwd)).getText().toString());
    }

    @Test
    public void aCameraThatScansTheWifiQrCodeIsAddedWithANewPassword() throws Exception {
        AddCameraOnClickResetActivity reset = Robolectric.buildActivity(AddCameraOnClickResetActivity.class).setup().get();
        reset.findViewById(R.id.stepFirstSure).performClick();
        AddSelNetworkActivity network = startNext(reset, AddSelNetworkActivity.class);
        // The button must be laid out whole, not pushed out of the window.
        assertTrue(onScreen(network.findViewById(R.id.btnSelNetwork)));
        type(network, R.id.edtSelPwd, HOME_PWD);
        network.findViewById(R.id.btnSelNetwork).performClick();
        AddGennerateQcodeActivity qr = startNext(network, AddGennerateQcodeActivity.class);
        assertTrue(onScreen(qr.findViewById(R.id.barcode_image)));
        // The simulated camera is handed the text decoded from the shown QR code, as if its lens
        // had read the screen.
        CameraSetup.scanQrCode(NEW_UID, readQrCode(qr.findViewById(R.id.barcode_image)));
        // The screen learns the camera's UID from a background answer; next is pressed only once
        // that UID is set.
        waitFor(() -> ReflectionHelpers.getField(qr, "uid") != null);
        qr.findViewById(R.id.next).performClick();
        AddCameraWaitConnectActivity waiting = startNext(qr, AddCameraWaitConnectActivity.class);
        // 2.5 s of looper time lets the wait screen reach the camera and ask for the password
        // screen.
        idle(2500);
        // Built from the wait screen's request so the test can drive its lifecycle below.
        ActivityController<AddAlterCameraPwdActivity> screen = Robolectric.buildActivity(AddAlterCameraPwdActivity.class,
                shadowOf(waiting).getNextStartedActivity()).setup();
        AddAlterCameraPwdActivity newPassword = screen.get();
        // Cleared so the check below sees only what the mismatched entry starts.
        shadowOf(newPassword).clearNextStartedActivities();
        type(newPassword, R.id.edtNewPwd, "Porch2024");
        // Passwords that differ only in case count as different: nothing starts, and the mismatch
        // dialog shows.
        type(newPassword, R.id.edtConfirmPwd, "porch2024");
        newPassword.findViewById(R.id.bar_right_btn).performClick();
        idle(1500);
        assertNull(shadowOf(newPassword).peekNextStartedActivity());
        assertEquals(newPassword.getString(R.string.tips_new_passwords_do_not_match),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.doc_hint_tv)).getText().toString());
        // After a trip away and back, matching passwords save the new password, and the camera is
        // listed with it.
        screen.pause().stop().restart().start().resume();
        type(newPassword, R.id.edtNewPwd, "porch2024");
        type(newPassword, R.id.edtConfirmPwd, "porch2024");
        newPassword.findViewById(R.id.bar_right_btn).performClick();
        idle(1500);
        AppTestSupport.backToList(newPassword);
        screen.pause().stop().destroy();
        assertAdded(NEW_UID, "porch2024");
    }

    @Test
    public void aCameraSmartLinkCannotReachIsSetUpThroughItsOwnAccessPoint() throws Exception {
        AddDeviceQcodeActivity scanner = openScanner();
        scan(scanner, NEW_UID);
        AddDeviceSearchLocalActivity check = startWhenAsked(scanner, AddDeviceSearchLocalActivity.class);
        AddSelNetworkNewSmartActivity network = openWifiSetup(startWhenAsked(check, AddDeviceStartActivity.class));
        AddDeviceSearchActivity smartLink = startNext(network, AddDeviceSearchActivity.class);
        ReflectionHelpers.setField(smartLink, "counterTime", 1); // its minute of SmartLink runs out
        // SmartLink's timeout opens the error screen, whose retry leads to set-up through the
        // camera's own access point.
        AddDeviceSmartErrorActivity failed = startWhenAsked(smartLink, AddDeviceSmartErrorActivity.class);
        failed.findViewById(R.id.addDeviceRetry).performClick();
        ApHintActivity hint = startNext(failed, ApHintActivity.class);
        hint.findViewById(R.id.apHintNext).performClick();
        ActivityController<ApConnectCameraActivity> joiningScreen = Robolectric.buildActivity(ApConnectCameraActivity.class,
                shadowOf(hint).getNextStartedActivity()).setup();
        joiningScreen.pause().stop().restart().start().resume(); // the user looks elsewhere and comes back
        ApConnectCameraActivity joining = joiningScreen.get();
        // The app asks the phone to join the camera's access point; joinWifi then reports that
        // join as done.
        waitFor(() -> joiningNow(accessPoint(NEW_UID)));
        joinWifi(accessPoint(NEW_UID));
        ApSmartLinkInputInfoActivity page = startNext(joining, ApSmartLinkInputInfoActivity.class);
        // The SSID field still shows the home network, even though the phone is now on the
        // camera's access point.
        assertEquals(HOME, ((EditText) page.findViewById(R.id.smartLinkSSID)).getText().toString());
        type(page, R.id.smartLinkPwd, HOME_PWD);
        page.findViewById(R.id.smartLinkSure).performClick();
        ApAddDeviceSearchActivity search = startWhenAsked(page, ApAddDeviceSearchActivity.class);
        // Once the details are sent, the app asks the phone to return to the home network.
        assertTrue(joiningNow(HOME));
        joinWifi(HOME);
        enterPassword(startWhenAsked(search, AddDeviceInputPwdActivity.class), NEW_PWD);
        assertAdded(NEW_UID, NEW_PWD);
    }

    // The screens nothing starts whose code adds a camera, started as their code expects.

    @Test
    public void theManualEntryScreenSetsUpANewCameraThroughItsAccessPoint() throws Exception {
        setUpThroughManualEntry("");
    }

    @Test
    public void aHotspotPasswordTypedOnTheManualEntryScreenJoinsTheCamerasHotspot() throws Exception {
        setUpThroughManualEntry("cam12345");
    }

    /**
     * Manual wireless entry: picks the camera's access point from the scan list, types the name
     * and the camera, hotspot and home passwords, then follows the phone to the access point and
     * back home before the results reach the list.
     */
    private void setUpThroughManualEntry(String hotspotPassword) throws Exception {
        AddDeviceQcodeActivity scanner = openScanner();
        scanner.findViewById(R.id.addInputHanlerLayout).performClick();
        AddDeviceActivity form = startNext(scanner, AddDeviceActivity.class);
        form.findViewById(R.id.btnWireless).performClick();
        form.findViewById(R.id.edtAPSSID).performClick();
        SelectAPActivity accessPoints = startNext(form, SelectAPActivity.class);
        ListView found = accessPoints.findViewById(R.id.lstNickname);
        // The list is searched by SSID, and the matching row is clicked to choose the camera's
        // access point for the form.
        for (int i = 0; i < found.getCount(); i++) {
            if (((ScanResult) found.getItemAtPosition(i)).SSID.equals(accessPoint(NEW_UID))) found.performItemClick(null, i, i);
        }
        returnResult(accessPoints, form);
        type(form, R.id.edtNickName, "Garden");
        type(form, R.id.edtUIDPWD, NEW_PWD);
        type(form, R.id.edtAPPWD, hotspotPassword);
        type(form, R.id.edtWifiPWD, HOME_PWD);
        form.findViewById(R.id.addDeviceSure).performClick();
        // The app joins the camera's access point first; each join is reported as done before the
        // next one is awaited.
        waitFor(() -> joiningNow(accessPoint(NEW_UID)));
        joinWifi(accessPoint(NEW_UID));
        // After the camera has the home Wi-Fi, the app sends the phone back to HOME.
        waitFor(() -> joiningNow(HOME));
        joinWifi(HOME);
        returnResult(form, scanner);
        returnResult(scanner, list);
        assertAdded(NEW_UID, NEW_PWD);
    }

    @Test
    public void theNfcTagOfACameraOnTheNetworkAddsIt() throws Exception {
        // NFC hardware, the system feature and an enabled adapter are all faked, so the NFC
        // screens treat the phone as NFC-capable.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        NFCAddDeviceActivity form = Robolectric.buildActivity(NFCAddDeviceActivity.class).setup().get();
        type(form, R.id.edtSecurityCode, CAM_PWD);
        type(form, R.id.edtNickName, "Porch");
        form.findViewById(R.id.btnConnect).performClick();
        ActivityController<NFCConnectActivity> connect = Robolectric.buildActivity(NFCConnectActivity.class,
                shadowOf(form).getNextStartedActivity()).setup();
        // The tag arrives as a new intent to the running connect screen, as Android delivers a
        // discovered tag.
        connect.newIntent(nfcTag(CAM_UID));
        waitFor(() -> ReflectionHelpers.getField(connect.get(), "camera") != null);
        // Waiting first for the screen's camera makes sure the failure report goes to the camera
        // it actually created.
        connect.get().receiveSessionInfo(ReflectionHelpers.getField(connect.get(), "camera"), 8); // a connect failure
        assertFalse(connect.get().isFinishing());
        // The screen finishes later despite the failure, and its result still adds the camera.
        waitFor(() -> connect.get().isFinishing());
        returnResult(connect.get(), form);
        // The list gets the form's result as if it had started the form with
        // REQUEST_CODE_CAMERA_ADD.
        shadowOf(list).callOnActivityResult(NewMultiViewHanlerActivity.REQUEST_CODE_CAMERA_ADD,
                shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertAdded(CAM_UID, CAM_PWD);
    }

    @Test
    public void theWifiCheckScreenGivesANewCameraTheHomeWifiThroughItsAccessPoint() {
        AddDeviceCheckActivity check = Robolectric.buildActivity(AddDeviceCheckActivity.class, new Intent()
                .putExtra("name", "Garden").putExtra("uid", NEW_UID).putExtra("pwd", NEW_PWD).putExtra("ssid", HOME)
                .putExtra("wifi_pwd", HOME_PWD).putExtra("ap", accessPoint(NEW_UID)).putExtra("ap_pwd", "")).setup().get();
        // Opening the screen asks at once to join the access point named in the ap extra.
        assertTrue(joiningNow(accessPoint(NEW_UID)));
        joinWifi(accessPoint(NEW_UID));
        // 6 s of looper time lets the home Wi-Fi reach the camera before the phone is sent home.
        idle(6000);
        assertTrue(joiningNow(HOME));
        joinWifi(HOME);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSingle).performClick();
        assertEquals(AddDeviceActivity.RESP_CODE_RECONNECT, shadowOf(check).getResultCode());
        // The new camera now answers the LAN search, so it reached the home network.
        assertTrue(Arrays.stream(com.tutk.IOTC.Camera.SearchLAN()).anyMatch(found -> NEW_UID.equals(new String(found.UID))));
    }

    @Test
    public void addingAListedCameraAgainSavesItsNewPasswordAndReconnectsIt() {
        // The camera is listed with an old password; confirming the repeat screen replaces it with
        // view_pwd.
        AppTestSupport.saveCamera("Porch", CAM_UID, "old123");
        list = AppTestSupport.startCameraList();
        AddDeviceRepeatActivity repeat = Robolectric.buildActivity(AddDeviceRepeatActivity.class, new Intent()
                .putExtra("dev_uid", CAM_UID).putExtra("dev_nickname", "Porch").putExtra("view_pwd", CAM_PWD)).setup().get();
        repeat.findViewById(R.id.errorSure).performClick();
        AppTestSupport.backToList(repeat);
        assertAdded(CAM_UID, CAM_PWD);
    }

    @Test
    public void theGuideScreensLeadIntoTheAddFlows() {
        AddChooseStepActivity choose = Robolectric.buildActivity(AddChooseStepActivity.class).setup().get();
        choose.findViewById(R.id.btnScanQcode).performClick();
        AddDeviceStartActivity start = startNext(choose, AddDeviceStartActivity.class);
        start.findViewById(R.id.stepFirstSure).performClick();
        startNext(start, AddCameraOnClickResetActivity.class);

        AddBindDiagnosisActivity diagnosis = Robolectric.buildActivity(AddBindDiagnosisActivity.class).setup().get();
        diagnosis.findViewById(R.id.diagnosis_not_above).performClick();
        startNext(diagnosis, AddDiagnosisWifiFourActivity.class);
        diagnosis.findViewById(R.id.diagnosis_error_wifi).performClick();
        AddDiagnosisWifiFirstActivity first = startNext(diagnosis, AddDiagnosisWifiFirstActivity.class);
        first.findViewById(R.id.btn_next).performClick();
        Activity step = startNext(first, AddDiagnosisWifiSecondActivity.class);
        step.findViewById(R.id.btn_next).performClick();
        step = startNext(step, AddDiagnosisWifiThirdActivity.class);
        step.findViewById(R.id.btn_next).performClick();
        // The third diagnosis step leads back to the start guide, with its older-version entry
        // shown.
        assertEquals(View.VISIBLE, startNext(step, AddDeviceStartActivity.class).findViewById(R.id.btOldVersionEnter).getVisibility());

        first.findViewById(R.id.btn_reconnect).performClick();
        SmartLinkInputInfoActivity wifi = startNext(first, SmartLinkInputInfoActivity.class);
        assertEquals(HOME, ((EditText) wifi.findViewById(R.id.smartLinkSSID)).getText().toString());
        type(wifi, R.id.smartLinkPwd, HOME_PWD);
        wifi.findViewById(R.id.smartLinkSure).performClick();
        Intent qrCode = startNext(wifi, AddGennerateQcodeActivity.class).getIntent();
        assertEquals(HOME_PWD, qrCode.getStringExtra("intent_wifi_pwd"));
        // The QR text is the SSID, the password and a trailing 3, one per line.
        assertEquals(HOME + "\n" + HOME_PWD + "\n3", qrCode.getStringExtra("qcodeContent"));

        AddDeviceQcodeStartActivity qcodeStart = Robolectric.buildActivity(AddDeviceQcodeStartActivity.class,
                new Intent().putExtra("intent_uid", NEW_UID)).setup().get();
        qcodeStart.findViewById(R.id.stepFirstSure).performClick();
        assertEquals(NEW_UID, startNext(qcodeStart, AddSelNetworkNewSmartActivity.class).getIntent().getStringExtra("intent_uid"));
    }

    @Test
    public void theSearchScreensFindTheCameraOrTheNetworks() throws Exception {
        AddDeviceSearchLocalNewLibActivity check = Robolectric.buildActivity(AddDeviceSearchLocalNewLibActivity.class,
                new Intent().putExtra("SCAN_RESULT", CAM_UID).putExtra("intent_add_style", false)).setup().get();
        startWhenAsked(check, AddDeviceInputPwdActivity.class);

        AddConnectionWifiActivity joined = Robolectric.buildActivity(AddConnectionWifiActivity.class).setup().get();
        // The found cameras are shown in a popup window rather than in the activity's own layout.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        ListView found = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.searchLocalCamera);
        found.performItemClick(null, 0, 0);
        assertEquals(CAM_UID, startNext(joined, AddDeviceInputPwdActivity.class).getIntent().getStringExtra("intent_uid"));

        ListView networks = Robolectric.buildActivity(AddCameraWifiListActivity.class).setup().get().findViewById(R.id.lv);
        // The network list shows the two networks scanned in startList.
        assertEquals(2, networks.getCount());

        ActivityController<WiFiSmartSettingActivity> smartLinkScreen = Robolectric.buildActivity(WiFiSmartSettingActivity.class).setup();
        WiFiSmartSettingActivity smartLink = smartLinkScreen.get();
        type(smartLink, R.id.edtWifiPWD, HOME_PWD);
        smartLink.findViewById(R.id.btn_refresh).performClick();
        // Refresh starts SmartLink with the typed home password; the new camera then answers the
        // LAN search.
        waitFor(() -> Arrays.stream(com.tutk.IOTC.Camera.SearchLAN()).anyMatch(camera -> NEW_UID.equals(new String(camera.UID))));
        smartLinkScreen.pause().stop().destroy(); // its broadcast and progress thread end with it
    }

    private AddDeviceQcodeActivity openScanner() {
        list.findViewById(R.id.addDevice).performClick();
        return startNext(list, AddDeviceQcodeActivity.class);
    }

    /** The scanner's preview shows a QR code of text: the phone's back camera opens and its next frame (NV21) holds the code. */
    private static void scan(AddDeviceQcodeActivity scanner, String text) throws Exception {
        // Camera permission and one back-facing camera at 90 degrees let the scanner's camera
        // manager open a camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        SurfaceView preview = scanner.findViewById(R.id.preview_view);
        // Firing the preview surface's callbacks by hand is what opens the camera for the scanner.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // The camera opened by the scanner, whose preview size sets the frame's layout.
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is square, two thirds of the preview height on a side. For example, a 640×480
        // preview gives 320×320.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height * 2 / 3, size.height * 2 / 3);
        // An NV21 frame holds width×height luminance bytes, then half as many chroma bytes. For
        // example, 640×480 gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 200);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Only the luminance plane is drawn: 20 for dark modules and 230 for light ones.
                // The code is placed height/6 down and width/4 across, for example 80 and 160 on
                // 640×480, so it fits inside the frame.
                frame[(y + size.height / 6) * size.width + x + size.width / 4] = (byte) (code.get(x, y) ? 20 : 230);
            }
        }
        // Hands the frame to the preview callback the scanner registered, where it is decoded.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** SmartLink set-up's first steps from the scan screen's "next" (or the camera check): the reset guide, then the home Wi-Fi and its password. */
    private static AddSelNetworkNewSmartActivity openWifiSetup(Activity from) {
        // From the scanner, next first opens the start guide; a screen that already shows the
        // guide step is used as it is.
        if (from instanceof AddDeviceQcodeActivity) {
            from.findViewById(R.id.tvNext).performClick();
            from = startNext(from, AddDeviceStartActivity.class);
        }
        from.findViewById(R.id.stepFirstSure).performClick();
        AddSelNetworkNewSmartActivity network = startNext(from, AddSelNetworkNewSmartActivity.class);
        // The network screen shows the phone's current SSID, HOME since startList.
        assertEquals(HOME, ((TextView) network.findViewById(R.id.tvSelSsid)).getText().toString());
        type(network, R.id.edtSelPwd, HOME_PWD);
        network.findViewById(R.id.btnSelNetwork).performClick();
        return network;
    }

    /** Whether the laid-out window shows the view whole: not pushed below the title bar or the window's edge. */
    private static boolean onScreen(View view) {
        Rect shown = new Rect();
        // getGlobalVisibleRect is false when nothing of the view shows, and equal sizes mean no
        // edge is clipped.
        return view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth() && shown.height() == view.getHeight();
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private static AddDeviceActivity typeUid(AddDeviceQcodeActivity scanner, String uid, String securityCode) {
        scanner.findViewById(R.id.addInputHanlerLayout).performClick();
        AddDeviceActivity form = startNext(scanner, AddDeviceActivity.class);
        type(form, R.id.edtNickName, "Garden");
        type(form, R.id.edtUID, uid);
        type(form, R.id.edtSecurityCode, securityCode);
        form.findViewById(R.id.addDeviceSure).performClick();
        return form;
    }

    /** Types the camera's password and confirms; the camera answers, and the screen hands the camera to the list. */
    private static void enterPassword(AddDeviceInputPwdActivity screen, String password) {
        type(screen, R.id.addCameraPwd, password);
        screen.findViewById(R.id.addDeviceSure).performClick();
        // 3 s of looper time lets the camera answer before the screen's result goes back to the
        // list.
        idle(3000);
        AppTestSupport.backToList(screen);
    }

    /** The camera is saved once, listed under its saved row, and connected once the list has reconnected it. */
    private static void assertAdded(String uid, String password) {
        // Idling first lets the list reconnect the camera before its status is read.
        idle(3000);
        DatabaseManager db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
        db.open();
        long id = -1;
        try (Cursor rows = db.queryAllDevices()) {
            while (rows.moveToNext()) {
                // A second row with the same UID fails the test, because id is no longer -1 when
                // that row is reached.
                if (uid.equals(rows.getString(rows.getColumnIndex(DatabaseManager.DEV_UID)))) {
                    assertEquals(-1, id);
                    // Column 0 is read as the row id and matched against the list entry's DBID
                    // below.
                    id = rows.getLong(0);
                    assertEquals(password, rows.getString(rows.getColumnIndex(DatabaseManager.VIEW_PWD)));
                }
            }
        } finally {
            db.close();
        }
        // get throws if no listed camera has the UID, so an unlisted camera fails here.
        DeviceInfo listed = NewMultiViewHanlerActivity.DeviceList.stream().filter(d -> d.UID.equals(uid)).findFirst().get();
        assertEquals(id, listed.DBID);
        assertEquals(2, listed.statusInt);
    }

    private static int addedMarkOfFirst(LanSerchActivity search) throws InterruptedException {
        ListView found = search.findViewById(R.id.lv);
        // The search fills its adapter later, so the test waits for it before reading row 0.
        waitFor(() -> found.getAdapter() != null);
        return found.getAdapter().getView(0, null, found).findViewById(R.id.searchAddReady).getVisibility();
    }

    /** What a camera reads from the QR code on the screen (drawn without a quiet zone). */
    private static String readQrCode(ImageView shown) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        // PURE_BARCODE lets the reader decode an image that holds only the code, with no quiet
        // zone around it.
        return new QRCodeReader().decode(image, Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
    }

    /** Waits (10 s of the host's time, 25 s of the phone's) for what other threads and timers bring. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Stops as soon as the condition holds. If all 500 rounds pass without it, the assertion
        // below fails the test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // The real sleep lets other threads run, and idle(50) moves the looper clock on so the
            // app's timers fire.
            Thread.sleep(20);
            idle(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private static <T extends Activity> T startWhenAsked(Activity from, Class<T> screen) throws InterruptedException {
        waitFor(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            // Only an intent for the wanted screen ends the wait; an intent with no component or
            // for another screen keeps it waiting.
            return next != null && next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName());
        });
        return startNext(from, screen);
    }

    private static WifiManager wifi() {
        return RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
    }

    private static String accessPoint(String uid) {
        // The camera's access point is SmartCam_ plus the UID's last six characters. For example,
        // SIMCAM0000000000003C gives SmartCam_00003C.
        return "SmartCam_" + uid.substring(uid.length() - 6);
    }

    private static ScanResult network(String ssid, String capabilities) {
        ScanResult network = new ScanResult();
        network.SSID = ssid;
        // The BSSID's last byte is the SSID's length, for example 07 for HomeNet, so two names of
        // equal length share a BSSID.
        network.BSSID = String.format("02:00:00:00:00:%02x", ssid.length());
        network.capabilities = capabilities;
        return network;
    }

    /** Whether the app last asked the phone to join that network. */
    private static boolean joiningNow(String ssid) {
        Pair<Integer, Boolean> last = shadowOf(wifi()).getLastEnabledNetwork();
        // Configured SSIDs are stored inside double quotes, so the name is quoted before
        // comparing. The result is false when no network has been enabled.
        return last != null && ("\"" + ssid + "\"").equals(shadowOf(wifi()).getWifiConfiguration(last.first).SSID);
    }

    /** The phone is joined to that Wi-Fi network, with this machine's address, as the system reports it. */
    private static void joinWifi(String ssid) {
        // Tells the simulated camera side which network the phone is on.
        SimulatedCamera.phoneJoined(ssid);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(network(ssid, "").BSSID);
        shadowOf(info).setNetworkId(1);
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(wifi()).setConnectionInfo(info);
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ShadowConnectivityManager connectivity = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
        connectivity.setActiveNetworkInfo(connected);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, connected);
        // Mobile data is reported as disconnected, so Wi-Fi is the only connection the screens
        // see.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        // Both broadcasts are sent so receivers of either action see the join; idle(0) then
        // delivers them.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, connected));
        idle(0);
    }

    /** What Android hands the screen when the camera's NFC tag is held to the phone: text records, the second with the UID. */
    private static Intent nfcTag(String uid) {
        // The header is 13 bytes (1 + 2 + 4 + 1 + 1 + 4) before the UID's bytes, with ints in
        // little-endian order.
        ByteBuffer record = ByteBuffer.allocate(13 + uid.length()).order(ByteOrder.LITTLE_ENDIAN);
        record.put((byte) 2).put("en".getBytes()).putInt(0x82451282).put((byte) 1).put((byte) 2).putInt(uid.length()).put(uid.getBytes());
        // The first record holds only the 13-byte header; the second holds the whole buffer,
        // header and UID.
        NdefRecord info = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], Arrays.copyOf(record.array(), 13));
        Bundle ndef = new Bundle();
        ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, new NdefMessage(info, new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], record.array())));
        ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 512);
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
        ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        // A mock tag whose single technology is NDEF, with extras carrying the message and a
        // 512-byte, read-write, type 2 layout.
        Tag tag = Tag.createMockTag(new byte[] {1, 2, 3, 4}, new int[] {TagTechnology.NDEF}, new Bundle[] {ndef}, 0);
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("text/plain").putExtra(NfcAdapter.EXTRA_TAG, tag);
    }
}
