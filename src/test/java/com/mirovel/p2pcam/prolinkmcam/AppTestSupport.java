package com.mirovel.p2pcam.prolinkmcam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.tutk.IOTC.SimulatedCamera;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import general.DatabaseManager;

/** What the job tests share: a fresh simulated camera, saved cameras, and the camera list running. */
public final class AppTestSupport {
    /** The simulated cameras of stubs/simulated-cameras.json. */
    public static final String CAM_UID = "SIMCAM0000000000001A";
    public static final String CAM_PWD = "888888";
    public static final String CAM2_UID = "SIMCAM0000000000002B";
    public static final String CAM2_PWD = "garden42";

    private AppTestSupport() {
    }

    /** Reloads the simulated cameras and empties the lists a previous test may have left. */
    public static void reset() {
        SimulatedCamera.reset();
        NewMultiViewHanlerActivity.CameraList.clear();
        NewMultiViewHanlerActivity.DeviceList.clear();
    }

    public static long saveCamera(String nickName, String uid, String pwd) {
        DatabaseManager db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
        db.open();
        try {
            return db.addDevice(nickName, uid, "", "", "admin", pwd, 3, 0);
        } finally {
            db.close();
        }
    }

    /** Runs what the main looper has due within the given time: the camera's replies, delayed posts. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The camera list as the splash screen starts it, after its cameras have connected. */
    public static NewMultiViewHanlerActivity startCameraList() {
        NewMultiViewHanlerActivity list = Robolectric.buildActivity(NewMultiViewHanlerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewMultiViewHanlerActivity.class)).setup().get();
        idle(3000);
        return list;
    }

    /** Builds and starts the activity that the given one asked to start last. */
    public static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }
}
