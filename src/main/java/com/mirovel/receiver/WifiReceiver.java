/*
 * Forwards Wi-Fi broadcasts to whichever setup and live-view screens have registered themselves.
 * Screens register through the setters and unregister by class name. The references are static, so
 * every receiver instance shares the same set. Each broadcast first calls retDistected on the four
 * core screens. For a network state change, it then reads the current SSID and passes it to
 * networkConnecting, networkConnected or networkDisconnected. Supplicant errors and Wi-Fi state
 * changes are only logged.
 */
package com.mirovel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;

import talvevik.CommonUtil;

import com.mirovel.p2pcam.prolinkmcam.AddSelNetworkActivity;
import com.mirovel.p2pcam.prolinkmcam.AddSelNetworkNewSmartActivity;
import com.mirovel.p2pcam.prolinkmcam.ApAddDeviceSearchActivity;
import com.mirovel.p2pcam.prolinkmcam.ApConnectCameraActivity;
import com.mirovel.p2pcam.prolinkmcam.ApSettingWifiInputActivity;
import com.mirovel.p2pcam.prolinkmcam.LiveViewHanderActivity;
import com.pelmelia.utils.LogUtil;

public class WifiReceiver extends BroadcastReceiver {

	public static final int WIFILIST = 10000;
	public static final int CONNECTEING = 2;
	public static final int CONNECTED = 1;
	public static final int DISCONNECTED = 3;
	public static final int SUSPENDED = 4;
	public static final int UNKNOWN = 5;

	private Context context;
	private WifiManager wifiManager;

	/**
	 * Static, so a screen registered through one instance is notified by any other instance, and
	 * it stays referenced until setUnbindReceiver clears it.
	 */
	private static ApConnectCameraActivity apConnectActivity;
	private static ApAddDeviceSearchActivity apDeviceSearchActivity;
	private static LiveViewHanderActivity liveViewActivity;
	private static ApSettingWifiInputActivity settingWifiActivity;
	private static AddSelNetworkActivity selNetworkActivity;
	private static AddSelNetworkNewSmartActivity selNetworkSmartActivity;

	public void setApConnect(ApConnectCameraActivity apConnect) {
		LogUtil.d("setApConnect");
		// Assigns the static field through this; the call replaces any screen stored before.
		this.apConnectActivity = apConnect;
	}

	public void setApDeviceSearch(ApAddDeviceSearchActivity apDeviceSearch) {
		LogUtil.d("setApConnect");
		this.apDeviceSearchActivity = apDeviceSearch;
	}

	public void setLiveView(LiveViewHanderActivity liveView) {
		LogUtil.d("setApConnect");
		this.liveViewActivity = liveView;
	}

	public void setSettingWifi(ApSettingWifiInputActivity settingWifi) {
		LogUtil.d("setApConnect");
		this.settingWifiActivity = settingWifi;
	}

	public void setSelNetworkActivity(AddSelNetworkActivity selNetwork) {
		LogUtil.d("setApConnect");
		this.selNetworkActivity = selNetwork;
	}

	/**
	 * The overload is chosen by argument type, and the smart-pairing screen has its own slot, so
	 * both selection screens can be registered at once.
	 */
	public void setSelNetworkActivity(AddSelNetworkNewSmartActivity selNetworkSmart) {
		LogUtil.d("setApConnect");
		this.selNetworkSmartActivity = selNetworkSmart;
	}

	/**
	 * Clears the slot whose screen class has exactly this fully qualified name; an unknown name or
	 * null leaves every slot unchanged.
	 */
	public void setUnbindReceiver(String className) {
		LogUtil.d("setUnbindReceiver");
		if (ApConnectCameraActivity.class.getName().equals(className)) {
			this.apConnectActivity = null;
		}
		if (ApAddDeviceSearchActivity.class.getName().equals(className)) {
			this.apDeviceSearchActivity = null;
		}
		if (LiveViewHanderActivity.class.getName().equals(className)) {
			this.liveViewActivity = null;
		}

		if (ApSettingWifiInputActivity.class.getName().equals(className)) {
			this.settingWifiActivity = null;
		}

		if (AddSelNetworkActivity.class.getName().equals(className)) {
			this.selNetworkActivity = null;
		}
		if (AddSelNetworkNewSmartActivity.class.getName().equals(className)) {
			this.selNetworkSmartActivity = null;
		}
	}

