package com.tutk.IOTC;

/**
 * Receives each frame SingleDownloadManager reads from the camera; only the first len bytes of
 * data are valid.
 */
public interface SingelDownloadListener {
	public void getDownload(byte[] data, int len);
}
