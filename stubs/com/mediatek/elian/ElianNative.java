/*
 * Stand-in for MediaTek's Elian smart-connection library, a native library that broadcasts a
 * Wi-Fi network's name and key to a device that is not yet on it. Here the broadcast reaches the
 * simulated cameras (SimulatedCamera.smartLink) from Start until Stop.
 */
package com.mediatek.elian;

import com.tutk.IOTC.SimulatedCamera;

public class ElianNative {
    public int InitSmartConnection(String target, int sendV1, int sendV4) {
        return 0;
    }

    public int StartSmartConnection(String ssid, String password, String authType) {
        SimulatedCamera.smartLink(new String[] {ssid, password, authType});
        return 0;
    }

    public int StopSmartConnection() {
        SimulatedCamera.smartLink(null);
        return 0;
    }
}
