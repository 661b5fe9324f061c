/*
 * Sends the phone's current Wi-Fi name and a typed password to nearby cameras through ElianNative
 * smart connection, then opens LanSerchActivity. loadCurrentWifi fills ssid and authType from the
 * connection info and the scan results. Pressing refresh starts the broadcast and a MyTread worker
 * that raises mPress and posts message 100 to the UI-thread handler. When mPress reaches 100 the
 * handler clears bSuc and posts message 200. Message 200 stops the broadcast and starts the search
 * screen for a result, and onActivityResult passes that result on and finishes. onDestroy also
 * clears bSuc and stops the broadcast.
 */
package com.tutk.P2PCam264.DELUX;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mediatek.elian.ElianNative;
import com.mirovel.p2pcam.prolinkmcam.LanSerchActivity;
import com.mirovel.p2pcam.prolinkmcam.R;
import com.pelmelia.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class WiFiSmartSettingActivity extends Activity {
	private TextView ssidText, progressText;
	private EditText passwordEdit;
	private WifiManager wifiManager;
	private ImageButton refreshButton, backButton;
	private ProgressBar progressBar;
	private String ssid;
	private String authMode;
	private byte authType;
	private ElianNative elianNative;
	private String broadcastAddress;

	/**
	 * mPress (0 to 100) is written by the worker thread and read by the handler; setting bSuc to
	 * false ends the worker loop.
	 */
	public int mPress = 0;
	public boolean bSuc = true;
	private List<Object> pendingItems = new ArrayList<Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wifismartsetting);
		this.ssidText = (TextView) findViewById(R.id.tvSSID);
		this.passwordEdit = (EditText) findViewById(R.id.edtWifiPWD);
		this.refreshButton = (ImageButton) findViewById(R.id.btn_refresh);
		this.progressBar = (ProgressBar) findViewById(com.google.android.gms.R.id.progressBar);
		this.progressText = (TextView) findViewById(R.id.txt_progress);

		refreshButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String password = passwordEdit.getText().toString();
				// The field is locked during the check and unlocked again only when the password
				// is empty.
				passwordEdit.setEnabled(false);
				if (password.length() < 1) {
					Toast.makeText(getApplicationContext(), "密码不能为空",
							Toast.LENGTH_LONG).show();
					passwordEdit.setEnabled(true);

				} else {
					LogUtil.d("Start Connection " + "ssid:"
							+ ssid + " mode:"
							+ authMode);
					// authType 1 (WEP) maps to 2 and every other value to 3; for example 9
					// (WPA2-PSK AES), 0 (open) and the EAP codes all give 3.
					int enctype = 0;
					if (authType == 1)// WEP
						enctype = 2;
					else// WPA-WPA2
						enctype = 3;

					// Each press makes a new ElianNative; stopSmartLink stops it and drops the
					// reference.
					elianNative = new ElianNative();
					LogUtil.d("");
					elianNative.InitSmartConnection(null, 1, 1);
					elianNative.StartSmartConnection(ssid, password,
							String.valueOf(enctype));

					// 禁用刷新按钮
					refreshButton.setEnabled(false);
					// Progress is reset to 0 and shown before the worker starts counting.
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(0);
					progressText.setVisibility(View.VISIBLE);
					progressText.setText(getString(R.string.smartProgress)
							+ "0%");

					// 开启线程更新进度条
					new Thread(new MyTread()).start();

				}
			}

		});

		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mPress = 0;
				finish();
			}
		});
		loadCurrentWifi();
	}

	private void loadCurrentWifi() {
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		// With Wi-Fi off nothing is loaded, so ssid stays null and authType stays 0.
		if (wifiManager.isWifiEnabled()) {
			// 获取连接状态信息
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ip = wifiInfo.getIpAddress();  
			broadcastAddress = ((ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + ".255");  
			// getSSID returns UTF-8 names in quotes; the quotes are stripped below, so "\"Home\""
			// becomes Home and can match the unquoted ScanResult.SSID.
			this.ssid = wifiInfo.getSSID();
			int ssidLength = ssid.length();

			if (ssidLength < 1)
				return;

			if (ssid.startsWith("\"") && ssid.endsWith("\"")) // 如果 ssid
																// 两边是"",那么去掉
				ssid = ssid.substring(1, ssidLength - 1);
			ssidText.setText(ssid);

			List<ScanResult> wifiList = wifiManager.getScanResults();
			int wifiSize = wifiList.size();
			// The first result with this SSID that has any security sets authType and breaks; open
			// matches keep looking. If nothing matches, authType stays 0 and authMode stays null.
			for (int i = 0; i < wifiSize; i++) {
				ScanResult result = wifiList.get(i);
				if (result.SSID.equals(ssid)) {
					String capabilities = result.capabilities;
					LogUtil.d("当前手机的wifi模式:" + capabilities);

					boolean b1 = capabilities.contains("WPA-PSK");
					boolean b2 = capabilities.contains("WPA2-PSK");
					boolean b3 = capabilities.contains("WPA-EAP");
					boolean b4 = capabilities.contains("WPA2-EAP");
					boolean b5 = capabilities.contains("TKIP");
					boolean b6 = capabilities.contains("CCMP");
					// WEP is tested first, then the cases with the most flags, so a mixed access
					// point lands on the fullest case:
					// "[WPA-PSK-CCMP+TKIP][WPA2-PSK-CCMP+TKIP][ESS]" sets b1, b2, b5 and b6 and
					// gives 14.
					if (capabilities.contains("WEP")) {
						authMode = "OPEN-WEP";
						authType = 1; // WEP
					} else if (b1 && b2 && b6 && b5) {
						authType = 14;
						authMode = "WPA-PSK WPA2-PSK TKIP AES";
					} else if (b1 && b2 && b5) {
						authType = 13;
						authMode = "WPA-PSK WPA2-PSK TKIP";
					} else if (b1 && b2 && b6) {
						authType = 12;
						authMode = "WPA-PSK WPA2-PSK AES";
					} else if (b2 && b6 && b5) {
						authType = 11;
						authMode = "WPA2-PSK TKIP";
					} else if (b2 && b5) {
						authType = 10;
						authMode = "WPA2-PSK TKIP";
					} else if (b2 && b6) {
						authType = 9;
						authMode = "WPA2-PSK AES";
					} else if (b1 && b6 && b5) {
						authType = 8;
						authMode = "WPA-PSK TKIP";
					} else if (b1 && b5) {
						authType = 7;
						authMode = "WPA-PSK TKIP";
					} else if (b1 && b6) {
						authType = 6;
						authMode = "WPA-PSK AES";
					} /** EAP **/
					else if (b3 && b4) {
						authType = 5;
						authMode = "WPA-EAP WPA2-EAP";
					} /** EAP **/
					else if (b4) {
						authType = 4;
						authMode = "WPA2-EAP";
					} /** EAP **/
					else if (b3) {
						authType = 3;
						authMode = "WPA-EAP";
					} else {
						authType = 0;
						authMode = "OPEN";
						// an open match keeps looking at further results with the same SSID
						continue;
					}
					break;
				}
			}
			LogUtil.d("当前wifi的连接模式Auth Mode  = " + authMode);
		}
	}

	/**
	 * Counts 100 steps of 200 ms each, about 20 seconds, and posts message 100 after every step.
	 */
	public class MyTread implements Runnable {

		@Override
		public void run() {

			mPress = 0;

			// Exits when mPress reaches 100, or sooner once the handler or onDestroy sets bSuc to
			// false.
			while (mPress < 100 && bSuc == true) {
				try {
					Thread.sleep(200);
					mPress++;
					handler.obtainMessage(100).sendToTarget();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Created in a field initializer while the activity is built on the main thread, so messages
	 * from the worker are handled on the UI thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// 更新进度条
			if (msg.what == 100) {

				// mPress is read when the message is handled, not when it was sent, so the shown
				// value can be ahead of the message that triggered it.
				if (mPress < 100) {
					progressBar.setProgress(mPress);
					progressText.setText("正在跳转：" + mPress + "%");
				}
				// Reaching 100 stops the worker loop and queues message 200 to finish the flow.
				if (mPress == 100) {
					bSuc = false;
					handler.obtainMessage(200).sendToTarget();
				}
			} else if (msg.what == 200) {
				// Hides the progress views, stops the broadcast and opens LanSerchActivity with
				// request code 0, which onActivityResult checks.
				progressBar.setVisibility(View.GONE);
				progressText.setVisibility(View.GONE);
				stopSmartLink();

				Intent intent = new Intent();
				intent.setClass(WiFiSmartSettingActivity.this,
						LanSerchActivity.class);
				startActivityForResult(intent, 0);
			} else if (msg.what == 300) {

				// 无摄像机
				Toast.makeText(
						WiFiSmartSettingActivity.this,
						WiFiSmartSettingActivity.this
								.getString(R.string.smartNoCamera),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Clearing bSuc ends a running worker loop so it stops posting to a destroyed screen.
	 */
	protected void onDestroy() {
		super.onDestroy();
		mPress = 0;
		bSuc = false;
		stopSmartLink();
	}

	private void stopSmartLink() {
		LogUtil.d("停止SmartLink广播");
		// The null check and reset let both message 200 and onDestroy call this; whichever runs
		// second does nothing.
		if (elianNative != null) {
			elianNative.StopSmartConnection();
			elianNative = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for request 0 passes the extras on with RESULT_OK; any other outcome
		// finishes with no result set, so the caller sees RESULT_CANCELED.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();

			Intent intent_back = new Intent();
			intent_back.putExtras(bundle);
			setResult(RESULT_OK, intent_back);
			finish();
		} else
			finish();
	}
}
