/*
 * Mutable holder for a Wi-Fi network's signal level, SSID, password type, password and status,
 * stored as given with no validation; level is an int and the rest are strings.
 */
package com.mirovel.entity;

public class WifiEntity {

	private int level;

	private String ssid;

	private String pwdType;

	private String pwd;

	private String status;

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getSSID() {
		return ssid;
	}

	public void setSSID(String ssid) {
		this.ssid = ssid;
	}

	public String getPwdType() {
		return pwdType;
	}

	public void setPwdType(String pwdType) {
		this.pwdType = pwdType;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
