/*
 * Drives the app screen by screen under Robolectric: from a camera list row's settings icon
 * through quick controls, the settings overview and its sub-screens, then reopens screens to check
 * what the simulated camera and the device database report back. Each step clicks a view, takes
 * the activity that click started through AppTestSupport.startNext, and runs queued work with
 * AppTestSupport.idle. Results travel back up the chain with AppTestSupport.returnResult. The list
 * and the most recent quick controls screen are kept in fields because backToList and the removal
 * tests pass results through them in that order.
 */
package com.mirovel.p2pcam.prolinkmcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dropbox.core.android.AuthActivity;
import com.mirovel.util.PrefUtil;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.SimulatedCamera;
import com.tutk.Kalay.settings.SecurityPasswordActivity;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;
import com.tutk.P2PCam264.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import general.DatabaseManager;
import vendorserver.VendorServer;

/**
 * From the camera list's settings icon through the settings screens, and what the simulated camera then
 * reports when they are opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private static final String UID = AppTestSupport.CAM_UID;

    private NewMultiViewHanlerActivity list;
    /**
     * Reassigned by every more(row) call, so it always holds the quick controls screen opened
     * last.
     */
    private DeviceMoreActivity more;

    @Before
    public void startTheList() {
        // State left by earlier tests is cleared first; both cameras are saved before the list
        // starts, so the list has them when it loads.
        AppTestSupport.reset();
        AppTestSupport.saveCamera("Porch", UID, AppTestSupport.CAM_PWD);
        AppTestSupport.saveCamera("Garden", AppTestSupport.CAM2_UID, AppTestSupport.CAM2_PWD);
        list = AppTestSupport.startCameraList();
    }

    @Test
    public void quickControlsShowTheCameraAndWhatIsToggledStays() {
        // This UID belongs to no saved camera, so the quick controls screen is expected to finish
        // itself during setup.
        Intent gone = new Intent().putExtra("dev_uid", "SIMCAM0000000000009Z").putExtra("dev_uuid", "removed");
        assertTrue(Robolectric.buildActivity(DeviceMoreActivity.class, gone).setup().get().isFinishing());
        // The values the simulated camera starts with: reverse off, while the status light, IR
        // light and detection are on.
        DeviceMoreActivity first = more();
        assertFalse(toggle(first, R.id.moreReverseToggle).isChecked());
        assertTrue(toggle(first, R.id.moreStatusLight).isChecked());
        assertTrue(toggle(first, R.id.moreIRLight).isChecked());
        assertTrue(toggle(first, R.id.moreDetector).isChecked());
        // Each toggle gets 1.5 s of queued work before the next one is clicked, so the commands go
        // out one at a time.
        for (int id : new int[] {R.id.moreReverseToggle, R.id.moreStatusLight, R.id.moreIRLight}) {
            toggle(first, id).performClick();
            AppTestSupport.idle(1500);
        }
        // The detector toggle is marked as pressed before the click, matching the state a real
        // touch leaves.
        toggle(first, R.id.moreDetector).setPressed(true);
        toggle(first, R.id.moreDetector).performClick();
        AppTestSupport.idle(100);

        // A new quick controls screen reads its state again, so these checks show what the camera
        // kept rather than what the old screen displayed.
        DeviceMoreActivity again = more();
        assertTrue(toggle(again, R.id.moreReverseToggle).isChecked());
        assertEquals(again.getString(R.string.more_reserver_reverse), text(again, R.id.moreReverseStatus));
        assertFalse(toggle(again, R.id.moreStatusLight).isChecked());
        assertEquals(again.getString(R.string.deviceMoreClose), text(again, R.id.moreIrStatus));
        // The detector state is read from the drawable resource that the status view's background
        // was created from.
        assertEquals(R.drawable.more_detect_off,
                shadowOf(again.findViewById(R.id.moreDetectorStatus).getBackground()).getCreatedFromResId());
    }

    @Test
    public void aNameTheServerTakesShowsInTheListAfterItReconnectsAndLaterRegistrationsKeepIt() throws Exception {
        // The settings screen's alarm registration needs the push server, and the rename is
        // refused for a camera the server does not know, as the await below ensures.
        VendorServer.start();
        DeviceSettingActivity settings = settings();
        AppTestSupport.await(() -> AppTestSupport.pushServerHas(UID));
        SettingAlterNameActivity name = open(settings, R.id.settingNameRelative, SettingAlterNameActivity.class);
        type(name, R.id.alterNameEdt, "Garage");
        name.findViewById(R.id.alterNameSure).performClick();
        // The rename changes the shared DeviceInfo entry of the list, so the test waits on that
        // entry instead of on any screen.
        AppTestSupport.await(() -> "Garage".equals(NewMultiViewHanlerActivity.DeviceList.get(0).NickName));
        AppTestSupport.idle(1000);
        // The listener is added after the rename and before going back, so it records only the
        // session reports of the reconnect.
        List<Integer> sessions = sessions();
        backToList(name, settings);
        AppTestSupport.idle(1000);
        assertEquals(Arrays.asList(1, 2), sessions);
        ListView rows = list.findViewById(R.id.mainDeviceList);
        assertEquals("Garage", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.left_text)).getText().toString());

        // Deletes the server's registration, so the next await passes only once quick controls
        // registers the camera again, and the name it sends must be the stored Garage.
        AppTestSupport.pushServer("delIpc", "appTokenId=" + PrefUtil.getString(list, "aliyun_device_id", "") + "&ipcDeviceId=" + UID);
        more(); // registers the camera for alarms again, with its name
        AppTestSupport.await(() -> AppTestSupport.pushServerHas(UID));
        assertEquals("Garage", AppTestSupport.pushServerName(UID));
    }

    @Test
    public void aNewPasswordIsSavedAndTheListReconnectsWithIt() {
        DeviceSettingActivity settings = settings();
        SecurityPasswordActivity password = open(settings, R.id.layoutPwd, SecurityPasswordActivity.class);
        type(password, R.id.edtOldPwd, AppTestSupport.CAM_PWD);
        // The new password is typed twice, into the new and confirm fields, and bar_right_btn
        // submits the change.
        type(password, R.id.edtNewPwd, "door2024");
        type(password, R.id.edtConfirmPwd, "door2024");
        password.findViewById(R.id.bar_right_btn).performClick();
        AppTestSupport.idle(1500);
        backToList(password, settings);
        // Three seconds of queued work give the list time to reconnect with the new password
        // before statusInt is read.
        AppTestSupport.idle(3000);
        DeviceInfo camera = NewMultiViewHanlerActivity.DeviceList.get(0);
        assertEquals("door2024", camera.View_Password);
        assertEquals(2, camera.statusInt);
        // The password must also be in the devices table; the singleton is closed in finally, so a
        // failed assertion does not leave it open.
        DatabaseManager db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
        db.open();
        try (Cursor devices = db.queryAllDevices()) {
            devices.moveToFirst();
            assertEquals("door2024", devices.getString(devices.getColumnIndexOrThrow(DatabaseManager.VIEW_PWD)));
        } finally {
            db.close();
        }
    }

    @Test
    public void recordingModeAndAlarmDaysAreSetAndReadBack() {
        DeviceSettingActivity settings = settings();
        SettingRecordModelActivity record = open(settings, R.id.layoutRecording, SettingRecordModelActivity.class);
        // The first camera has a card, so the no-card help stays hidden.
        assertEquals(View.GONE, record.findViewById(R.id.settingNosdcardLayout).getVisibility());
        assertEquals("08:00", text(record, R.id.modeStartTime));
        record.findViewById(R.id.modeEndTimeLayout).performClick();
        // The end time is set through the picker that the click opened: updateTime, then the
        // positive button.
        TimePickerDialog endTime = (TimePickerDialog) ShadowDialog.getLatestDialog();
        endTime.updateTime(21, 5);
        endTime.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("21:05", text(record, R.id.modeEndTime));
        SettingWeekActivity week = open(record, R.id.recordWeekRepeat, SettingWeekActivity.class);
        // Rows 0 and 5 are toggled against the camera's current day set; the expected display
        // afterwards runs Tuesday through Saturday.
        pick(week, R.id.intervalLvw, 0);
        pick(week, R.id.intervalLvw, 5);
        week.findViewById(R.id.confirmLayout).performClick();
        AppTestSupport.returnResult(week, record);
        // Built in the display's own form, with each day name preceded by a space, so the text
        // starts with a space.
        String days = "";
        for (int day : new int[] {R.string.tuesday1, R.string.wednesday1, R.string.thursday1, R.string.friday1, R.string.saturday1}) {
            days += " " + record.getString(day);
        }
        assertEquals(days, text(record, R.id.recordWeekDisplay));
        // Row 0 of the record screen's own list is picked; the overview then joins the full-time
        // and alert-time labels with a plus sign.
        pick(record, R.id.intervalLvw, 0);
        record.findViewById(R.id.confirmLayout).performClick();
        AppTestSupport.idle(3500);
        AppTestSupport.returnResult(record, settings);
        String both = record.getString(R.string.record_fulltime) + "+" + record.getString(R.string.record_alertime);
        assertEquals(both, text(settings, R.id.spRecordingCurrent));

        // A freshly opened settings screen reads the plan again, so the days and end time must
        // have been stored by the camera.
        DeviceSettingActivity again = settings();
        assertEquals(both, text(again, R.id.spRecordingCurrent));
        SettingRecordModelActivity reopened = open(again, R.id.layoutRecording, SettingRecordModelActivity.class);
        assertEquals(days, text(reopened, R.id.recordWeekDisplay));
        assertEquals("21:05", text(reopened, R.id.modeEndTime));
    }

    @Test
    public void aRecordingPlanWithoutTimesOpensWithTheTimesEmpty() {
        DeviceSettingActivity settings = settings();
        // A raw IO control is sent to the camera before the record screen opens; the screen is
        // then expected to show both times empty.
        NewMultiViewHanlerActivity.CameraList.get(0).sendIOCtrl(0, 38410, new byte[68]);
        SettingRecordModelActivity record = open(settings, R.id.layoutRecording, SettingRecordModelActivity.class);
        assertEquals("", text(record, R.id.modeStartTime));
        assertEquals("", text(record, R.id.modeEndTime));
    }

    @Test
    public void withoutACardTheStorageAsksForACheckAndTheRecordingScreenPointsToHelp() {
        // Row 1 is the second camera, which this test expects to report no card; the storage row
        // then asks for a check.
        DeviceSettingActivity settings = open(more(1), R.id.moreSettingLinear, DeviceSettingActivity.class);
        assertEquals(settings.getString(R.string.setting_sd_check), text(settings, R.id.tvNasStatus));
        SettingRecordModelActivity record = open(settings, R.id.layoutRecording, SettingRecordModelActivity.class);
        assertEquals(View.VISIBLE, record.findViewById(R.id.settingNosdcardLayout).getVisibility());
        record.findViewById(R.id.settingRecordNosdcard2).performClick();
        // startNext fails unless the help link started FqaActivity.
        AppTestSupport.startNext(record, FqaActivity.class);
    }

    @Test
    public void motionSensitivityIsSetAndTheOverviewShowsIt() {
        DeviceSettingActivity settings = settings();
        assertEquals(settings.getString(R.string.sen_high), text(settings, R.id.intervalCurrent));
        SettingAlertIntervalActivity sensitivity = open(settings, R.id.layoutNotiInterval, SettingAlertIntervalActivity.class);
        // The radio ids are used as they stand: the one already checked goes with the high label,
        // and the one clicked next gives the low label.
        assertTrue(((RadioButton) sensitivity.findViewById(R.id.radio_one50Id)).isChecked());
        sensitivity.findViewById(R.id.radio_one0Id).performClick();
        sensitivity.findViewById(R.id.confirmLayout).performClick();
        AppTestSupport.idle(3500);
        AppTestSupport.returnResult(sensitivity, settings);
        assertEquals(settings.getString(R.string.sen_low), text(settings, R.id.intervalCurrent));
        // The last check uses a new settings screen, so the low setting must have been kept by the
        // camera, not only shown.
        assertEquals(settings.getString(R.string.sen_low), text(settings(), R.id.intervalCurrent));
    }

    @Test
    public void powerFrequencyIsSetAndTheCameraReportsIt() {
        DeviceSettingActivity settings = settings();
        assertEquals(settings.getString(R.string.setting_50hz), text(settings, R.id.txtPowerFrequacy));
        SettingFrequacyActivity frequency = open(settings, R.id.layoutPowerFrequacy, SettingFrequacyActivity.class);
        // Row 1 of the frequency list is expected to give the 60 Hz label.
        pick(frequency, R.id.intervalLvw, 1);
        frequency.findViewById(R.id.confirmLayout).performClick();
        AppTestSupport.idle(1500);
        AppTestSupport.returnResult(frequency, settings);
        String sixty = settings.getString(R.string.setting_60hz);
        assertEquals(sixty, text(settings, R.id.txtPowerFrequacy));

        DeviceSettingActivity again = settings();
        assertEquals(sixty, text(again, R.id.txtPowerFrequacy));
        SettingFrequacyActivity unchanged = open(again, R.id.layoutPowerFrequacy, SettingFrequacyActivity.class);
        // Confirming again without picking anything must keep 60 Hz, both on the returning
        // overview and on a new one.
        unchanged.findViewById(R.id.confirmLayout).performClick();
        AppTestSupport.idle(1500);
        AppTestSupport.returnResult(unchanged, again);
        assertEquals(sixty, text(again, R.id.txtPowerFrequacy));
        assertEquals(sixty, text(settings(), R.id.txtPowerFrequacy));
    }

    @Test
    public void theTimeZoneChosenIsWhatTheOverviewThenShows() {
        DeviceSettingActivity settings = settings();
        assertEquals("GMT+01:00", text(settings, R.id.txtTimeZone));
        Activity zones = open(settings, R.id.layoutTimeZone, com.tutk.Kalay.settings.TimeZoneActivity.class);
        // Row 27 of the zone list is expected to be the GMT+08:00 entry.
        pick(zones, R.id.lvTimeZone, 27);
        AppTestSupport.idle(100);
        AppTestSupport.returnResult(zones, settings);
        assertEquals("GMT+08:00", text(settings, R.id.txtTimeZone));
        assertEquals("GMT+08:00", text(settings(), R.id.txtTimeZone));
    }

    @Test
    public void aNasTheCameraFindsBecomesItsStorage() {
        DeviceSettingActivity settings = settings();
        assertEquals(settings.getString(R.string.setting_sd_path1), text(settings, R.id.tvNasStatus));
        // The storage screen is built from the intent that the settings screen started, and then
        // given 600 ms to load.
        SettingSelStoragePathActivity storage = storage(settings);
        storage.findViewById(R.id.rlSetNasLayout).performClick();
        SetNasSearchLocalActivity search = open(storage, R.id.btnSetNasSearch, SetNasSearchLocalActivity.class);
        // 600 ms lets the local search list its results before row 0 is picked, which opens the
        // account dialog.
        AppTestSupport.idle(600);
        pick(search, R.id.lv, 0);
        Dialog account = ShadowDialog.getLatestDialog();
        type(account, R.id.dialogNasFolder, "porch");
        type(account, R.id.dialogNasAccount, "cam");
        type(account, R.id.dialogNasPwd, "nas2024");
        AppTestSupport.confirmDialog();
        AppTestSupport.returnResult(search, storage);
        // The IP comes from the NAS the search found; the folder and account come from the dialog.
        assertEquals("192.168.1.20", text(storage, R.id.tvNasSetIp));
        saveStorage(storage, settings);
        assertEquals(settings.getString(R.string.setting_nas_path1), text(settings, R.id.tvNasStatus));

        // The storage screen of a new settings screen shows name, folder and account again, so the
        // camera kept them.
        SettingSelStoragePathActivity reopened = storage(settings());
        assertEquals("NAS-LIVINGROOM", text(reopened, R.id.tvNasSetName));
        assertEquals("porch", text(reopened, R.id.tvNasSetFolder));
        assertEquals("cam", text(reopened, R.id.tvNasSetAccount));
    }

    @Test
    public void dropboxSignInStartsAndAnAccountOutOfReachShowsUnbound() throws Exception {
        DeviceSettingActivity settings = settings();
        // Built through a controller so that pause and resume can be driven by the test; the
        // sign-in result is delivered on resume.
        ActivityController<SettingSelStoragePathActivity> controller = Robolectric.buildActivity(
                SettingSelStoragePathActivity.class, storageIntent(settings)).setup();
        SettingSelStoragePathActivity storage = controller.get();
        AppTestSupport.idle(600);
        storage.findViewById(R.id.rlSetFtpLayout).performClick();
        storage.findViewById(R.id.tvSetFtp).performClick();
        assertEquals(AuthActivity.class.getName(), shadowOf(storage).getNextStartedActivity().getComponent().getClassName());
        // AuthActivity.result is set just before resume and cleared right after, so no later test
        // sees it.
        AuthActivity.result = new Intent().putExtra(AuthActivity.EXTRA_ACCESS_TOKEN, "oauth2:")
                .putExtra(AuthActivity.EXTRA_ACCESS_SECRET, "sl.token").putExtra(AuthActivity.EXTRA_UID, "42");
        ((TextView) storage.findViewById(R.id.tvFtpPort)).setText("");
        controller.pause().resume();
        AuthActivity.result = null;
        // The secret passed in comes back stored as the access token in the screen's shared
        // preferences.
        assertEquals("sl.token", storage.getSharedPreferences("dropbox-sample", 0).getString("access-token", null));
        String unbound = storage.getString(R.string.setting_un_bind);
        AppTestSupport.await(() -> unbound.equals(text(storage, R.id.tvFtpPort)));
        saveStorage(storage, settings);
        assertEquals(settings.getString(R.string.setting_ftp_path1), text(settings(), R.id.tvNasStatus));
    }

    @Test
    public void theNasProfileScreenTakesANasTypedInAndSavesItToTheCamera() {
        DeviceInfo camera = NewMultiViewHanlerActivity.DeviceList.get(0);
        // The profile screen is built directly, with the camera's UUID and UID as extras, and not
        // reached through the list.
        SetNasProfileActivity profile = Robolectric.buildActivity(SetNasProfileActivity.class, new Intent()
                .putExtra("intent_uuid", camera.UUID).putExtra("intent_uid", UID)).setup().get();
        AppTestSupport.idle(100);
        // The NAS details stay hidden until a NAS has been chosen.
        assertEquals(View.GONE, profile.findViewById(R.id.rlSetNasNasProfile).getVisibility());
        pick(profile, R.id.intervalLvw, 1);
        SetNasSearchLocalActivity search = open(profile, R.id.btnSetNasSearch, SetNasSearchLocalActivity.class);
        // The refresh button opens a dialog for typing a NAS in by hand; without a name, the saved
        // entry shows NAS.
        search.findViewById(R.id.btn_refresh).performClick();
        Dialog nas = ShadowDialog.getLatestDialog();
        type(nas, R.id.dialogNasIP, "192.168.1.30");
        type(nas, R.id.dialogNasFolder, "shed");
        AppTestSupport.confirmDialog();
        AppTestSupport.returnResult(search, profile);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.rlSetNasNasProfile).getVisibility());
        assertEquals("NAS", text(profile, R.id.tvNasSetName));
        assertEquals("192.168.1.30", text(profile, R.id.tvNasSetIp));
        assertEquals("shed", text(profile, R.id.tvNasSetFolder));
        // llTopFun saves the profile, and the screen then sets RESULT_OK.
        profile.findViewById(R.id.llTopFun).performClick();
        AppTestSupport.idle(100);
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        // The storage screen of a new settings screen must show the typed NAS, so the profile was
        // saved to the camera.
        SettingSelStoragePathActivity storage = storage(settings());
        assertEquals("192.168.1.30", text(storage, R.id.tvNasSetIp));
        assertEquals("shed", text(storage, R.id.tvNasSetFolder));
    }

    @Test
    public void deviceInfoShowsTheCameraAndFormattingFreesItsCard() {
        DeviceInfoActivity info = deviceInfo();
        assertEquals("SimCam-100", text(info, R.id.txtDeviceModel));
        // The field reads free/total in MB: 6912 of 7580 before formatting, 7580 of 7580 after.
        assertEquals("6912 MB/7580 MB", text(info, R.id.txtStorageTotalSize));
        info.findViewById(R.id.storageFormatLayout).performClick();
        AppTestSupport.confirmDialog();
        AppTestSupport.idle(1500);
        assertEquals("7580 MB/7580 MB", text(info, R.id.txtStorageTotalSize));
    }

    @Test
    public void aNewerFirmwareIsInstalledAndTheListReconnectsToTheUpgradedCamera() throws Exception {
        // The device info screen asks the server for the latest firmware; the version row is
        // enabled only after that answer.
        VendorServer.start();
        DeviceInfoActivity info = deviceInfo();
        AppTestSupport.await(() -> info.findViewById(R.id.hardVersionLayout).isEnabled());
        assertEquals(info.getString(R.string.newTips), text(info, R.id.tvPromote));
        UpdateHardwareActivity update = open(info, R.id.hardVersionLayout, UpdateHardwareActivity.class);
        assertEquals("2.1.3.0", text(update, R.id.softVersionLatest));
        update.findViewById(R.id.softUpdate).performClick();
        AppTestSupport.idle(3000);
        assertEquals(update.getString(R.string.softUpgrading), text(update, R.id.softProgressStatus));
        update.progress = 97; // skips most of the 40 s the screen counts while the camera restarts
        String done = update.getString(R.string.softUpgradSuccess);
        AppTestSupport.await(() -> done.equals(text(update, R.id.softProgressStatus)));
        SimulatedCamera.dropSessions(UID); // the camera restarts on its new firmware
        AppTestSupport.idle(100);
        AppTestSupport.confirmDialog();
        // The intent started after the confirm carries enterType 3; the value is checked as it
        // stands.
        assertEquals(3, shadowOf(update).peekNextStartedActivity().getIntExtra("enterType", 0));
        AppTestSupport.backToList(update);
        AppTestSupport.idle(500);
        assertEquals(2, NewMultiViewHanlerActivity.DeviceList.get(0).statusInt);

        // A new info screen must show the new firmware version and report that it is the latest.
        DeviceInfoActivity upgraded = deviceInfo();
        assertEquals("2.1.3.0", text(upgraded, R.id.txtDeviceVersion));
        String latest = upgraded.getString(R.string.softUpdateLatest);
        AppTestSupport.await(() -> latest.equals(text(upgraded, R.id.tvPromote)));
    }

    @Test
    public void aLostCameraIsSetUpAgainThroughTheAddCameraFlowAndIsBackInTheList() throws Exception {
        // While the camera is online, the Wi-Fi row starts the reboot step of the add flow with
        // intent_add_entertype set.
        DeviceSettingActivity online = settings();
        online.findViewById(R.id.layoutWiFi).performClick();
        assertTrue(AppTestSupport.startNext(online, AddDeviceRebootActivity.class).getIntent().getBooleanExtra("intent_add_entertype", false));

        AppTestSupport.reset();
        // The database file is removed as well, so the camera is saved afresh with a password
        // other than CAM_PWD and the settings screen opens in its lost layout.
        RuntimeEnvironment.getApplication().deleteDatabase("camera.db");
        AppTestSupport.saveCamera("Porch", UID, "old-pwd");
        list = AppTestSupport.startCameraList();
        DeviceSettingActivity lost = settings();
        assertEquals(View.GONE, lost.findViewById(R.id.layoutWiFi).getVisibility());
        AddDeviceRebootActivity reboot = open(lost, R.id.layoutWifiLost, AddDeviceRebootActivity.class);
        AddDeviceStartActivity start = open(reboot, R.id.searchRestartNoResponse, AddDeviceStartActivity.class);
        // The add flow is given a connected Wi-Fi network before its first step is confirmed.
        shadowOf((ConnectivityManager) start.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        AddSelNetworkNewSmartActivity network = open(start, R.id.stepFirstSure, AddSelNetworkNewSmartActivity.class);
        type(network, R.id.edtSelPwd, "home-pass");
        AddDeviceSearchActivity search = open(network, R.id.btnSelNetwork, AddDeviceSearchActivity.class);
        // Waits at most 200 rounds of 100 ms, about 20 s, for the search screen to start its next
        // activity.
        for (int i = 0; i < 200 && shadowOf(search).peekNextStartedActivity().getComponent() == null; i++) {
            Thread.sleep(100); // the search looks for the camera from its 12th second on
            AppTestSupport.idle(0);
        }
        AddDeviceInputPwdActivity password = AppTestSupport.startNext(search, AddDeviceInputPwdActivity.class);
        // The camera is added again with its right password, which the list then holds and
        // connects with.
        type(password, R.id.addCameraPwd, AppTestSupport.CAM_PWD);
        password.findViewById(R.id.addDeviceSure).performClick();
        AppTestSupport.idle(2500);
        AppTestSupport.backToList(password);
        AppTestSupport.idle(500);
        assertEquals(2, NewMultiViewHanlerActivity.DeviceList.get(0).statusInt);
        assertEquals(AppTestSupport.CAM_PWD, NewMultiViewHanlerActivity.DeviceList.get(0).View_Password);
    }

    @Test
    public void removingFromTheSettingsScreenLeavesListDatabaseAndSnapshots() throws Exception {
        // Adds a snapshot row and file for the camera, so removal can be shown to clear both.
        File snapshot = snapshot();
        DeviceSettingActivity settings = settings();
        settings.findViewById(R.id.btnRemove).performClick();
        AppTestSupport.confirmDialog();
        AppTestSupport.await(settings::isFinishing);
        AppTestSupport.returnResult(settings, more);
        AppTestSupport.returnResult(more, list);
        assertRemoved(snapshot);
        // Removal from the settings screen also sends the delete broadcast, which is looked for
        // among the application's broadcasts.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.example.broadcasttest.delete".equals(i.getAction())));
    }

    @Test
    public void removingFromQuickControlsLeavesListDatabaseAndSnapshots() {
        File snapshot = snapshot();
        more();
        more.findViewById(R.id.moreRemoveCamera).performClick();
        AppTestSupport.confirmDialog();
        AppTestSupport.returnResult(more, list);
        assertRemoved(snapshot);
    }

    /** Hands the result of screen, started from settings, on to the list as the screens between do. */
    private void backToList(Activity screen, DeviceSettingActivity settings) {
        AppTestSupport.returnResult(screen, settings);
        AppTestSupport.returnResult(settings, more);
        AppTestSupport.returnResult(more, list);
    }

    private DeviceMoreActivity more() {
        return more(0);
    }

    private DeviceMoreActivity more(int row) {
        // getView builds a fresh view bound to that row, and its settings icon's click still
        // starts quick controls.
        ListView rows = list.findViewById(R.id.mainDeviceList);
        rows.getAdapter().getView(row, null, rows).findViewById(R.id.cameraSetting).performClick();
        more = AppTestSupport.startNext(list, DeviceMoreActivity.class);
        // 1.5 s of queued work lets the screen take in the camera's reports before callers read
        // it.
        AppTestSupport.idle(1500);
        return more;
    }

    private DeviceSettingActivity settings() {
        // Each call opens a new quick controls screen first, so settings read their state again
        // and the more field moves on.
        return open(more(), R.id.moreSettingLinear, DeviceSettingActivity.class);
    }

    private DeviceInfoActivity deviceInfo() {
        return open(settings(), R.id.layoutInfo, DeviceInfoActivity.class);
    }

    private SettingSelStoragePathActivity storage(DeviceSettingActivity settings) {
        SettingSelStoragePathActivity storage = Robolectric.buildActivity(SettingSelStoragePathActivity.class,
                storageIntent(settings)).setup().get();
        AppTestSupport.idle(600);
        return storage;
    }

    private static Intent storageIntent(DeviceSettingActivity settings) {
        // getNextStartedActivity takes the intent off the queue, so later startNext calls do not
        // see it.
        settings.findViewById(R.id.rlNasSetting).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingSelStoragePathActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void saveStorage(SettingSelStoragePathActivity storage, DeviceSettingActivity settings) {
        // llTopFun saves; the confirm dialog that follows is accepted before the result goes back.
        storage.findViewById(R.id.llTopFun).performClick();
        AppTestSupport.idle(100);
        AppTestSupport.confirmDialog();
        AppTestSupport.returnResult(storage, settings);
    }

    /** The session reports of the first camera from now on: [1, 2] when the list reconnects it. */
    private static List<Integer> sessions() {
        List<Integer> sessions = new ArrayList<>();
        NewMultiViewHanlerActivity.CameraList.get(0).registerIOTCListener(new IRegisterIOTCListener() {
            @Override
            public void receiveSessionInfo(Camera camera, int resultCode) {
                sessions.add(resultCode);
            }
        });
        return sessions;
    }

    private File snapshot() {
        // Writes straight into the snapshot table of camera.db, apart from DatabaseManager;
        // createNewFile fails the test if the file already exists.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "snap.jpg");
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("camera.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            ContentValues row = new ContentValues();
            row.put(DatabaseManager.DEV_UID, UID);
            row.put("file_path", file.getPath());
            db.insert("snapshot", null, row);
            assertTrue(file.createNewFile());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /**
     * After removal, only the second camera may be left in the lists and the devices table, with
     * no snapshot row or file for the first.
     */
    private static void assertRemoved(File snapshot) {
        assertEquals(1, NewMultiViewHanlerActivity.DeviceList.size());
        assertEquals(AppTestSupport.CAM2_UID, NewMultiViewHanlerActivity.CameraList.get(0).getUID());
        assertFalse(snapshot.exists());
        DatabaseManager db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
        db.open();
        try (Cursor devices = db.queryAllDevices(); Cursor snapshots = db.queryCamSnapshot(UID)) {
            assertEquals(1, devices.getCount());
            assertEquals(0, snapshots.getCount());
        } finally {
            db.close();
        }
    }

    private static <T extends Activity> T open(Activity from, int row, Class<T> screen) {
        // The click starts the next screen; startNext builds it, and 100 ms of queued work lets it
        // load.
        from.findViewById(row).performClick();
        T next = AppTestSupport.startNext(from, screen);
        AppTestSupport.idle(100);
        return next;
    }

    private static void pick(Activity activity, int list, int position) {
        // Uses the shadow's item click so that the list's item listener runs just as a tap would
        // run it.
        shadowOf((ListView) activity.findViewById(list)).performItemClick(position);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static ToggleButton toggle(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
