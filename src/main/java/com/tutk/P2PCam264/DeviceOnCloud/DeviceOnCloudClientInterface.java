/*
 * Callbacks for a cloud transfer: an error, a finished download or a finished upload, each with a
 * code.
 */
package com.tutk.P2PCam264.DeviceOnCloud;

public interface DeviceOnCloudClientInterface {
	void error(int code);

	void downloadok(int code);

	void uploadok(int code);
}
