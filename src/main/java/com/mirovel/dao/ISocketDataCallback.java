/*
 * Callback contract that delivers received socket data to an implementer as a String.
 */
package com.mirovel.dao;

public interface ISocketDataCallback {

	public void socketDataCallback(String data);
}
