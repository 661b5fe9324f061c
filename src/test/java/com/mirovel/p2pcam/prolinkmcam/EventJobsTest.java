/*
 * Tests the event list screen by reaching it the way a user does: camera list, then the camera's
 * more screen, then events. Rows come from the simulated camera's events and from files that
 * phoneFile writes on the phone. Each test calls reset first, because the camera lists and phone
 * folders are static and survive from one test to the next. Helpers pick a day through the date
 * dialog, open and confirm the filter by passing its result back by hand, and read the rows back
 * as event-type numbers.
 */
package com.mirovel.p2pcam.prolinkmcam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.limxing.library.DataWheelView;
import com.mirovel.entity.EventInfo;
import com.tutk.IOTC.SimulatedCamera;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;
import com.tutk.P2PCam264.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import talvevik.ConstantUtil;

/** The simulated camera's events (2024-05-01: 08:15:30 motion, 12:00 full-time; 2024-05-02: motion) and the phone's files. */
@RunWith(RobolectricTestRunner.class)
public class EventJobsTest {
    /**
     * phoneFile always writes under CAM_UID's folder, so the phone files match this camera's
     * events.
     */
    private static final String UID = AppTestSupport.CAM_UID;
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aDayWithoutEventsShowsTheEmptyList() {
        AppTestSupport.reset();
        EventStickyDisplayHandlerActivity events = openEvents();

        // The screen opens on a day with no events, so no day is picked here.
        assertEquals(0, list(events).getAdapter().getCount());
        assertEquals(View.VISIBLE, events.findViewById(R.id.eventNoPhotosLayout).getVisibility());
        assertEquals("(0)", ((TextView) events.findViewById(R.id.eventVideoCount)).getText().toString());
    }

    @Test
    public void aDayListsTheCamerasEventsWithThePhonesRecordingsAndTheFilterNarrowsIt() throws Exception {
        AppTestSupport.reset();
        AppTestSupport.phoneFile(ConstantUtil.recordFileUrl, "20240501_093000.mp4");
        // The picture is stamped with the current time, so it is absent from the picked day and
        // shows up only as the single 19 row at the end of this test.
        AppTestSupport.phoneFile(ConstantUtil.snapshotFileUrl, new SimpleDateFormat("'IMG_'yyyyMMdd_HHmmss'.jpg'").format(new Date()));
        EventStickyDisplayHandlerActivity events = openEvents();

        pickDay(events, 2024, Calendar.MAY, 1);
        // Rows are in descending time, taking the times in the class comment and the time in the
        // recording's name: full-time, then phone recording, then motion.
        assertEquals(Arrays.asList(18, 20, 1), types(events));
        // Rows 0 and 2 share a header id, so the camera's rows and the phone's rows for one day
        // sit under a single sticky header that shows the date.
        assertEquals(list(events).getAdapter().getHeaderId(0), list(events).getAdapter().getHeaderId(2));
        assertEquals("2024-05-01", ((TextView) list(events).getAdapter().getHeaderView(0, null, list(events))).getText().toString());
        // The next day holds only the camera's second motion. The click after it returns to the
        // first day, which the two filtered rows below confirm.
        events.findViewById(R.id.tvHistoryAfterDay).performClick();
        AppTestSupport.idle(500);
        assertEquals(Arrays.asList(1), types(events));
        events.findViewById(R.id.tvHistoryForwardDay).performClick();
        AppTestSupport.idle(500);

        Activity filter = openFilter(events);
        // Tapping full-time removes type 18. closeFilter waits for the two remaining rows.
        filter.findViewById(R.id.eventFulltimeLayout).performClick();
        closeFilter(filter, events, 2);
        assertEquals(Arrays.asList(20, 1), types(events));

        events.findViewById(R.id.tv_event_motiondetect).performClick();
        assertEquals(Arrays.asList(19), types(events));
    }

    @Test
    public void inEditModeAnEventIsKeptAsFavouriteAndAPhoneRecordingSharedAndDeleted() throws Exception {
        AppTestSupport.reset();
        File recording = AppTestSupport.phoneFile(ConstantUtil.recordFileUrl, "20240501_093000.mp4");
        EventStickyDisplayHandlerActivity events = openEvents();
        pickDay(events, 2024, Calendar.MAY, 1);

        // Long-pressing row 2 (motion) enters edit mode with that row selected. Picking the day
        // again reloads the list before the favourite filter is applied.
        longPress(events, 2);
        events.findViewById(R.id.contentBottonFavorite).performClick();
        pickDay(events, 2024, Calendar.MAY, 1);
        Activity filter = openFilter(events);
        filter.findViewById(R.id.eventFavoriteLayout).performClick();
        closeFilter(filter, events, 1);
        assertEquals(Arrays.asList(1), types(events));

        // Picking the day again brings back all three rows, which is why row 1 is the phone
        // recording that gets shared.
        pickDay(events, 2024, Calendar.MAY, 1);
        longPress(events, 1);
        events.findViewById(R.id.contentBottonShare).performClick();
        // The share goes through a chooser, and the chooser holds the actual send intent in
        // EXTRA_INTENT.
        Intent share = shadowOf(events).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Arrays.asList(Uri.fromFile(recording)), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        events.findViewById(R.id.contentBottonDel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.doc_sure_linear).performClick();
        assertFalse(recording.exists());
        // Only the phone recording's row (20) is gone.
        assertEquals(Arrays.asList(18, 1), types(events));

        // The full-time row belongs to the camera. After the delete and a reload of the day it is
        // listed again.
        longPress(events, 0);
        events.findViewById(R.id.llEventFilterLayout).performClick();
        events.findViewById(R.id.contentBottonDel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.doc_sure_linear).performClick();
        pickDay(events, 2024, Calendar.MAY, 1);
        assertEquals(Arrays.asList(18, 1), types(events));
    }

