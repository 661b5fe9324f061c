package com.mirovel.p2pcam.prolinkmcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.mirovel.util.PrefUtil;
import com.tutk.IOTC.SimulatedCamera;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import general.DatabaseManager;
import talvevik.ConstantUtil;

/** What the job tests share: a fresh simulated camera, saved cameras, and the camera list running. */
public final class AppTestSupport {
    /** The simulated cameras of stubs/simulated-cameras.json. */
    public static final String CAM_UID = "SIMCAM0000000000001A";
    public static final String CAM_PWD = "888888";
    public static final String CAM2_UID = "SIMCAM0000000000002B";
    public static final String CAM2_PWD = "garden42";

    private static ActivityController<NewMultiViewHanlerActivity> cameraList;
    /** The screens startNext started since the list, in order: the task above the list. */
    private static final List<ActivityController<?>> aboveList = new ArrayList<>();

    private AppTestSupport() {
    }

    /** Reloads the simulated cameras and empties the lists and the phone's recordings and pictures a previous test may have left. */
    public static void reset() {
        SimulatedCamera.reset();
        NewMultiViewHanlerActivity.CameraList.clear();
        NewMultiViewHanlerActivity.DeviceList.clear();
        delete(new File(ConstantUtil.recordFileUrl));
        delete(new File(ConstantUtil.snapshotFileUrl));
    }

    private static void delete(File file) {
        File[] inside = file.listFiles();
        for (int i = 0; inside != null && i < inside.length; i++) delete(inside[i]);
        file.delete();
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

    /** A picture the app saved for the first camera's channel 0 under dir, ConstantUtil.snapshotFileUrl or recordFileUrl. */
    public static File phoneFile(String dir, String name) throws IOException {
        File file = new File(dir + CAM_UID + "/CH0/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Runs what the main looper has due within the given time: the camera's replies, delayed posts. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until done holds, for up to 10 s: for answers that come from other threads. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Posts a form to an endpoint of the push server (VendorServer) and returns its 200 answer. */
    public static String pushServer(String endpoint, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection)
                new URL("http://pushserver.example:8080/acmepushserver/" + endpoint).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Whether the push server holds uid for this phone's push id. */
    public static boolean pushServerHas(String uid) {
        return pushServerName(uid) != null;
    }

    /**
     * The name the push server holds for uid for this phone's push id, or null. Asks as the list's
     * account sync does, listing uid alone: the phone's other cameras there are dropped.
     */
    public static String pushServerName(String uid) {
        String form = "appTokenId=" + PrefUtil.getString(RuntimeEnvironment.getApplication(), "aliyun_device_id", "")
                + "&ipcDeviceIdList=" + uid;
        try {
            return new JSONObject(pushServer("cleanIpc", form)).optString(uid, null);
        } catch (IOException | JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The camera list as the splash screen starts it, after its cameras have connected. */
    public static NewMultiViewHanlerActivity startCameraList() {
        cameraList = Robolectric.buildActivity(NewMultiViewHanlerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewMultiViewHanlerActivity.class)).setup();
        aboveList.clear();
        idle(3000);
        return cameraList.get();
    }

    /** Builds and starts the activity that the given one asked to start last. */
    public static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        ActivityController<T> started = Robolectric.buildActivity(expected, next(from, expected)).setup();
        aboveList.add(started);
        return started.get();
    }

    /**
     * Hands the list of startCameraList the intent from started last for it (the add screens' single-top,
     * clear-top intent), as Android does: the list gets onNewIntent, and the screens above it end.
     */
    public static void backToList(Activity from) {
        cameraList.newIntent(next(from, NewMultiViewHanlerActivity.class));
        for (int i = aboveList.size() - 1; i >= 0; i--) {
            aboveList.get(i).pause().stop().destroy();
        }
        aboveList.clear();
    }

    /** Hands the result child set to parent, which started it for a result: what Android does when child finishes. */
    public static void returnResult(Activity child, Activity parent) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Taps the confirm button of the dialog shown last (the app's DialogUtil dialogs). */
    public static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.doc_sure_linear).performClick();
    }

    private static Intent next(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getName() + " to start, got " + next);
        }
        return next;
    }
}
