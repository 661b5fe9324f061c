/*
 * Eight notifications: Wi-Fi state changes, scan results, retDistected, and network state changes
 * that carry the SSID.
 */
package com.mirovel.dao;

public interface IWifiBroadcastCallback {

	public void wifiDisconnected();

	public void wifiConnected();
	
	public void wifiConnecting();

	public void scanResultAvailable();

	public void retDistected();
	
	public void networkDisconnected(String ssid);

	public void networkConnected(String ssid);

	public void networkConnecting(String ssid);

}
