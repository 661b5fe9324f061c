/*
 * Wraps the system WifiManager to turn Wi-Fi on and off, scan, look up saved networks and build
 * WifiConfiguration objects for joining open, WEP or WPA access points. Connection info, scan
 * results and saved networks are cached in fields, and the getters read those caches, so a
 * refreshing call must run first. connect and connectSpecificAP go through CreateWifiInfo, which
 * drops the current network, picks SSID quoting (remembered in the "Push Setting" preferences) and
 * removes any older config for the SSID. addNetwork then registers and enables the result.
 */
package com.mirovel.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import talvevik.CommonUtil;

import com.mirovel.p2pcam.prolinkmcam.WifiConnect.WifiCipherType;
import com.pelmelia.utils.LogUtil;

import java.util.List;

public final class WifiAdmin {

	protected String TAG = "WifiAdmin";

	protected WifiManager mWifiManager;

	/**
	 * Scan results, null until startScan or initWifiList fills them.
	 */
	protected List<ScanResult> mWifiList;

	/**
	 * Saved networks, filled by startScan, initWifiConfig or isExsits; connectConfiguration
	 * indexes into this list.
	 */
	protected List<WifiConfiguration> mWifiConfiguration;

	/**
	 * Null until creatWifiLock runs, so acquireWifiLock and releaseWifiLock need that call first.
	 */
	protected WifiManager.WifiLock mWifiLock;

	/**
	 * Connection snapshot set by isWifi, getCurConnSSID and startScan; the MAC, BSSID, IP and
	 * network id getters fall back to "NULL" or 0 while it is null.
	 */
	protected WifiInfo mWifiInfo;

	protected Context mContext;

