/*
 * Adds a camera to the app's database in one of two ways and hands the new entry back to the
 * calling activity as a result bundle. In wired mode the user types or scans a 20-character UID
 * and a security code, which are checked and then saved at once. In wireless mode the phone joins
 * the camera's own hotspot on a worker thread. A connectivity receiver waits for that link, and a
 * LAN search finds the camera's UID. The camera is then sent the home Wi-Fi settings, and after
 * ten seconds the phone rejoins the home network and saves the device. Fields filled by onCreate,
 * onActivityResult and validateWirelessInput carry the SSIDs, passwords and cipher types between
 * these steps, and messageHandler brings the worker thread's results back to the main thread.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirovel.p2pcam.prolinkmcam.WifiConnect.WifiCipherType;
import com.mirovel.util.WifiAdmin;
import com.pelmelia.utils.LogUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.st_LanSearchInfo;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;
import com.tutk.P2PCam264.DELUX.SelectAPActivity;
import com.tutk.P2PCam264.DeviceOnCloud.DeviceOnCloudClientInterface;
import com.tutk.P2PCam264.MyCamera;

import general.DatabaseManager;
import general.ThreadTPNS;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceActivity extends Activity implements OnClickListener, IRegisterIOTCListener, DeviceOnCloudClientInterface {
	private final String TAG = "AddDeviceActivity";

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; SELECT_AP picks the
	 * home network and SELECT_DEV_AP picks the camera's hotspot.
	 */
	public static final int REQUEST_CODE_GETUID_BY_SCAN_BARCODE = 0;
	public static final int REQUEST_CODE_SELECT_AP = 1;
	public static final int REQUEST_CODE_CHECK_DEVICE = 2;
	public static final int REQUEST_CODE_NFC = 3;
	public static final int REQUEST_CODE_NFC_CONNECTING = 4;
	public static final int REQUEST_CODE_SELECT_DEV_AP = 5;

	public static final int RESP_CODE_SET_WIFI = 78;
	public static final int RESP_CODE_ADD = 79;
	public static final int RESP_CODE_RECONNECT = 80;

	public static final int ADD_DEVICE_FROM_CLOUD = 0;
	public static final int ADD_DEVICE_FROM_WIRED = 1;
	public static final int ADD_DEVICE_FROM_WIRELESS = 2;

	private ScrollView scrollView;
	private ImageButton wiredButton;
	private ImageButton wirelessButton;
	private TextView wiredText;
	private TextView wirelessText;
	// Wire控制
	private EditText uidEdit;
	private EditText securityCodeEdit;
	private EditText nickNameEdit;
	private LinearLayout wiredLayout;
	// 无线控制
	private EditText apPwdEdit;
	private TextView apSsidText;
	private EditText wifiPwdEdit;
	private TextView wifiSsidText;
	private EditText uidPwdEdit;
	private LinearLayout wirelessLayout;

	private LinearLayout errorLayout;
	private TextView errorText;

	private LinearLayout switchLayout;

	/**
	 * Cipher of the home network, set either from the scan match in onCreate or from the
	 * SelectAPActivity result; it stays null when neither finds it, and null maps to encryption
	 * code 0 in the result bundle.
	 */
	private WifiConnect.WifiCipherType wifiCipherType = null;
	/**
	 * Set only from the device-hotspot selection and passed to wifiAdmin.connect when apPassword
	 * is non-empty.
	 */
	private WifiConnect.WifiCipherType apCipherType = null;

	private String intentUid = null;
	private String scannedUid = null;
	private String apSsid = null;
	/**
	 * Defaults to empty, and switchWifi takes an empty value to mean "join apScanResult directly"
	 * instead of connecting with a password.
	 */
	private String apPassword = "";

	private String wifiSsid = null;
	private String wifiPassword = null;
	private String defaultCameraName = "IP Camera";
	/**
	 * Filled from uidPwdEdit by validateWirelessInput and used as the camera's admin password in
	 * wireless mode, both for the connection and for the saved record.
	 */
	private String viewPassword="";

	/**
	 * The camera hotspot chosen in SelectAPActivity; switchWifi does nothing but show a tip while
	 * it is null.
	 */
	private ScanResult apScanResult;
	private ScanResult selectedScanResult;
	private ConnectionChangeReceiver connectionReceiver;

	private ProgressDialog progressDialog;

	private MyCamera camera;

	/**
	 * Built during activity construction on the main thread, so handleMessage runs there;
	 * SearchThread posts what=20 and case 20 schedules what=10, while the camera callbacks post
	 * their own codes, and any value other than 10 or 20 falls through the switch.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Final wireless step, reached 10 s after the Wi-Fi settings were sent: it closes
				// the progress dialog, rejoins the home network, saves the device and finishes
				// with RESULT_OK.
				case 10: {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					Log.i("AAAA", "10s后切换wifi--------" + searchedUid);
					// The connect result is only logged; the device is saved and the activity
					// finishes whether or not the phone got back onto the home network.
					if (wifiAdmin.connect(wifiSsid, wifiPassword, wifiCipherType)) {
						Log.i("AAAA", "10s后切换wifi，且切换成功--------" + searchedUid);
					}
					DatabaseManager databaseManager = DatabaseManager.getInstance(AddDeviceActivity.this);
					databaseManager.open();
					// In wireless mode the record is always stored with the nickname "Camera" and
					// the admin password taken from viewPassword.
					long id = databaseManager.addDevice("Camera", searchedUid, "", "", "admin", viewPassword, 3, 0);
					databaseManager.close();
					Toast.makeText(AddDeviceActivity.this, getText(R.string.tips_add_camera_ok).toString(), Toast.LENGTH_SHORT).show();
					Bundle bundle = new Bundle();
					bundle.putLong("db_id", id);
					bundle.putString("dev_nickname", "Camera");
					bundle.putString("dev_uid", searchedUid);
					bundle.putString("dev_name", "");
					bundle.putString("dev_pwd", "");
					bundle.putString("wifi_ssid", wifiSsid);
					bundle.putString("wifi_password", wifiPassword);
					// Encryption code for the bundle: NOPASS gives 1, WEP gives 2, WPA gives 3,
					// and null or any other type leaves 0.
					int type_enc = 0;
					if (wifiCipherType == WifiCipherType.WIFICIPHER_NOPASS)
						type_enc = 1;
					else
						if (wifiCipherType == WifiCipherType.WIFICIPHER_WEP)
							type_enc = 2;
						else
							if (wifiCipherType == WifiCipherType.WIFICIPHER_WPA)
								type_enc = 3;
					bundle.putInt("wifi_enc", type_enc);
					bundle.putString("view_acc", "admin");
					bundle.putString("view_pwd", viewPassword);
					bundle.putInt("video_quality", 0);
					bundle.putInt("camera_channel", 0);
					Intent result = new Intent();
					result.putExtras(bundle);
					setResult(RESULT_OK, result);
					finish();
					break;
				}
				// Runs once SearchThread has found a UID on the camera's hotspot; a UID already in
				// the live camera list is reported as a duplicate and the flow stops there.
				case 20: {
					LogUtil.d("SEARCHUIDOK--------"+searchedUid);
					boolean isDuplicated = false;
					for (final MyCamera c : NewMultiViewHanlerActivity.CameraList) {
						// The match ignores case, so a found UID that differs from an existing one
						// only in letter case still counts as a duplicate.
						if (searchedUid.equalsIgnoreCase(c.getUID())) {
							isDuplicated = true;
							break;
						}
					}
					if (isDuplicated) {
						errorText.setText(getText(R.string.tips_add_camera_duplicated));
						errorLayout.setVisibility(View.VISIBLE);
					} else {
						// 对设备进行连接
						camera = new MyCamera("Camera", searchedUid, "admin", viewPassword);
						// The session is connected and channel 0 is started before the listener is
						// registered, so session and IOCtrl callbacks from then on are posted to
						// messageHandler.
						camera.connect(searchedUid);
						camera.start(0, "admin", viewPassword);
						camera.registerIOTCListener(AddDeviceActivity.this);
						int type_enc=0 ;
						if (wifiCipherType == WifiCipherType.WIFICIPHER_NOPASS)
							type_enc=1 ;
						else
							if (wifiCipherType == WifiCipherType.WIFICIPHER_WEP)
								type_enc=2 ;
							else
								if(wifiCipherType == WifiCipherType.WIFICIPHER_WPA)
									type_enc=3 ;


						// 设定AP和修改Wifi配置
						camera.sendIOCtrl(0,
								834,
								AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.parseContent(
										wifiSsid.getBytes(),
										wifiPassword.getBytes(),
										(byte)0x00,
								        (byte)type_enc
										));

						// Gives the camera ten seconds to take the new settings before case 10
						// moves the phone off its hotspot.
						messageHandler.sendEmptyMessageDelayed(10, 10000);
					}
					break;
				}

			}
		};
	};

	private enum ConnectMode {
		WIRED, WIRELESS
	}

	/**
	 * Starts as WIRED; onCreate switches to WIRELESS and hides the mode switch when the scanned
	 * code carries a hotspot SSID.
	 */
	private ConnectMode connectMode = ConnectMode.WIRED;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d(TAG, ">>>onCreate");
		setContentView(R.layout.add_device);
		scrollView = (ScrollView) findViewById(R.id.uidlayout);

		uidEdit = (EditText) findViewById(R.id.edtUID);
		securityCodeEdit = (EditText) findViewById(R.id.edtSecurityCode);
		nickNameEdit = (EditText) findViewById(R.id.edtNickName);
		errorLayout = (LinearLayout) findViewById(R.id.layoutErr);
		errorText = (TextView) findViewById(R.id.tvErr);
		wiredLayout = (LinearLayout) findViewById(R.id.ll_wired);
		wirelessLayout = (LinearLayout) findViewById(R.id.ll_wireless);

		apPwdEdit = (EditText) findViewById(R.id.edtAPPWD);
		apSsidText = (TextView) findViewById(R.id.edtAPSSID);
		wifiPwdEdit = (EditText) findViewById(R.id.edtWifiPWD);
		wifiSsidText = (TextView) findViewById(R.id.tvSSID);
		uidPwdEdit = (EditText) findViewById(R.id.edtUIDPWD);

		// An explicit "intent_uid" takes priority; only when it is absent is "SCAN_RESULT" parsed,
		// so one of the two extras must be present whenever a bundle is passed.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			intentUid = bundle.getString("intent_uid");
			if (intentUid == null) {
				String scanResult = bundle.getString("SCAN_RESULT");
				// The scan text is split on "/": "UID/CamAP/1234" gives UID, hotspot SSID "CamAP"
				// and hotspot password "1234", and "UID/CamAP" sets only the SSID, leaving
				// apPassword empty.
				String[] split = scanResult.split("/");
				scannedUid = split[0];
				if (split.length > 2) {
					apSsid = split[1];
					apPassword = split[2];
				} else if (split.length > 1) {
					apSsid = split[1];
				}
			} else {
				Log.i("search", intentUid);
				uidEdit.setText(intentUid);
				uidEdit.setEnabled(false);
			}
		}

		if (scannedUid != null) {
			// UIDs longer than 20 characters are reduced to their uppercase letters and digits, so
			// "AB-CD-12" style input loses its dashes and any lowercase characters.
			if (scannedUid.length() > 20) {

				String tmpUID = "";
				for (int i = 0; i < scannedUid.length(); i++) {
					if (scannedUid.substring(i, i + 1).matches("[A-Z0-9]{1}")) {
						tmpUID = tmpUID + scannedUid.substring(i, i + 1);
					}
				}
				scannedUid = tmpUID;
			}
			uidEdit.setText(scannedUid);
			uidEdit.setEnabled(false);
		}

		if (apSsid != null) {
			apSsidText.setText(apSsid);
		}

		if (apPassword != null) {
			apPwdEdit.setText(apPassword);
		}

		setupListeners();

		switchLayout = (LinearLayout) findViewById(R.id.layoutSwitch);

		wiredButton = (ImageButton) findViewById(R.id.btnWired);
		wirelessButton = (ImageButton) findViewById(R.id.btnWireless);
		wiredText = (TextView) findViewById(R.id.tvWired);
		wirelessText = (TextView) findViewById(R.id.tvWireless);
		this.wiredButton.setOnClickListener(this);
		this.wirelessButton.setOnClickListener(this);
		wiredButton.setBackgroundResource(R.drawable.btn_wire_h);
		wiredText.setTextColor(Color.WHITE);

		// A scanned hotspot SSID means wireless provisioning, so only the wireless form is shown
		// and the user cannot switch back to wired.
		if (apSsid != null) {
			switchLayout.setVisibility(View.GONE);
			wifiPwdEdit.setEnabled(true);
			connectMode = ConnectMode.WIRELESS;
			wiredLayout.setVisibility(View.GONE);
			wirelessLayout.setVisibility(View.VISIBLE);
		}

		wifiAdmin = new WifiAdmin(AddDeviceActivity.this);
		// The current network's cipher is read from the scan list; if the list does not yet hold
		// the current SSID, wifiCipherType and selectedScanResult stay null.
		wifiAdmin.startScan();
		wifiList = wifiAdmin.getWifiList();
		String ssid = wifiAdmin.getSSID().toString();
		// Android reports the SSID wrapped in double quotes, e.g. "\"Home\"", while
		// ScanResult.SSID has none, so the quotes are removed before comparing.
		ssid = ssid.replace("\"", "");
		wifiSsidText.setText(ssid);
		Log.i("AAAA", "ssid=" + ssid);
		for (ScanResult sr : wifiList) {
			String scanSsid = sr.SSID;
			if (!ssid.equals(scanSsid)) {
				continue;
			}

			selectedScanResult = sr;
			// WPA is tested before WEP, so capabilities such as "[WPA2-PSK-CCMP][ESS]" give WPA,
			// and anything with neither marker counts as open.
			if (sr.capabilities.toUpperCase().contains("WPA")) {
				this.wifiCipherType = WifiCipherType.WIFICIPHER_WPA;
			} else if (sr.capabilities.toUpperCase().contains("WEP")) {
				this.wifiCipherType = WifiCipherType.WIFICIPHER_WEP;
			} else {
				this.wifiCipherType = WifiCipherType.WIFICIPHER_NOPASS;
			}
			break;
		}

		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}

	List<ScanResult> wifiList = new ArrayList<ScanResult>();
	private WifiAdmin wifiAdmin;

	/**
	 * Runs on a worker thread. Nothing is done until a device hotspot has been chosen. The Toast
	 * calls here are posted to the main thread.
	 */
	private void switchWifi() {
		Log.i("Arvid", "开始wifi切换111111");

		Log.i("Arvid", "开始wifi切换222222");

		// connect ap
		if (apScanResult == null) {
			Log.i("Arvid", "开始wifi切换3333333");
			showTipOnUi("请选择设备热点");
		} else {
			Log.i("Arvid", "开始wifi切换444444");
			boolean result = true;
			// A non-empty apPassword joins the hotspot with that password; an empty apPassword
			// joins apScanResult directly.
			if (!"".equals(apPassword)) {
				Log.i("Arvid", "开始wifi切换555555");
				result = this.wifiAdmin.connect(apSsid, apPassword,
						apCipherType);
			} else {
				Log.i("Arvid", "开始wifi切换66666");
				result = this.wifiAdmin.connectSpecificAP(apScanResult);
			}
			Log.i("Arvid", "开始wifi切换777777");
			// On failure only a tip is shown; the progress dialog opened in onClick stays up.
			if (!result) {
				// 弹出一个窗口对用户进行提示
				Log.i("Arvid", "开始wifi切换888888");
				showTipOnUi("切换wifi失败");
			} else {
				// 对wifi切换进行监听
				Log.i("Arvid", "开始wifi切换99999");
				// The receiver is registered only after the connect request succeeds; it is
				// removed again in onWifiSwitched or onDestroy.
				connectionReceiver = new ConnectionChangeReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				registerReceiver(connectionReceiver, filter);
			}
			Log.i("Arvid", "wifi切换完成10101010101");
		}
	}

	/**
	 * Lets switchWifi, which runs off the main thread, show a Toast by posting it to the UI
	 * thread.
	 */
	private void showTipOnUi(final String tip) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AddDeviceActivity.this, tip, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Watches connectivity broadcasts until the phone is connected to the camera's hotspot, then
	 * starts the UID search.
	 */
	public class ConnectionChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String currentWifiSSIDStr = wifiAdmin.getCurConnSSID(context);
			// Both SSIDs are compared without quotes, since getCurConnSSID may return the quoted
			// form while apSsid comes from the text view.
			if (currentWifiSSIDStr.contains("\"")) {
				currentWifiSSIDStr = currentWifiSSIDStr.replaceAll("\"", "");
			}
			String currentTesterSSIDStr = apSsid;
			if (currentTesterSSIDStr.contains("\"")) {
				currentTesterSSIDStr = currentTesterSSIDStr.replaceAll("\"", "");
			}
			Parcelable parcelableExtra = intent
					.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			if (null != parcelableExtra) {
				NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
				State state = networkInfo.getState();
				boolean isConnected = state == State.CONNECTED;
				if (isConnected) {
					// Both the SSID match and wifiAdmin.isConnect(apScanResult) must hold before
					// searching; broadcasts for any other network are ignored.
					if (currentWifiSSIDStr.equals(currentTesterSSIDStr)) {
						// 已连接到设备热点
						if (wifiAdmin.isConnect(apScanResult)) {
							/* 开启搜索，将有UID的给集合起来 */
							onWifiSwitched();
						} else if (wifiAdmin.isConnect(selectedScanResult)) {
							// 原来的wifi
							Log.i("AAAA", "wifi change back");
						}
					}
				}
			}
		}
	}

	/**
	 * Unregistering first stops later broadcasts from starting a second search; the catch covers
	 * the receiver already being unregistered.
	 */
	private void onWifiSwitched() {
		try {
			unregisterReceiver(connectionReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		new SearchThread().start();
	}

	private List<SearchResult2> searchResults = new ArrayList<SearchResult2>();

	/**
	 * Searches the LAN up to four times, about 2 s apart, and posts what=20 for the first
	 * non-empty UID; if every round finds none, the thread ends without posting anything.
	 */
	private class SearchThread extends Thread {
		@Override
		public void run() {
			super.run();
			searchedUid = "";
			int i = 0;

			while (i < 4) {
				st_LanSearchInfo[] lanSearch = Camera.SearchLAN();
				if (lanSearch != null && lanSearch.length > 0) {
					for (st_LanSearchInfo info : lanSearch) {
						// The UID byte array is turned into a string and trimmed, so an entry that
						// is blank after trimming is skipped and the next one is tried.
						searchedUid = new String(info.UID).trim();

						Log.i("AAAA", "SecarchUID = " + searchedUid);
						if (searchedUid == null || searchedUid.equals("")) {
							continue;
						}
						searching = false;
						android.os.Message msg = messageHandler.obtainMessage();
						msg.what = 20;
						messageHandler.sendMessage(msg);
						return;
					}
				}
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				i++;
			}
		}
	}

	private boolean searching = true;

	private class SearchResult2 {
		public String uid;
		public String ip;
	}

	/**
	 * Adapter over searchResults, each row showing an entry's uid and ip.
	 */
	private class SearchResultListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		@Override
		public int getCount() {
			return searchResults.size();
		}

		@Override
		public Object getItem(int position) {
			return searchResults.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SearchResult2 r = (SearchResult2) getItem(position);
			// Rows are inflated once and later reused through the ViewHolder kept in the view's
			// tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.search_device_result,
						null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.uid = (TextView) convertView.findViewById(R.id.uid);
				viewHolder.ip = (TextView) convertView.findViewById(R.id.ip);
				convertView.setTag(viewHolder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();

			holder.uid.setText(r.uid);
			holder.ip.setText(r.ip);

			return convertView;
		}

		public final class ViewHolder {
			public TextView uid;
			public TextView ip;
		}
	}

	/**
	 * Wires the password fields to scroll the form down and the SSID labels to open
	 * SelectAPActivity for the home network or the camera hotspot.
	 */
	private void setupListeners() {
		apPwdEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// The 350 ms delay lets the focus change settle before scrolling; ScrollView
					// clamps scrollTo, so scrolling by the screen height reaches the bottom of the
					// form without going past it.
					messageHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							DisplayMetrics dm = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(
									dm);
							scrollView.scrollTo(0, dm.heightPixels);
						}
					}, 350);
				}
			}
		});

		apPwdEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				messageHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						scrollView.scrollTo(0, dm.heightPixels);
					}
				}, 350);
			}
		});

		wifiPwdEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					messageHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							DisplayMetrics dm = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(
									dm);
							scrollView.scrollTo(0, dm.heightPixels);
						}
					}, 350);
				}
			}
		});

		wifiPwdEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				messageHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						scrollView.scrollTo(0, dm.heightPixels);
					}
				}, 350);
			}
		});

		// The current SSID goes along as "ssid"; the pick comes back through onActivityResult
		// under REQUEST_CODE_SELECT_AP.
		wifiSsidText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddDeviceActivity.this,
						SelectAPActivity.class);
				intent.putExtra("ssid", wifiSsidText.getText().toString());
				startActivityForResult(intent, REQUEST_CODE_SELECT_AP);
			}
		});

		apSsidText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent(AddDeviceActivity.this, SelectAPActivity.class);
				intent2.putExtra("ap_ssid", apSsidText.getText().toString());
				startActivityForResult(intent2, REQUEST_CODE_SELECT_DEV_AP);
			}
		});

	}

	/**
	 * The mode buttons only record the mode; the confirm buttons run the wired save or start
	 * wireless provisioning depending on it.
	 */
	@Override
	public void onClick(View vView) {

		switch (vView.getId()) {

			case R.id.btnWired: {
				connectMode = ConnectMode.WIRED;
			}
			break;

			case R.id.btnWireless: {
				connectMode = ConnectMode.WIRELESS;
			}
			break;

			case R.id.addDeviceSure:
			case R.id.bar_right_imgBtn:

				if (connectMode == ConnectMode.WIRED) {
					// Wired adds carry no Wi-Fi settings, so the result bundle gets null SSID and
					// password.
					this.wifiPassword = null;
					this.wifiSsid = null;
					this.addWiredDevice();
				} else {// 开始自动模式无线配置
					Log.i("Arvid", "点击了无线添加");
					boolean validated = this.validateWirelessInput();
					if (validated) {
						Log.i("Arvid", "进入了无线添加");
						progressDialog = new ProgressDialog(this);
						progressDialog.setMessage(getResources().getString(
								R.string.waiting));
						progressDialog.show();
						// 开始切换wifi
						new Thread(new Runnable() {

							@Override
							public void run() {
								// switchWifi waits on Wi-Fi connect calls, so it runs on its own
								// thread while the progress dialog stays on screen.
								AddDeviceActivity.this.switchWifi();
							}
						}).start();

					}
				}
				break;
		}
	}

	/**
	 * Checks the nickname, then that the UID is present, 20 characters long and alphanumeric, then
	 * the security code; the first failure is shown and nothing is saved.
	 */
	private void addWiredDevice() {
		String nickName = nickNameEdit.getText().toString();;
		final String uid = uidEdit.getText().toString().trim();
		final String securityCode = securityCodeEdit.getText().toString().trim();
		if (nickName.length() == 0) {
			errorText.setText(getText(R.string.tips_camera_name));
			errorLayout.setVisibility(View.VISIBLE);
		} else if (uid.length() == 0) {
			errorText.setText(getText(R.string.tips_dev_uid));
			errorLayout.setVisibility(View.VISIBLE);
		} else if (uid.length() != 20) {
			errorText.setText(getText(R.string.tips_dev_uid_character));
			errorLayout.setVisibility(View.VISIBLE);
		} else if(!uid.matches("[a-zA-Z0-9]+")){
			errorText.setText(getText(R.string.tips_dev_uid_special_characters));
			errorLayout.setVisibility(View.VISIBLE);
		} else if (securityCode.length() == 0) {
			errorText.setText(getText(R.string.tips_dev_security_code));
			errorLayout.setVisibility(View.VISIBLE);
		} else {
			// ThreadTPNS is started with the UID and 2 as soon as the input passes validation,
			// before the duplicate check.
			new ThreadTPNS(this,uid,2).start();
			// 首先判断该UID是否已经存在
			boolean isDuplicated = false;
			// Same case-insensitive UID check against the live camera list as in the wireless
			// path.
			for (final MyCamera c : NewMultiViewHanlerActivity.CameraList) {
				if (uid.equalsIgnoreCase(c.getUID())) {
					isDuplicated = true;
					break;
				}
			}
			if (isDuplicated) {
				errorText.setText(getText(R.string.tips_add_camera_duplicated));
				errorLayout.setVisibility(View.VISIBLE);
			} else {
				int type_enc=0 ;
				DatabaseManager databaseManager = DatabaseManager.getInstance(this);
				databaseManager.open();
				long id = databaseManager.addDevice(nickName, uid, "", "","admin", securityCode, 3, 0);
				databaseManager.close();

				Toast.makeText(this, getText(R.string.tips_add_camera_ok).toString(), Toast.LENGTH_SHORT).show();
				Bundle bundle = new Bundle();
				bundle.putLong("db_id", id);
				bundle.putString("dev_nickname", nickName);
				bundle.putString("dev_uid", uid);
				bundle.putString("dev_name", "");
				bundle.putString("dev_pwd", "");

				bundle.putString("wifi_ssid", this.wifiSsid);
				bundle.putString("wifi_password", this.wifiPassword);
				 LogUtil.d(new StringBuilder().append(">>>连接的路由类型:type_enc:").append(type_enc).toString());
				 // The code is derived from the cipher found in onCreate or chosen later, even
				 // though wired mode sends no SSID or password.
				 if (wifiCipherType == WifiCipherType.WIFICIPHER_NOPASS)
					type_enc=1 ;
				 else
				 if (wifiCipherType == WifiCipherType.WIFICIPHER_WEP)
					type_enc=2 ;
				 else
				  if(wifiCipherType == WifiCipherType.WIFICIPHER_WPA)
					type_enc=3 ;

				bundle.putInt("wifi_enc", type_enc);

				bundle.putString("view_acc", "admin");
				bundle.putString("view_pwd", securityCode);
				bundle.putInt("video_quality", 0);
				bundle.putInt("camera_channel", 0);
				/* 添加完成后, 将结果通过Intent传回上层 */
				Intent result = new Intent();
				result.putExtras(bundle);
				setResult(RESULT_OK, result);
				finish();
			}
		}
	}

	/*无线自动配网模式出错原因判断,没有apSsidText或者错了，没有wifiSsidText或者错了，没有wifiPwdEdit或者错了，nickNameEdit，viewPassword(securityCode)没有**/
	private boolean validateWirelessInput() {
		// Copies every wireless form field into the activity's fields before checking, so
		// switchWifi and the handler cases read the values as they were when the user confirmed.
		Boolean validated = false;
		viewPassword = uidPwdEdit.getText().toString();
		apSsid = apSsidText.getText().toString();
		apPassword = apPwdEdit.getText().toString();
		wifiSsid = wifiSsidText.getText().toString();
		wifiPassword = wifiPwdEdit.getText().toString();
		String nickName = nickNameEdit.getText().toString();
		String securityCode = securityCodeEdit.getText().toString().trim();
		 LogUtil.d(TAG, ">>>>doCheck");
		// The first empty field in this order is reported: hotspot SSID, home SSID, home password,
		// nickname, then the camera password; the hotspot password may be empty.
		if (apSsid.length() == 0) {
			errorText.setText(getText(R.string.tips_enter_AP));
			errorLayout.setVisibility(View.VISIBLE);
		} else if (wifiSsid.length() == 0) {
			errorText.setText(getText(R.string.tips_enter_WIFI));
			errorLayout.setVisibility(View.VISIBLE);
		} else if (wifiPassword.length() == 0) {
			errorText.setText(getText(R.string.tips_enter_WIFI_PWD));
			errorLayout.setVisibility(View.VISIBLE);
		} else if (nickName.length() == 0) {
			errorText.setText(getText(R.string.tips_camera_name));
			errorLayout.setVisibility(View.VISIBLE);
		} else if (viewPassword.length() == 0) {
			errorText.setText(getText(R.string.tips_dev_security_code));
			errorLayout.setVisibility(View.VISIBLE);
		} else{
			validated = true;
		}
		return validated;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Some scanners return the text as "SCAN_RESULT" and others only as a "result" extra, so
		// both are tried.
		if (requestCode == REQUEST_CODE_GETUID_BY_SCAN_BARCODE) {
			if (resultCode == RESULT_OK) {
				String result = intent.getStringExtra("SCAN_RESULT");
				if ((result == null)) {
					Bundle extras = intent.getExtras();
					if (extras != null) {
						result = extras.getString("result");
					}
				}

				if (result != null) {
					// The same reduction as in onCreate: longer than 20 characters keeps only A–Z
					// and 0–9.
					if (result.length() > 20) {
						String tmpUID = "";
						for (int i = 0; i < result.length(); i++) {
							if (result.substring(i, i + 1).matches("[A-Z0-9]{1}")) {
								tmpUID = tmpUID + result.substring(i, i + 1);
							}
						}
						result = tmpUID;
					}
					uidEdit.setText(result);
					securityCodeEdit.requestFocus();
				}
			}
		} else if (requestCode == REQUEST_CODE_SELECT_AP) {
			if (resultCode == RESULT_OK) {
				String ssid = intent.getStringExtra("SSID");
				// SelectAPActivity returns the cipher as a Serializable WifiCipherType and the
				// chosen ScanResult as a Parcelable under "scanRes".
				wifiCipherType = (WifiCipherType) intent.getSerializableExtra("enc");
				selectedScanResult = intent.getParcelableExtra("scanRes");
				Log.i("AAAA", "33333 scanRes = " + (selectedScanResult==null));
				if (ssid != null) {
					wifiSsidText.setText(ssid);
				}
			}
		} else if (requestCode == REQUEST_CODE_SELECT_DEV_AP) {
			if (resultCode == RESULT_OK) {
				String ssid = intent.getStringExtra("SSID");
				apCipherType = (WifiCipherType) intent.getSerializableExtra("enc");
				// This ScanResult is the one switchWifi joins and the receiver checks with
				// isConnect.
				apScanResult = intent.getParcelableExtra("scanRes");
				Log.i("AAAA", "2222 scanRes = " + (apScanResult==null));
				if (ssid != null) {
					apSsidText.setText(ssid);
				}
			}
		}
	}

	private String searchedUid = "";

	@Override
	public void receiveFrameData(Camera camera, int avChannel, byte[] imgData) {
	}

	@Override
	public void receiveFrameDataForMediaCodec(  //视频帧的回调函数接口
											   Camera camera, int sessionMode,
											   byte[] buf, int length, int what , byte[] extraBuf,
											   boolean isComplete, int frameType) {
		LogUtil.d(TAG, ">>>回调返回>receiveFrameDataForMediaCodec");
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		LogUtil.d(TAG, ">>>回调返回>receiveFrameData");
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
								 int frameRate, int onlineNm, int frameCount,
								 int incompleteFrameCount, int extra) {
		LogUtil.d(TAG, ">>>回调返回>receiveFrameInfo");
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) { //连接回调函数接口
		LogUtil.d(">>>回调返回>receiveSessionInfo>resultCode:" + resultCode);

		Bundle bundle = new Bundle();
		// Forwards the session result code as the message's what, with the camera's UUID in the
		// data bundle.
		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
		android.os.Message msg = messageHandler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		messageHandler.sendMessage(msg);
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		LogUtil.d(TAG, ">>>回调返回>receiveChannelInfo:");

	}

	@Override
	public void receiveFrameH264Data(Camera camera, int avChannel, byte[] imgData) {

	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) { //控制命令回调函数接口
		LogUtil.d(TAG, ">>>回调返回a>sessionChannel:" + avChannel+ " avIOCtrlMsgType:" + avIOCtrlMsgType);

		android.os.Bundle bundle = new Bundle();
		bundle.putInt("sessionChannel", avChannel);
		bundle.putByteArray("data", data);
		android.os.Message msg = new Message();
		// The IOCtrl type becomes the message's what and the payload goes in the bundle under
		// "data".
		msg.what = avIOCtrlMsgType;
		msg.setData(bundle);
		messageHandler.sendMessage(msg);


	}

	@Override
	public void error(int code) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (code == -2) {
					if (isFinishing()) {
						return;
					}
					return;

				}
				if (code == -1) {
					return;
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The camera exists only if case 20 ran; the listener is removed first so no callback
		// reaches the handler during stop and disconnect.
		if (camera != null) {
			camera.unregisterIOTCListener(this);
			camera.stop(0);
			camera.disconnect();
		}
		// The receiver may already have been removed by onWifiSwitched, which the catch tolerates.
		if (connectionReceiver != null) {
			try {
				unregisterReceiver(connectionReceiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	@Override
	public void downloadok(int a) {

	}

	@Override
	public void uploadok(int a) {

	}

}
