package com.tutk.IOTC;

/**
 * Receives what LargeDownloadManager reads from the camera: raw frames with their first and last
 * markers, and the request path of each file it has finished storing.
 */
public interface LargeDownloadListener {
	public void getDownload(byte[] data, int len, boolean start, boolean stop);

	public void getFinish(String reqPath);
}
