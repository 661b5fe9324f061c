/*
 * Checks the quad view started from the camera list's four-view button. With two saved cameras the
 * button opens the quad view at once, and both cameras stream into their tiles. Releasing a touch
 * on the second tile then opens that camera's live view. With five saved cameras the button first
 * shows a picker. The rows ticked there are sent to the quad view as a list of row indexes under
 * "lstBean".
 */
package com.mirovel.p2pcam.prolinkmcam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;
import com.tutk.P2PCam264.MyCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The quad view, opened from the camera list's four-view button. */
@RunWith(RobolectricTestRunner.class)
public class PlayFourActivityTest {

    @Before
    public void setUp() {
        // Each test starts from cleared state with the two cameras Porch and Garden saved.
        AppTestSupport.reset();
        AppTestSupport.saveCamera("Porch", AppTestSupport.CAM_UID, AppTestSupport.CAM_PWD);
        AppTestSupport.saveCamera("Garden", AppTestSupport.CAM2_UID, AppTestSupport.CAM2_PWD);
    }

    @Test
    public void allCamerasStreamInTilesAndATileTapOpensItsLiveView() {
        NewMultiViewHanlerActivity list = AppTestSupport.startCameraList();
        // Collects the cameras that delivered at least one frame; as a set, each camera counts
        // once however many frames it sends.
        Set<Camera> streaming = new HashSet<>();
        for (MyCamera camera : NewMultiViewHanlerActivity.CameraList) {
            camera.registerIOTCListener(new IRegisterIOTCListener() {
                @Override
                public void receiveFrameData(Camera c, int avChannel, Bitmap bmp) {
                    streaming.add(c);
                }
            });
        }
        // With two cameras saved, the button goes straight to the quad view.
        list.findViewById(R.id.btn_plus1).performClick();
        PlayFourActivity four = AppTestSupport.startNext(list, PlayFourActivity.class);
        AppTestSupport.idle(1500);
        // Both cameras have streamed within 1.5 s.
        assertEquals(2, streaming.size());
        assertEquals(View.GONE, four.findViewById(R.id.progressBar1).getVisibility());
        assertEquals(View.GONE, four.findViewById(R.id.progressBar2).getVisibility());
        // The second tile's connecting view is gone once its video shows.
        assertEquals(View.GONE, four.findViewById(R.id.softMonitorConnect2).getVisibility());

        // The tile reacts to the up event alone, so a time and position of zero are enough.
        four.findViewById(R.id.softMonitor2).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        LiveViewHanderActivity live = AppTestSupport.startNext(four, LiveViewHanderActivity.class);
        // Tile 2 maps to device index 1, the second saved camera.
        assertEquals(NewMultiViewHanlerActivity.DeviceList.get(1).UID, live.getIntent().getStringExtra("dev_uid"));
        AppTestSupport.idle(1500);
        assertEquals(View.GONE, live.findViewById(R.id.liveDefaultDisplay).getVisibility());
    }

    @Test
    public void withMoreThanFourCamerasOnlyTheTickedOnesOpen() {
        // Three cameras with the UIDs shown bring the total to five.
        for (int i = 0; i < 3; i++) AppTestSupport.saveCamera("Other" + i, "UNKNOWNCAM00000000" + i, "123456");
        NewMultiViewHanlerActivity list = AppTestSupport.startCameraList();
        list.findViewById(R.id.btn_plus1).performClick();
        // Instead of starting the quad view, the button shows the picker bar.
        assertEquals(View.VISIBLE, list.findViewById(R.id.fourViewButton).getVisibility());
        ListView rows = list.findViewById(R.id.mainDeviceList);
        // Tapping row 3's picture ticks that camera.
        rows.getAdapter().getView(3, null, rows).findViewById(R.id.item_image).performClick();
        list.findViewById(R.id.fourViewSure).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(PlayFourActivity.class.getName(), next.getComponent().getClassName());
        // Only the ticked row index, 3, is passed.
        assertEquals(Collections.singletonList(3), next.getSerializableExtra("lstBean"));
    }
}
