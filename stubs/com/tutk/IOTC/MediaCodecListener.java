/*
 * Stands in for the hardware-decoder callbacks of the camera vendor's P2P SDK.
 */
package com.tutk.IOTC;

public interface MediaCodecListener {
    void Unavailable();

    void monitorIsReady();

    void zoomSurface(float scale);
}