	/**
	 * Leaves context and wifiManager null; onReceive uses neither and relies on the context passed
	 * to it.
	 */
	public WifiReceiver() {
	}

	public WifiReceiver(Context context) {
		this.context = context;
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	@Override
	public void onReceive(Context context, Intent intent) {


		// Runs for every action, before the action is checked, so the four core screens get
		// retDistected on any broadcast this receiver is given.
		if (apConnectActivity != null){
			apConnectActivity.retDistected();
		}
		if (apDeviceSearchActivity != null) {
			apDeviceSearchActivity.retDistected();
		}
		if (liveViewActivity != null) {
			liveViewActivity.retDistected();
		}
		if (settingWifiActivity != null) {
			settingWifiActivity.retDistected();
		}

		// Read up front but used only in the network state branch, whose broadcasts carry this
		// extra.
		NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
		// Scan results repeat the same notification, so for them the core screens see retDistected
		// a second time.
		if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
			if (apConnectActivity != null){
				apConnectActivity.retDistected();
			}
			if (apDeviceSearchActivity != null) {
				apDeviceSearchActivity.retDistected();
			}
			if (liveViewActivity != null) {
				liveViewActivity.retDistected();
			}
			if (settingWifiActivity != null) {
				settingWifiActivity.retDistected();
			}
		}
		if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
			LogUtil.d("WIFI连接状态-SUPPLICANT_STATE_CHANGED_ACTION---");
			// Defaults to 0 when the broadcast has no error extra, which is not the authentication
			// error code, so only a reported wrong password is logged.
			int supl_err = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);
			if (supl_err == WifiManager.ERROR_AUTHENTICATING) {
				LogUtil.d("WIFI连接状态-SUPPLICANT_STATE_CHANGED_ACTION---> 密码错误");
			}
		}

		String name;
		if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
			// The SSID is read once here and passed unchanged to every screen notified below.
			State state = networkInfo.getState();
			name = CommonUtil.getSSID(context);
			LogUtil.d(">>>WIFI连接状态-name--->" + name);
			if (state == State.CONNECTING) {
				LogUtil.d("WIFI连接状态-CONNECTING");
				if (apConnectActivity != null){
					apConnectActivity.networkConnecting(name);
				}
				if (apDeviceSearchActivity != null) {
					apDeviceSearchActivity.networkConnecting(name);
				}
				if (liveViewActivity != null) {
					liveViewActivity.networkConnecting(name);
				}
				if (settingWifiActivity != null) {
					settingWifiActivity.networkConnecting(name);
				}
			} else if (state == State.CONNECTED) {

				LogUtil.d(">>>WIFI连接状态-CONNECTED");

				if (apConnectActivity != null){
					apConnectActivity.networkConnected(name);
				}
				if (apDeviceSearchActivity != null) {
					apDeviceSearchActivity.networkConnected(name);
				}
				if (liveViewActivity != null) {
					liveViewActivity.networkConnected(name);
				}
				if (settingWifiActivity != null) {
					settingWifiActivity.networkConnected(name);
				}
				// Only the CONNECTED state reaches the two network selection screens; they receive
				// no connecting or disconnected callbacks.
				if (selNetworkActivity != null) {
					selNetworkActivity.networkConnected(name);
				}
				if (selNetworkSmartActivity != null) {
					selNetworkSmartActivity.networkConnected(name);
				}
			} else if (state == State.DISCONNECTED) {
				LogUtil.d(">>>WIFI连接状态-DISCONNECTED");

				if (apConnectActivity != null){
					apConnectActivity.networkDisconnected(name);
				}
				if (apDeviceSearchActivity != null) {
					apDeviceSearchActivity.networkDisconnected(name);
				}
				if (liveViewActivity != null) {
					liveViewActivity.networkDisconnected(name);
				}
				if (settingWifiActivity != null) {
					settingWifiActivity.networkDisconnected(name);
				}
			} else if (state == State.SUSPENDED) {
				LogUtil.d(">>>WIFI连接状态SUSPENDED");
			} else if (state == State.UNKNOWN) {
				LogUtil.d(">>>WIFI连接状态UNKNOWN");
			}
		}
		if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
		}

		// The extra defaults to 0 when missing, and every value takes the default case, so this
		// only logs the state number.
		if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
			LogUtil.d(">>>WIFI连接状态WIFI_STATE_CHANGED_ACTION:" + wifiState);
			switch (wifiState) {
				default:
					break;
			}
		}
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
		}
	}
}
