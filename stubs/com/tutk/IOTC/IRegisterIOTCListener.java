/*
 * Stands in for the listener interface of the camera vendor's P2P SDK. Every method has an empty
 * default because implementers leave out the ones they do not use.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;

public interface IRegisterIOTCListener {
    default void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
    }

    default void receiveFrameData(Camera camera, int avChannel, byte[] buf) {
    }

    default void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int frameNo,
            byte[] frameInfo, boolean isIFrame, int codecId) {
    }

    default void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
            int frameCount, int incompleteFrameCount, int extra) {
    }

    default void receiveFrameH264Data(Camera camera, int avChannel, byte[] buf) {
    }

    default void receiveSessionInfo(Camera camera, int resultCode) {
    }

    default void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
    }

    default void receiveIOCtrlData(Camera camera, int avChannel, int ioType, byte[] data) {
    }
}
