package com.tutk.IOTC;

/**
 * A ProgressCallback to report progress for execution of IOTC
 */
public interface ProgressCallback {
	/**
	 * Receives progress values from an IOTC operation; the scale is set by the caller.
	 */
	public void progressCall(int progress);
};
