package com.tencent.mta.track.java_websocket.exceptions;

/**
 * exception type indicator for exceptions that can occur when send is called on the WebSocket
 */
public class NotSendableException extends RuntimeException {
}
