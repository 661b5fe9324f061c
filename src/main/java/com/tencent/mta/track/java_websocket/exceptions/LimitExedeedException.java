package com.tencent.mta.track.java_websocket.exceptions;

/**
 * an exception that indicates that an limit was successfully requested but would be surpassed if granted
 */
public class LimitExedeedException extends InvalidDataException {

	/**
	 * Close code 1009 tells the peer its message was larger than the receiving side accepts.
	 */
	public LimitExedeedException() {
		// message too big close code
		super(1009);
	}

}
