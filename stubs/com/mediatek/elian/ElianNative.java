/*
 * Stand-in for MediaTek's Elian smart-connection library, a native library that broadcasts a
 * Wi-Fi network's name and key to a device that is not yet on it. There is no such library here,
 * so nothing is broadcast; the last network started is kept for tests to read.
 */
package com.mediatek.elian;

public class ElianNative {
    public static String lastSsid;
    public static String lastPassword;
    public static String lastAuthType;

    public int InitSmartConnection(String target, int sendV1, int sendV4) {
        return 0;
    }

    public int StartSmartConnection(String ssid, String password, String authType) {
        lastSsid = ssid;
        lastPassword = password;
        lastAuthType = authType;
        return 0;
    }

    public int StopSmartConnection() {
        return 0;
    }
}
