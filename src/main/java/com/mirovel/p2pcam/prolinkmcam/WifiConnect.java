package com.mirovel.p2pcam.prolinkmcam;

/**
 * Holds the Wi-Fi security types; WifiAdmin.connect maps them to its codes 1 open, 2 WEP, 3 WPA.
 */
public class WifiConnect {

	public enum WifiCipherType {
		WIFICIPHER_WPA, WIFICIPHER_WEP, WIFICIPHER_NOPASS
	}
}
