/*
 * Stands in for the video view's touch callbacks of the camera vendor's P2P SDK.
 */
package com.tutk.IOTC;

public interface MonitorClickListener {
    void OnClick();

    void ReturnScaleLevel(float level);
}
