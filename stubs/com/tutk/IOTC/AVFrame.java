/*
 * Stands in for a received video frame of the camera vendor's P2P SDK. The simulated camera sends
 * whole pictures, so every frame is a key frame.
 */
package com.tutk.IOTC;

public class AVFrame {
    public boolean isIFrame() {
        return true;
    }
}
