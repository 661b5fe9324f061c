/*
 * Unchecked exception type holding an integer code field that starts at zero.
 */
package com.tencent.mta.track.java_websocket.exceptions;

public class IncompleteHandshakeException extends RuntimeException {

	private int code = 0;
}