	public WifiAdmin(Context context) {
		mContext = context;
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	public boolean isOpenWifi() {
		return mWifiManager.isWifiEnabled();
	}

	public void openWifi() {
		if (!isOpenWifi()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	public void closeWifi() {
		if (isOpenWifi()) {
			mWifiManager.setWifiEnabled(false);
		}
	}

	public void toggleWifiEnabled() {
		// Flips whatever state is current, with no check of the result.
		mWifiManager.setWifiEnabled(!isOpenWifi());
	}

	public int getWifiState() {
		return mWifiManager.getWifiState();
	}

	public void acquireWifiLock() {
		mWifiLock.acquire();
	}

	public void releaseWifiLock() {
		if (mWifiLock.isHeld()) {
			mWifiLock.release();
		}
	}

	public void creatWifiLock() {
		// "Test" is only the lock's tag.
		mWifiLock = mWifiManager.createWifiLock("Test");
	}

	public List<WifiConfiguration> getConfiguration() {
		return mWifiConfiguration;
	}

	public List<ScanResult> getWifiList() {
		return mWifiList;
	}

	public WifiInfo getWifiInfo() {
		// Reads a fresh snapshot but does not store it in mWifiInfo.
		return mWifiManager.getConnectionInfo();
	}

	public String getMacAddress() {
		return (mWifiInfo == null) ? "NULL" : mWifiInfo.getMacAddress();
	}

	public String getBSSID() {
		return (mWifiInfo == null) ? "NULL" : mWifiInfo.getBSSID();
	}

	public int getIPAddress() {
		return (mWifiInfo == null) ? 0 : mWifiInfo.getIpAddress();
	}

	public int getNetworkId() {
		return (mWifiInfo == null) ? 0 : mWifiInfo.getNetworkId();
	}

	public String getSSID() {
		String ssid = null;
		try {
			ssid = mWifiInfo.getSSID();
			// Strips one surrounding pair of quotes, so "\"Cam\"" becomes Cam; unquoted SSIDs are
			// left as they are.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
				if (ssid != null && ssid.equals("") == false && ssid.startsWith("\"") && ssid.endsWith("\"")) {
					ssid = ssid.substring(1, ssid.length() - 1);
				}
			}
		} catch (Exception e) {
			// mWifiInfo is only set by getCurConnSSID, isWifi or startScan, so calling this first throws
			// and yields null.
			ssid = null;
		}

		return ssid;
	}

	/**
	 * True while the phone is joined to a Wi-Fi network; also refreshes the connection getSSID
	 * reads.
	 */
	public boolean isWifi() {
		mWifiInfo = mWifiManager.getConnectionInfo();
		// A network id of -1 means the device is not joined to any configured network.
		return mWifiInfo != null && mWifiInfo.getNetworkId() != -1;
	}

	/**
	 * True when the phone is joined to the access point of sr, compared by BSSID.
	 */
	public boolean isConnect(ScanResult sr) {
		// isWifi refreshes mWifiInfo before the BSSIDs are compared without regard to case.
		return sr != null && isWifi() && sr.BSSID != null && sr.BSSID.equalsIgnoreCase(mWifiInfo.getBSSID());
	}

	/**
	 * Joins ssid with the CreateWifiInfo code of type: 1 open, 2 WEP, 3 WPA, 0 for a null type.
	 */
	public boolean connect(String ssid, String password, WifiCipherType type) {
		// Any non-null type other than NOPASS or WEP maps to 3. With code 0, CreateWifiInfo sets
		// no key management.
		int code = type == null ? 0 : type == WifiCipherType.WIFICIPHER_NOPASS ? 1
				: type == WifiCipherType.WIFICIPHER_WEP ? 2 : 3;
		return addNetwork(CreateWifiInfo(mContext, ssid, password, code));
	}

	/**
	 * Joins the open (password-less) access point of sr.
	 */
	public boolean connectSpecificAP(ScanResult sr) {
		return addNetwork(CreateWifiInfo(mContext, sr.SSID, "", 1));
	}

	/**
	 * Fetches the manager from context if it is missing and caches the connection snapshot. Any
	 * exception gives null.
	 */
	public String getCurConnSSID(Context context) {
		String ssid;
		try {
			if (mWifiManager == null) {
				mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			}
			mWifiInfo = mWifiManager.getConnectionInfo();
			if (mWifiInfo != null) {
				ssid = getSSID();
				return ssid;
			}
		} catch (Exception e) {}

		return null;
	}

	public void connectConfiguration(int index) {
		// An index at or past the list size returns without change; the list must already be
		// loaded.
		if (index >= mWifiConfiguration.size()) {
			return;
		}
		mWifiManager.enableNetwork(mWifiConfiguration.get(index).networkId, true);
	}

	/**
	 * Reloads saved networks first. Along the way, each entry whose SSID is "0x" is disconnected
	 * and deleted. A bare SSID is matched against its quoted form, so Cam finds a saved "\"Cam\"".
	 */
	public WifiConfiguration isExsits(String SSID) {
		initWifiConfig();
		if (mWifiConfiguration != null) {
			for (WifiConfiguration wConfig : mWifiConfiguration) {
				if (wConfig == null) {
					continue;
				}
				if (wConfig.SSID != null && wConfig.SSID.equals("0x")) {
					LogUtil.d("移除0x的配置信息");
					disconnectWifi(wConfig.networkId);
					removeWifiConfig(wConfig);
				}
				LogUtil.d("移除配置信息SSID:" + SSID + " wConfig.SSID:" + wConfig.SSID);
				if (SSID.startsWith("\"") && SSID.endsWith("\"")) {
					if (wConfig.SSID != null && wConfig.SSID.equals(SSID)) {
						return wConfig;
					}
				} else {
					if (wConfig.SSID != null && wConfig.SSID.equals("\"" + SSID + "\"")) {
						return wConfig;
					}
				}
			}
		}
		return null;
	}

	public boolean wifiConnectionConfig(WifiConfiguration config) {
		try {
			// Passing true makes the system try this network and disable the others.
			boolean isResult = mWifiManager.enableNetwork(config.networkId, true);
			LogUtil.d("isResult：" + isResult);
			return isResult;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean addNetwork(WifiConfiguration config) {
		// addNetwork yields -1 when registration fails; enableNetwork then gets -1 and the method
		// returns false.
		int netId = mWifiManager.addNetwork(config);
		boolean isResult = mWifiManager.enableNetwork(netId, true);
		LogUtil.d("isResult：" + isResult);
		return isResult;
	}

	public boolean addNetwork(WifiConfiguration config, boolean isConnectionSSID) {
		int netId = mWifiManager.addNetwork(config);
		// isConnectionSSID is passed as enableNetwork's flag that disables other networks and
		// attempts to connect.
		boolean isResult = mWifiManager.enableNetwork(netId, isConnectionSSID);
		LogUtil.d("isResult：" + isResult);
		return isResult;
	}

	public boolean removeWifiConfig(WifiConfiguration config) {
		boolean isResult = false;
		if (config != null) {
			isResult = mWifiManager.removeNetwork(config.networkId);
			// Persists the removal in the saved network list.
			mWifiManager.saveConfiguration();
		}
		return isResult;
	}

	public void disconnectWifi(int netId) {
		// Disabling keeps the system from rejoining this network at once; disconnect then drops
		// the current link.
		mWifiManager.disableNetwork(netId);
		mWifiManager.disconnect();
	}

	public WifiConfiguration CreateWifiInfo(Context ctx, String SSID, String password, int type) {
		LogUtil.d("创建连接的ssid: " + SSID + " 类型:" + type);
		//断开当前连接的wifi ssid
		String curSSID = CommonUtil.getSSID(ctx);
		// The current network's saved config, if any, is disabled and disconnected before the new
		// config is built.
		if (curSSID != null) {
			WifiConfiguration config = isExsits(curSSID);
			if (config != null) {
				LogUtil.d("remove wifi ssid" + config.networkId);
				disconnectWifi(config.networkId);
				mWifiManager.saveConfiguration();
			}
		}
		
		WifiConfiguration wifiConfig = new WifiConfiguration();
		wifiConfig.allowedAuthAlgorithms.clear();
		wifiConfig.allowedGroupCiphers.clear();
		wifiConfig.allowedKeyManagement.clear();
		wifiConfig.allowedPairwiseCiphers.clear();
		wifiConfig.allowedProtocols.clear();

		LogUtil.d("当前的系统版本:" + android.os.Build.VERSION.SDK_INT + " 手机型号:" + android.os.Build.MODEL);
		LogUtil.d("当前的连接有wifi :" + curSSID);

		// With no usable current SSID, the quoting style saved earlier is reused ("1" quoted, "2"
		// bare). Without a saved style, API 15 and above gets quotes.
		if (curSSID == null || "0x".equals(curSSID)) {
			String ssidType = ctx.getSharedPreferences("Push Setting", Context.MODE_PRIVATE).getString("pref_ssid_type", null);
			if (ssidType != null) {
				//上次ssid添加的时候是加引号的
				if (ssidType.equals("1")) {
					wifiConfig.SSID = "\"" + SSID + "\"";
				}
				//不添加引号
				if (ssidType.equals("2")) {
					wifiConfig.SSID = SSID;
				}
			} else {
				if (android.os.Build.VERSION.SDK_INT >= 15) {
					wifiConfig.SSID = "\"" + SSID + "\"";
				} else {
					wifiConfig.SSID = SSID;
				}
			}
		} else {
			// Copies the current SSID's quoting and records it for later calls; for example, a
			// current "\"Home\"" gives "\"Cam\"" and stores "1".
			if (curSSID.startsWith("\"") && curSSID.endsWith("\"")) {
				wifiConfig.SSID = "\"" + SSID + "\"";
				ctx.getSharedPreferences("Push Setting", Context.MODE_PRIVATE).edit().putString("pref_ssid_type", "1").apply();
			} else {
				wifiConfig.SSID = SSID;
				ctx.getSharedPreferences("Push Setting", Context.MODE_PRIVATE).edit().putString("pref_ssid_type", "2").apply();
			}
		}
		LogUtil.d(">>>当前使用连接的SSID:" + wifiConfig.SSID);

		// Removes an older saved config for the same SSID so that addNetwork registers the new
		// settings.
		WifiConfiguration tempConfig = isExsits(SSID);
		if (tempConfig != null) {
			LogUtil.d("移除ssid配置");
			mWifiManager.removeNetwork(tempConfig.networkId);
		}

		if (type == 1) {
			LogUtil.d("无密码连接:");
			// hiddenSSID makes the system probe for this SSID directly, even if it is not
			// broadcast.
			wifiConfig.hiddenSSID = true;
			wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		if (type == 2) {
			LogUtil.d("WIFICIPHER_WEP密码连接:");
			wifiConfig.hiddenSSID = true;
			// A 10, 26 or 58 character hex key is stored bare as raw hex. Any other key is quoted
			// as ASCII, so 12345 is stored as "\"12345\"".
			if (isHexWepKey(password)) {
				wifiConfig.wepKeys[0] = password;
			} else {
				wifiConfig.wepKeys[0] = "\"" + password + "\"";
			}
			wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);

			wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

			wifiConfig.wepTxKeyIndex = 0;
		}
		if (type == 3) {
			LogUtil.d("WIFICIPHER_WPA密码连接:");
			// The pre-shared key is quoted, so it is read as an ASCII passphrase.
			wifiConfig.preSharedKey = "\"" + password + "\"";
			wifiConfig.hiddenSSID = true;
			wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

			wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

			wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);

			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);

			wifiConfig.status = WifiConfiguration.Status.ENABLED;
		}
		return wifiConfig;

	}

	public boolean startScan() {
		// Scanning runs in the background, so the results read just after this may come from an
		// earlier scan. Read failures are printed, and older caches then stay in place.
		boolean isResult = mWifiManager.startScan();
		try {
			mWifiList = mWifiManager.getScanResults();
			mWifiInfo = mWifiManager.getConnectionInfo();
			mWifiConfiguration = mWifiManager.getConfiguredNetworks();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isResult;
	}

	public boolean startScan(int wifiScanIndex) {
		// Only requests a scan; no cache is refreshed.
		boolean isResult = mWifiManager.startScan();

		return isResult;
	}

	public void initWifiList() {
		mWifiList = mWifiManager.getScanResults();
	}

	public void initWifiConfig() {
		mWifiConfiguration = mWifiManager.getConfiguredNetworks();
	}

	public String lookWifiScan() {

		StringBuilder sb = new StringBuilder();

		// mWifiList must already be loaded; entries are numbered from 1.
		for (int i = 0; i < mWifiList.size(); i++) {
			sb.append("\nIndex_" + (i + 1) + "：");
			sb.append(mWifiList.get(i).toString());
		}
		return sb.toString();

	}

	// 判断一个字符串是否是WEP格式的密码
	protected boolean isHexWepKey(String wepKey) {
		// Example: 0123456789 (10 hex characters) passes; a 12-character key fails on length.
		final int len = wepKey.length();

		// WEP-40, WEP-104, and some vendors using 256-bit WEP (WEP-232?)
		if (len != 10 && len != 26 && len != 58)
			return false;

		return isHex(wepKey);
	}

	// 判断一个字符串是否是十六进制字符串
	protected boolean isHex(String key) {
		for (int i = key.length() - 1; i >= 0; i--) {
			final char c = key.charAt(i);
			// Accepts hex digits in either case.
			if (!(c >= '0' && c <= '9' || c >= 'A' && c <= 'F' || c >= 'a' && c <= 'f')) {
				return false;
			}
		}

		return true;
	}

	// 根据capabilities返回Wifi的加密类型
	public String displayKeyBoard(String capabilities) {
		String cipher = "";
		// WPA is checked first, so a network advertising both gives WPA. When neither is found, an
		// empty string is returned.
		if (capabilities.contains("WPA")) {
			cipher = "WPA";
		} else if (capabilities.contains("WEP")) {
			cipher = "WEP";
		}
		return cipher;

	}

	/**
	 * 作用：寻找对应的ssid的信息
	 * @param mssid  wifi名字
	 * @return boolean
	 */
	public boolean findApSsid(String mssid) {
		if (mWifiList != null)
			mWifiList.clear();
		initWifiList();
		// A null mssid throws inside the try on each entry; each error is printed, and the method
		// returns false.
		int serSize = mWifiList.size();
		for (int i = 0; i < serSize; i++) {
			try {
				ScanResult wifi = mWifiList.get(i);
				// Empty and "0x" SSIDs are skipped, and a match needs mssid to equal the scanned
				// SSID, bare or quoted.
				if (wifi.SSID.length() == 0 || "0x".equals(wifi.SSID))
					continue;
				if (mssid.equals(wifi.SSID) || mssid.equals("\"" + wifi.SSID + "\"")) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return false;
	}

}
