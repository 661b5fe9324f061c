/*
 * Stands in for the reliable-data-transfer API of the camera vendor's P2P SDK. After a playback
 * request the simulated camera sends the event's file over the session's RDT channel, then
 * closes it (-10010); -10007 means no channel was offered.
 */
package com.tutk.IOTC;

public class RDTAPIs {
    public static int RDT_Initialize() {
        return 0;
    }

    public static int RDT_Create(int sid, int timeoutMs, int channel) {
        return SimulatedCamera.rdtCreate(sid);
    }

    public static int RDT_Status_Check(int rdtId, St_RDT_Status status) {
        return SimulatedCamera.rdtStatus(rdtId, status);
    }

    public static int RDT_Read(int rdtId, byte[] buf, int length, int timeoutMs) {
        return SimulatedCamera.rdtRead(rdtId, buf, length);
    }

    public static int RDT_Destroy(int rdtId) {
        return 0;
    }
}
