/*
 * Launches the app the way Android does, from the launcher intent the package manager resolves
 * from the manifest, and follows it from the splash screen to the camera list. Before launch it
 * starts the simulated vendor server and camera setup, clears shared state, and saves one camera.
 * It then checks that the camera's row is shown and connected, and saves a PNG of each screen
 * along the way.
 */
package com.mirovel.p2pcam.prolinkmcam;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.CameraSetup;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import vendorserver.VendorServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app as Android would, from the manifest's launcher, and saves a PNG of each screen it
 * reaches in target/screens. README: the command that starts the app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void theLauncherLeadsToTheCameraListWithASavedCameraConnected() throws IOException {
        // Both simulators start before reset and saveCamera, so the camera saved next can be
        // reached once the list connects.
        VendorServer.start();
        CameraSetup.start();
        AppTestSupport.reset();
        AppTestSupport.saveCamera("Porch", AppTestSupport.CAM_UID, AppTestSupport.CAM_PWD);

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() drives the splash through create, start and resume, so its layout exists before
        // it is drawn.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        save(splash, "1-splash");

        // Runs the splash screen's delayed work so that it asks to start the list; startNext
        // throws unless the list was the last activity it started.
        AppTestSupport.idle(2000);
        Activity list = AppTestSupport.startNext(splash, NewMultiViewHanlerActivity.class);
        // The list connects its cameras a second later; the camera answers on the main looper.
        AppTestSupport.idle(3000);
        // Status value 2 is read from the static device list that the list screen fills from the
        // saved camera.
        assertEquals(2, NewMultiViewHanlerActivity.DeviceList.get(0).statusInt);
        ListView rows = list.findViewById(R.id.mainDeviceList);
        // A null convertView makes the adapter inflate a fresh row, so the check does not depend
        // on the ListView having laid out its children.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Porch", ((TextView) row.findViewById(R.id.left_text)).getText().toString());
        save(list, "2-camera-list");
    }

    /**
     * The decor view has no real screen size under Robolectric, so it is measured and laid out at
     * exactly 480 by 800 before it is drawn into a bitmap of the same size.
     */
    private static void save(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
