/*
 * Plain holder for one Wi-Fi network: its SSID, an encryption setting stored as a single byte, and
 * an authentication string, each behind an unchecked getter and setter.
 */
package com.mirovel.entity;

public class CWifiEntity {

	private String ssid;

	private byte encypt;

	private String authString;

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public byte getEncypt() {
		return encypt;
	}

	public void setEncypt(byte encypt) {
		this.encypt = encypt;
	}

	public String getmAuthString() {
		return authString;
	}

	public void setmAuthString(String authString) {
		this.authString = authString;
	}

}
