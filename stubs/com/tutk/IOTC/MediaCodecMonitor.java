/*
 * Stands in for the hardware-decoding video view of the camera vendor's P2P SDK; it shows frames
 * as Monitor does and reports the size of the last one.
 */
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

public class MediaCodecMonitor extends Monitor {
    public MediaCodecMonitor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getVideoWidth() {
        Bitmap bmp = frame;
        return bmp == null ? 0 : bmp.getWidth();
    }

    public int getVideoHeight() {
        Bitmap bmp = frame;
        return bmp == null ? 0 : bmp.getHeight();
    }
}
