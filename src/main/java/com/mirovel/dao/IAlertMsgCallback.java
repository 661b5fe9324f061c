/*
 * Callback contract with a single method that hands an implementer an integer count.
 */
package com.mirovel.dao;

public interface IAlertMsgCallback {

	public void alterCountCallback(int count);
	
}
