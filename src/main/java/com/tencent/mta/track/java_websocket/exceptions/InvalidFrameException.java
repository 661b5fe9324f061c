package com.tencent.mta.track.java_websocket.exceptions;

/**
 * Exception thrown while trying to decode a frame
 */
public class InvalidFrameException extends InvalidDataException {

	/**
	 * Always uses close code 1002, so every frame decoding failure closes as a protocol error.
	 */
	public InvalidFrameException() {
		// protocol error close code
		super(1002);
	}

}
