/*
 * Checks the receivers by sending broadcasts through the application context and running the main
 * looper so that they are delivered. A foreview broadcast must start the keep-alive page, and a
 * backview broadcast must make that page finish. A Wi-Fi state change must move the hotspot
 * connect screen on only when the network the phone joined has the camera's hotspot name.
 * connectTo imitates the platform: it sets the phone's connection info first and only then sends
 * the network-state broadcast.
 */
package com.mirovel.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.mirovel.p2pcam.prolinkmcam.ApConnectCameraActivity;
import com.mirovel.p2pcam.prolinkmcam.ApSmartLinkInputInfoActivity;
import com.mirovel.p2pcam.prolinkmcam.AppTestSupport;
import com.mirovel.p2pcam.prolinkmcam.KeepAliveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** The receivers the manifest declares, on the broadcasts they take. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theKeepAlivePageOpensOnForeviewAndClosesOnBackview() {
        app.sendBroadcast(new Intent("com.mirovel.receiver.foreview"));
        // Broadcasts are delivered on the main looper, so it is run before the started activity is
        // looked up.
        AppTestSupport.idle(0);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(KeepAliveActivity.class.getName(), open.getComponent().getClassName());
        // The page is built from the exact intent the receiver fired, so it carries whatever
        // extras and flags that receiver set.
        Activity page = Robolectric.buildActivity(KeepAliveActivity.class, open).setup().get();

        app.sendBroadcast(new Intent("com.mirovel.receiver.backview"));
        AppTestSupport.idle(0);
        assertTrue(page.isFinishing());
    }

    @Test
    public void joiningTheCameraHotspotTakesTheHotspotScreenToTheWifiDetails() {
        ActivityController<ApConnectCameraActivity> controller = Robolectric.buildActivity(ApConnectCameraActivity.class,
                new Intent(app, ApConnectCameraActivity.class).putExtra("intent_uid", AppTestSupport.CAM_UID)).setup();
        ApConnectCameraActivity screen = controller.get();

        connectTo("HomeNet");
        // Joining an ordinary network must leave the hotspot screen where it is, with no activity
        // started.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Joining a network with this name is what makes the screen open the Wi-Fi details screen.
        connectTo("SmartCam_00001A");
        assertEquals(ApSmartLinkInputInfoActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The screen is paused and stopped at the end so it does not stay resumed after the test.
        controller.pause().stop();
    }

    /** The phone joins a network: the connection info and the broadcast Android sends. */
    private void connectTo(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // The SSID is set before the broadcast goes out, because a receiver that reads the
        // connection info while handling the broadcast sees only what has already been set.
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        // A Wi-Fi type with both states CONNECTED and availability true describes a finished
        // connection, not one still in progress.
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
        AppTestSupport.idle(0);
    }
}