    @Test
    public void anEventOnTheCameraIsReceivedOverRdtPlayedAndReturnedToTheList() throws Exception {
        AppTestSupport.reset();
        // Every media source reports a 4000 ms duration, so prepare succeeds. The create listener
        // collects each player that the playback screen makes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        EventStickyDisplayHandlerActivity events = openEvents();
        pickDay(events, 2024, Calendar.MAY, 1);
        // With no phone files the rows are [18, 1], so row 1 is the motion event.
        EventInfo motion = (EventInfo) list(events).getAdapter().getItem(1);

        list(events).getWrappedList().performItemClick(null, 1, 1);
        PlaybackRdtActivity playback = AppTestSupport.startNext(events, PlaybackRdtActivity.class);
        // The clip arrives over RDT from another thread, so this polls with await instead of
        // idling for a fixed time.
        AppTestSupport.await(() -> players.size() == 1 && shadowOf(players.get(0)).isPrepared());
        File[] received = new File(Environment.getExternalStorageDirectory(), "IOTCRDT").listFiles();
        assertEquals(1, received.length);
        // The received file holds the simulated clip's text, which names the event and the camera
        // UID.
        assertEquals("motion clip 2024-05-01 08:15:30 from " + UID, new String(Files.readAllBytes(received[0].toPath()), StandardCharsets.UTF_8));
        assertEquals(DataSource.toDataSource(received[0].getPath()), shadowOf(players.get(0)).getDataSource());
        // Called by hand because the shadow player never reports a video size. Playback starts
        // only after this call.
        playback.onVideoSizeChanged(players.get(0), 640, 360);
        assertTrue(players.get(0).isPlaying());
        playback.findViewById(R.id.btn_playpause).performClick();
        assertFalse(players.get(0).isPlaying());
        // Idling past the 4000 ms duration while paused must not raise the record timeout toast.
        AppTestSupport.idle(5000);
        assertFalse(ShadowToast.showedToast(playback.getString(R.string.tips_play_record_timeout)));

        // Going back sets RESULT_OK with the event's UUID and time bytes. receiveResult then
        // delivers that result to the list.
        playback.findViewById(R.id.moreBackLayout).performClick();
        Intent result = shadowOf(playback).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(playback).getResultCode());
        assertEquals(motion.getUUID(), result.getStringExtra("event_uuid"));
        assertArrayEquals(motion.EventTime.toByteArray(), result.getByteArrayExtra("event_time2"));
        shadowOf(events).receiveResult(playback.getIntent(), Activity.RESULT_OK, result);
    }

    @Test
    public void aPhoneRecordingPlaysIsSharedAndItsDeletionReachesTheList() throws Exception {
        AppTestSupport.reset();
        File recording = AppTestSupport.phoneFile(ConstantUtil.recordFileUrl, "20240501_093000.mp4");
        EventStickyDisplayHandlerActivity events = openEvents();
        pickDay(events, 2024, Calendar.MAY, 1);

        // Row 1 is now the phone recording, so the local player opens instead of RDT playback.
        list(events).getWrappedList().performItemClick(null, 1, 1);
        LocalPlaybackActivity player = AppTestSupport.startNext(events, LocalPlaybackActivity.class);
        assertEquals(recording.getPath(), shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoPath());
        player.findViewById(R.id.btn_VideoShare).performClick();
        Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(recording), share.getParcelableExtra(Intent.EXTRA_STREAM));
        player.findViewById(R.id.btn_VideoDel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.doc_sure_linear).performClick();

        assertFalse(recording.exists());
        // The player's result, passed back by hand, is what makes the list drop row 20.
        shadowOf(events).receiveResult(player.getIntent(), shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        assertEquals(Arrays.asList(18, 1), types(events));
    }

    @Test
    public void motionTheCameraReportsRaisesANotificationThatOpensItsEventsUnlessWithinItsInterval() throws Exception {
        AppTestSupport.reset();
        AppTestSupport.saveCamera("Porch", UID, AppTestSupport.CAM_PWD);
        AppTestSupport.startCameraList();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // idle(100) lets the camera's motion report reach the main looper, where notification id 1
        // is posted.
        SimulatedCamera.detectMotion(UID);
        AppTestSupport.idle(100);
        Notification shown = shadowOf(manager).getNotification(1);
        shown.contentIntent.send();
        // The pending intent is sent from the application's context, so the started activity is
        // taken from the application's shadow.
        EventStickyDisplayHandlerActivity events = Robolectric.buildActivity(EventStickyDisplayHandlerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        AppTestSupport.idle(500);
        assertEquals(Arrays.asList(1), types(events));

        // "1 minute", as SettingIntervalActivity stores it: a second motion right after raises none.
        manager.cancelAll();
        // commit() writes the value synchronously, so it is in place before the next motion report
        // is read.
        app.getSharedPreferences("Interval", Context.MODE_PRIVATE).edit().putInt(UID, 1).commit();
        SimulatedCamera.detectMotion(UID);
        AppTestSupport.idle(100);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void theNearCopyListsTheLastHoursEventsWhenStartedWithTheExtrasItReads() {
        AppTestSupport.reset();
        AppTestSupport.saveCamera("Porch", UID, AppTestSupport.CAM_PWD);
        AppTestSupport.startCameraList();
        SimulatedCamera.detectMotion(UID);
        // The camera list built this entry from the saved camera. It supplies the extras the other
        // event screen reads.
        DeviceInfo device = NewMultiViewHanlerActivity.DeviceList.get(0);

        Intent intent = new Intent(app, EventStickyDisplayActivity.class).putExtra("dev_uid", UID)
                .putExtra("dev_uuid", device.UUID).putExtra("dev_nickname", device.NickName).putExtra("conn_status", device.Status)
                .putExtra("view_acc", device.View_Account).putExtra("view_pwd", device.View_Password).putExtra("camera_channel", 0);
        // EventStickyDisplayActivity is opened directly with its extras, with no more screen in
        // between.
        Activity events = Robolectric.buildActivity(EventStickyDisplayActivity.class, intent).setup().get();
        AppTestSupport.idle(500);
        assertEquals(Arrays.asList(1), types(events));
    }

    /** The camera list with the camera saved, its more screen and its event list, as a user opens them. */
    private static EventStickyDisplayHandlerActivity openEvents() {
        AppTestSupport.saveCamera("Porch", UID, AppTestSupport.CAM_PWD);
        NewMultiViewHanlerActivity cameras = AppTestSupport.startCameraList();
        ListView rows = cameras.findViewById(R.id.mainDeviceList);
        // The row's setting button asks the list to start the more screen. startNext throws unless
        // that was the last start.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.cameraSetting).performClick();
        Activity more = AppTestSupport.startNext(cameras, DeviceMoreActivity.class);
        more.findViewById(R.id.moreVideoPlayLinear).performClick();
        EventStickyDisplayHandlerActivity events = AppTestSupport.startNext(more, EventStickyDisplayHandlerActivity.class);
        // Lets the screen's first event query land on the main looper.
        AppTestSupport.idle(500);
        return events;
    }

    /** Chooses the day in the date dialog and presses its OK. */
    private static void pickDay(Activity events, int year, int month, int day) {
        events.findViewById(R.id.historyDate).performClick();
        DataWheelView picker = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.startLoopViewData);
        // The month is a zero-based Calendar constant. The child-index path to OK depends on
        // DataWheelView's layout, so a layout change breaks it.
        picker.setDateWithUser(year, month, day);
        ((ViewGroup) picker.getChildAt(2)).getChildAt(1).performClick();
        AppTestSupport.idle(500);
    }

    private static Activity openFilter(Activity events) {
        events.findViewById(R.id.llEventFilterLayout).performClick();
        return AppTestSupport.startNext(events, EventFilterActivity.class);
    }

    /** Confirms the filter and waits for the list, filtered on a thread of its own, to hold count rows. */
    private static void closeFilter(Activity filter, Activity events, int count) throws InterruptedException {
        filter.findViewById(R.id.filterTitleSure).performClick();
        // Robolectric does not deliver a finished activity's result, so it is handed to the list
        // here.
        shadowOf(events).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // The list is filtered on its own thread, so this polls until the expected row count
        // appears.
        AppTestSupport.await(() -> list(events).getAdapter().getCount() == count);
    }

    private static void longPress(Activity events, int position) {
        ListView rows = list(events).getWrappedList();
        // The listener is called directly with a null view, so it must not touch the view
        // argument.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, position, position);
    }

    private static StickyListHeadersListView list(Activity events) {
        // The sticky list wraps a plain ListView. Item clicks go through getWrappedList, and rows
        // and headers come through getAdapter.
        return events.findViewById(R.id.lstEventList);
    }

    /** The kinds of the rows: 1 motion, 18 full-time recording, 19 phone picture, 20 phone recording. */
    private static List<Integer> types(Activity events) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < list(events).getAdapter().getCount(); i++) {
            // Every row must be an EventInfo, or this cast throws.
            types.add(((EventInfo) list(events).getAdapter().getItem(i)).EventType);
        }
        return types;
    }
}
