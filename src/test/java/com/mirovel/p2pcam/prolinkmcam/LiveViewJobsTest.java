/*
 * Checks the live view of one simulated camera, opened by tapping the camera's picture in its row
 * of the camera list. Setup grants storage and audio permissions, saves the camera, removes any
 * earlier saved frame, opens the live view and lets it run 500 ms. The tests then cover streaming
 * and the row picture, recovering a dropped session, changing quality, listening, talking, a
 * snapshot and a recording. Time moves forward only through AppTestSupport.idle, so each wait sets
 * how far the simulated camera and the screen have run between checks. The camera object taken
 * from the list is the one whose state changes when the live view's buttons are used.
 */
package com.mirovel.p2pcam.prolinkmcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.SimulatedCamera;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;
import com.tutk.P2PCam264.MyCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import talvevik.ConstantUtil;

/** The live view of the simulated camera, opened from its row in the camera list. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewJobsTest {
    /**
     * The saved camera's UID, which names the saved frame, the snapshot folder and the record
     * folder.
     */
    private static final String UID = AppTestSupport.CAM_UID;

    private NewMultiViewHanlerActivity list;
    private MyCamera camera;
    private LiveViewHanderActivity live;

    @Before
    public void openLiveViewFromTheList() {
        AppTestSupport.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        AppTestSupport.saveCamera("Porch", UID, AppTestSupport.CAM_PWD);
        // Deleting a frame file left over from another run lets the later exists check prove that
        // this live view wrote it.
        new File(ConstantUtil.screenFileUrl + UID + ".png").delete();
        list = AppTestSupport.startCameraList();
        // Index 0 is the only saved camera, and the tests read its state after acting on the live
        // view.
        camera = NewMultiViewHanlerActivity.CameraList.get(0);
        ListView rows = list.findViewById(R.id.mainDeviceList);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_image).performClick();
        live = AppTestSupport.startNext(list, LiveViewHanderActivity.class);
        // Half a second lets the session connect before each test begins.
        AppTestSupport.idle(500);
    }

    @Test
    public void liveViewStreamsAndItsFrameBecomesTheRowPicture() {
        assertEquals(View.VISIBLE, live.findViewById(R.id.softMonitor).getVisibility());
        assertEquals(View.GONE, live.findViewById(R.id.liveDefaultDisplay).getVisibility());
        // The quality button starts at the middle setting.
        assertEquals(live.getString(R.string.sen_middle), text(R.id.button_QVGA));
        AppTestSupport.idle(3000);
        // After three more seconds of streaming, the live view has written a frame as a PNG, named
        // by the UID, into the screen folder.
        assertTrue(new File(ConstantUtil.screenFileUrl + UID + ".png").exists());
        Bitmap shown = rowPicture();

        live.findViewById(R.id.addDeviceBack).performClick();
        assertTrue(live.isFinishing());
        // Robolectric doesn't deliver the result here by itself, so the finished live view's
        // result code and intent are handed to the list.
        shadowOf(list).receiveResult(live.getIntent(), shadowOf(live).getResultCode(), shadowOf(live).getResultIntent());
        // A different Bitmap object in the row shows the list reloaded its picture; assertNotSame
        // compares identity, not pixels.
        assertNotSame(shown, rowPicture());
    }

    /**
     * Builds a fresh row 0 and returns the bitmap behind its picture.
     */
    private Bitmap rowPicture() {
        ListView rows = list.findViewById(R.id.mainDeviceList);
        ImageView picture = rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_image);
        return ((BitmapDrawable) picture.getDrawable()).getBitmap();
    }

    @Test
    public void aDroppedSessionIsReconnectedOnce() {
        // Drops the simulated camera's sessions for this UID, so the live view loses its
        // connection.
        SimulatedCamera.dropSessions(UID);
        AppTestSupport.idle(100);
        // Within 100 ms the failure layout shows, and the snapshot button is disabled while there
        // is no session.
        assertEquals(View.VISIBLE, live.findViewById(R.id.liveNetworkFailLayout).getVisibility());
        assertFalse(live.findViewById(R.id.button_snapshot).isEnabled());
        // A further second allows a reconnect. Afterwards the failure layout hides, the snapshot
        // button works again and video replaces the default display.
        AppTestSupport.idle(1000);
        assertTrue(camera.isSessionConnected());
        assertEquals(View.GONE, live.findViewById(R.id.liveNetworkFailLayout).getVisibility());
        assertTrue(live.findViewById(R.id.button_snapshot).isEnabled());
        assertEquals(View.GONE, live.findViewById(R.id.liveDefaultDisplay).getVisibility());
    }

    @Test
    public void qualityLowSetsLevel5AndRestartsTheStream() {
        List<Integer> widths = new ArrayList<>();
        // Records the width of each frame that reaches listeners, so the stream restart can be
        // timed.
        camera.registerIOTCListener(new IRegisterIOTCListener() {
            @Override
            public void receiveFrameData(Camera c, int avChannel, Bitmap bmp) {
                widths.add(bmp.getWidth());
            }
        });
        live.findViewById(R.id.button_QVGA).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Picking the lowest option closes the popup and relabels the quality button.
        popup.getContentView().findViewById(R.id.btnMIN).performClick();
        assertFalse(popup.isShowing());
        assertEquals(live.getString(R.string.sen_low), text(R.id.button_QVGA));
        AppTestSupport.idle(400);
        // No frame arrives in the first 400 ms after the change, so the stream is stopped while
        // the setting is applied.
        assertTrue(widths.isEmpty());
        AppTestSupport.idle(300);
        // By 700 ms frames have returned, 320 pixels wide.
        assertEquals(320, (int) widths.get(0));
    }

    @Test
    public void listenTogglesTheCameraSound() {
        View listen = live.findViewById(R.id.btHListener);
        // Each tap flips listening on channel 0 and swaps the button's drawable between the mute
        // image and the speaker-off image.
        listen.performClick();
        assertTrue(camera.isListening(0));
        assertEquals(R.drawable.btn_tb_mute_n, shadowOf(listen.getBackground()).getCreatedFromResId());
        listen.performClick();
        assertFalse(camera.isListening(0));
        assertEquals(R.drawable.btn_speaker_off_switch, shadowOf(listen.getBackground()).getCreatedFromResId());
    }

    @Test
    public void talkSpeaksWhileTheButtonIsHeld() {
        View talk = live.findViewById(R.id.btn_speaker);
        // Only the action matters, so time and position are zero. While the press lasts, the
        // camera speaks on channel 0 and the label shows the stop text.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(camera.isSpeaking(0));
        assertEquals(live.getString(R.string.txt_stop_speaker), text(R.id.speaker_text));
        // Lifting the finger ends the talk and restores the label.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertFalse(camera.isSpeaking(0));
        assertEquals(live.getString(R.string.txt_reflash_speaker), text(R.id.speaker_text));
    }

    @Test
    public void snapshotSavesAJpegAndAsksForAMediaScan() {
        // External storage is reported as mounted before the snapshot is taken.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        live.findViewById(R.id.button_snapshot).performClick();
        AppTestSupport.idle(100);
        // Snapshots land under the snapshot folder, then the UID, then CH1.
        File[] shots = new File(ConstantUtil.snapshotFileUrl + UID + "/CH1").listFiles();
        assertEquals(1, shots.length);
        // The name is IMG_ followed by eight date digits and six time digits, for example
        // IMG_20240501_081530.jpg.
        assertTrue(shots[0].getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(shots[0].getPath()));
    }

    @Test
    public void recordingNeedsH264AndFreeSpaceThenSavesTheStreamedFramesToTheRecordFolder() throws IOException {
        View record = live.findViewById(R.id.button_recording);
        File folder = new File(ConstantUtil.recordFileUrl + UID + "/CH1");
        // With no storage stats registered, the first tap only shows the size tip.
        record.performClick();
        assertEquals(live.getString(R.string.recording_tips_size), ShadowToast.getTextOfLatestToast());
        // Registers 200000 blocks, with 100000 free and 100000 available, for the external storage
        // directory, so the space check passes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200000, 100000, 100000);
        // With codec 80 the format tip shows, no folder is made and the recording bar stays
        // hidden.
        camera.codec_ID_for_recording = 80;
        record.performClick();
        assertEquals(live.getString(R.string.recording_tips_format), ShadowToast.getTextOfLatestToast());
        assertFalse(folder.exists());
        assertEquals(View.GONE, live.findViewById(R.id.layoutRecording).getVisibility());

        // Codec 78 is accepted, and the tap creates one file named by date and time at once.
        camera.codec_ID_for_recording = 78;
        record.performClick();
        File[] recorded = folder.listFiles((d, name) -> name.matches("\\d{8}_\\d{6}\\.mp4"));
        assertEquals(1, recorded.length);
        AppTestSupport.idle(3000);
        // After three seconds of frames, a second tap stops the recording and hides its bar.
        record.performClick();
        assertEquals(View.GONE, live.findViewById(R.id.layoutRecording).getVisibility());
        long size = recorded[0].length();
        AppTestSupport.idle(1000);
        // The size is unchanged a second later, so nothing is written after the stop.
        assertEquals(size, recorded[0].length());
        byte[] bytes = Files.readAllBytes(recorded[0].toPath());
        int frames = 0;
        // Counts each run of the bytes FF D8 FF, the start of a JPEG image, so frames stored as
        // JPEG images are counted by their starts. More than ten over three seconds shows the
        // streamed frames were written.
        for (int i = 0; i + 2 < bytes.length; i++) {
            if ((bytes[i] & 0xFF) == 0xFF && (bytes[i + 1] & 0xFF) == 0xD8 && (bytes[i + 2] & 0xFF) == 0xFF) frames++;
        }
        assertTrue(frames > 10);
    }

    /**
     * Reads the current text of one of the live view's text views as a String.
     */
    private String text(int id) {
        return ((TextView) live.findViewById(id)).getText().toString();
    }
}
