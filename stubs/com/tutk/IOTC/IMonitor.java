/*
 * Stands in for the video view interface of the camera vendor's P2P SDK.
 */
package com.tutk.IOTC;

public interface IMonitor {
    void SetOnMonitorClickListener(MonitorClickListener listener);

    void setMaxZoom(float maxZoom);

    void setFixXY(boolean fixXY);

    void enableDither(boolean dither);

    void setMonitorBackgroundColor(int color);

    void attachCamera(Camera camera, int avChannel);

    void deattachCamera();

    void callSurfaceChange(int width, int height);
}
