package com.tencent.mta.track.java_websocket.exceptions;

public class InvalidHandshakeException extends InvalidDataException {

	/**
	 * Uses the same 1002 protocol error code as a bad frame, so handshake and frame failures close
	 * alike.
	 */
	public InvalidHandshakeException() {
		// protocol error close code
		super(1002);
	}

}
