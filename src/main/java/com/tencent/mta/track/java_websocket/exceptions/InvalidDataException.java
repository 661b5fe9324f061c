package com.tencent.mta.track.java_websocket.exceptions;

/**
 * Exception thrown on invalid data received from the peer
 * 
 */
public class InvalidDataException extends Exception {

	/**
	 * WebSocket close code that the connection should report for this failure.
	 */
	private int closecode;

	/**
	 * The caller chooses the close code, for example 1002 or 1009 in the subclasses.
	 */
	public InvalidDataException( int closecode ) {
		this.closecode = closecode;
	}
}
