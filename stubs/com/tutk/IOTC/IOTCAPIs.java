/*
 * Stands in for the session API of the camera vendor's P2P SDK. A UID of a simulated camera on a
 * network is online; any other is not (-90). Subclasses receive the online check's
 * answer on the main thread.
 */
package com.tutk.IOTC;

import android.os.Handler;
import android.os.Looper;

public class IOTCAPIs {
    public void onLineResultCB(int onLineState, byte[] userData) {
    }

    public static int IOTC_Check_Device_On_Line(String uid, int timeoutMs, byte[] userData, IOTCAPIs callback) {
        int state = SimulatedCamera.reachable(uid) != null ? 0 : -90;
        new Handler(Looper.getMainLooper()).post(() -> callback.onLineResultCB(state, userData));
        return 0;
    }

    public static int IOTC_Connect_ByUID(String uid) {
        SimulatedCamera camera = SimulatedCamera.reachable(uid);
        return camera != null ? SimulatedCamera.openSession(camera, () -> { }) : -90;
    }

    public static int IOTC_Get_Version(int[] version) {
        version[0] = 0x01100200;
        return 0;
    }

    public static int IOTC_Get_Nat_Type() {
        return 0;
    }

    public static int IOTC_Session_Check(int sid, St_SInfo info) {
        if (!SimulatedCamera.isSession(sid)) return -14;
        info.NatType = IOTC_Get_Nat_Type();
        return 0;
    }
}
