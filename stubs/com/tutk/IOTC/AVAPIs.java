/*
 * Stands in for the AV-channel API of the camera vendor's P2P SDK. A simulated camera offers a
 * file on an AV channel after a download request; avRecvFrameData2 hands it out in chunks once
 * the client has said it is ready.
 */
package com.tutk.IOTC;

public class AVAPIs {
    public static int avGetAVApiVer() {
        return 0x03010A00;
    }

    public static int AV_Set_Log_Path(String path, int maxSize) {
        return 0;
    }

    public static int avClientStart2(int sid, String account, String password, int timeoutSec, int[] serviceType,
            int avChannel, int[] resend) {
        serviceType[0] = 0;
        resend[0] = 0;
        return SimulatedCamera.avClientStart(sid, avChannel);
    }

    public static void avClientStop(int avIndex) {
        SimulatedCamera.avClientStop(avIndex);
    }

    public static int avRecvFrameData2(int avIndex, byte[] buf, int bufSize, int[] outBufSize, int[] outFrameSize,
            byte[] frameInfo, int frameInfoSize, int[] outFrameInfoSize, int[] outFrameNo) {
        int n = SimulatedCamera.avRecvFrame(avIndex, buf, bufSize, frameInfo, outFrameNo);
        if (n > 0) {
            outBufSize[0] = n;
            outFrameSize[0] = n;
            outFrameInfoSize[0] = frameInfoSize;
        }
        return n;
    }
}
