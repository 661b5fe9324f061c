/*
 * Collects the password for a Wi-Fi network picked earlier from SetWiFiActivity.mWifiLists and
 * sends it to the camera over HTTP. On confirm it issues a set_param.cgi GET with the URL-encoded
 * SSID and key and a wep or wpa auth type. On success, after 1 s the phone joins the same network
 * and a one-second countdown starts. Each tick posts SETTING_WIFI_TIME_OUT and, once the receiver
 * reports that network, runs Camera.SearchLAN on a worker thread. A LAN result with this uid
 * reconnects the camera and returns the SSID; after 30 ticks a dialog offers to rejoin the
 * camera's SmartCam_ access point. The IOTC listener feeds the same handler, and an IOCtrl type
 * equal to WIFI_SET_ACK also finishes with the SSID.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import talvevik.DialogCallback;
import talvevik.DialogUtil;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mirovel.dao.IWifiBroadcastCallback;
import com.mirovel.entity.WifiEntity;
import com.mirovel.receiver.WifiReceiver;
import com.mirovel.util.WifiAdmin;
import com.pelmelia.utils.LogUtil;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.st_LanSearchInfo;
import com.tutk.Kalay.settings.SetWiFiActivity;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;
import com.tutk.P2PCam264.DeviceInfo;
import com.tutk.P2PCam264.MyCamera;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class ApSettingWifiInputActivity extends Activity implements View.OnClickListener, IWifiBroadcastCallback,IRegisterIOTCListener {

	/**
	 * addPassword holds the Wi-Fi key the user types; uidPassword only displays the chosen SSID.
	 */
	private EditText addPassword, uidPassword;
	private String ssid;
	/**
	 * "2" selects wep in the request and any other value selects wpa; it is also parsed with
	 * Integer.valueOf for CreateWifiInfo, so it must be numeric.
	 */
	private String pwdType;
	private Context context;
	WifiAdmin wifiAdmin;
	private WifiReceiver wifiReceiver;
	private String uidSuffix;
	String password;
	private DeviceInfo deviceInfo;
	private MyCamera camera;
	private Timer searchTimer;	
	private String uid;
	/**
	 * Set when the receiver reports the target SSID; until then CountdownTask does not start LAN
	 * searches.
	 */
	private boolean isWifiConnected;
	/**
	 * Counts countdown ticks, one per second while isRunning; 30 is the limit used by the handler.
	 */
	private int elapsedSeconds;
	/**
	 * True from onCreate. It is cleared on timeout, on the first uid match and in onDestroy, which
	 * stops counting and blocks a second match from being handled.
	 */
	private boolean isRunning;	
	/**
	 * Set inside the worker thread, so at most one SearchLAN runs per tick check and overlapping
	 * searches are skipped.
	 */
	private boolean isSearchingLan;
	/**
	 * onActivityResult forwards a result only when it carries this request code.
	 */
	private final int requestCode=100;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d("onCreate");
		context = this;
		wifiAdmin = new WifiAdmin(context);
		isRunning = true;
		setContentView(R.layout.setting_wifi_input_activity);
		Button addDeviceSure = (Button) this.findViewById(R.id.addDeviceSure);
		LinearLayout addDeviceBack = (LinearLayout) findViewById(R.id.addDeviceBackLayout);
		uid = getIntent().getStringExtra("intent_uid");
		String uuid = getIntent().getStringExtra("intent_uuid");
		int position = getIntent().getIntExtra("intent_positioin", 0);
		// uid must have at least six characters or substring throws.
		uidSuffix = uid.substring(uid.length() - 6, uid.length());
		// position indexes the static list filled by SetWiFiActivity, so an out-of-range index
		// throws here.
		WifiEntity wifiEntity = SetWiFiActivity.mWifiLists.get(position);
		// deviceInfo and camera stay null unless an entry matches both uuid and uid ignoring case.
		// A null camera makes confirm do nothing and skips listener registration.
		for (DeviceInfo d : NewMultiViewHanlerActivity.DeviceList) {
			if (uuid.equalsIgnoreCase(d.UUID)
					&& uid.equalsIgnoreCase(d.UID)) {
				deviceInfo = d;
				break;
			}
		}
		for (MyCamera c : NewMultiViewHanlerActivity.CameraList) {
			if (uuid.equalsIgnoreCase(c.getUUID())
					&& uid.equalsIgnoreCase(c.getUID())) {
				camera = c;
				break;
			}
		}

		ssid = wifiEntity.getSSID().toString();
		pwdType = wifiEntity.getPwdType();
		
		
		for (MyCamera c : NewMultiViewHanlerActivity.CameraList) {
			if (uuid.equalsIgnoreCase(c.getUUID())
					&& uid.equalsIgnoreCase(c.getUID())) {
				camera = c;
				break;
			}
		}

		addPassword = (EditText) findViewById(R.id.addCameraPwd);
		uidPassword = (EditText) findViewById(R.id.addCameraUid);
		uidPassword.setText("" + ssid);
		addDeviceBack.setOnClickListener(this);
		addDeviceSure.setOnClickListener(this);
		wifiReceiver = new WifiReceiver(context);
	}

	protected void onStart() {
		super.onStart();	
		// Paired with setUnbindReceiver in onStop, so network callbacks arrive only while the
		// screen is visible.
		wifiReceiver.setSettingWifi(this);
		if (camera!=null) {
			camera.registerIOTCListener(this);
		}
	}
	
	protected void onResume(){
		super.onResume();
	}
	
	protected void onPause(){
		super.onPause();
	}
	
	protected void onStop() {
		super.onStop();
		wifiReceiver.setUnbindReceiver(ApSettingWifiInputActivity.class.getName());
		if (camera!=null) {
			camera.unregisterIOTCListener(this);
		}
	}
	
	protected void onDestroy(){
		super.onDestroy();
		isRunning = false;
		// Cancels the countdown and drops every queued message and delayed Runnable, so nothing
		// finishes, reconnects or shows a dialog after destruction.
		if (searchTimer != null) {
			searchTimer.cancel();
		}
		messageHandler.removeCallbacksAndMessages(null);
	}	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addDeviceSure:
			password = addPassword.getText().toString().trim();
			// Length is measured after trim; for example "abc1234" has 7 characters and is
			// rejected with a toast.
			if (password.length()<8) {
				Toast.makeText(context, getText(R.string.WifiInputPwdLength),Toast.LENGTH_LONG).show();
				return;
			}
			if (camera!=null) {
				String type="";
				if(pwdType.equals("2")){
					type="wep";
				}else{
					type="wpa";
				}
				// Encoded once so the exact same text can be replaced with "***" in the logged
				// URL.
				String encodedKey=encodeQueryValue(password);
				String url="http://192.168.0.239:81/cgi-bin/set_param.cgi?user=admin&pwd=admin&wifi_ssid="+encodeQueryValue(ssid)+"&wifi_key="+encodedKey+"&wifi_auth="+type;
				// the Wi-Fi key is masked in the log
				LogUtil.d("url:"+url.replace(encodedKey, "***"));				
				// The progress dialog stays up until the ack, a LAN match, the 30-tick timeout or
				// an HTTP failure hides it.
				DialogUtil.showProgressDialog(context, null);
				send(url);
			}
			break;	
		case R.id.addDeviceBackLayout:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * URLEncoder uses form encoding, where a space becomes "+"; that is changed to %20 for the
	 * query. A literal "+" was already encoded as %2B, so it is unaffected. Example: "my net"
	 * becomes "my%20net". UTF-8 is a charset every Java platform must support.
	 */
	private static String encodeQueryValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public void send(String url) {

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				LogUtil.d("onLoading");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
					LogUtil.d("onSuccess"+responseInfo.result);
					// The response body is only logged. After a 1 s delay the phone joins the
					// target network with the typed key and the countdown starts.
					messageHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(context,ssid, password, Integer.valueOf(pwdType)));
							startCountdownTimer();
						}
					}, 1000);					
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure the progress dialog closes and only a timeout message is shown;
				// nothing is retried.
				DialogUtil.hideProgressDialog();
				DialogUtil.showDialogOperateConfirm(context,
						new DialogCallback() {
							@Override
							public void onSureClick() {								
								
							}

							@Override
							public void onCancelClick() {															
								
							}
						}, getString(R.string.ap_connect_outtime), getString(R.string.ok));
			}
		});
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);	
		LogUtil.d("resultCode:"+arg1);
		// Passes the child's extras back unchanged; arg2 must be non-null when RESULT_OK is
		// returned.
		if (arg0==requestCode&&arg1==RESULT_OK) {
			Bundle extras=arg2.getExtras();
			Intent intent=new Intent();
			intent.putExtras(extras);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	@Override
	public void retDistected() {
		
	}

	@Override
	public void scanResultAvailable() {
		
	}

	@Override
	public void networkConnected(String ssid) {
		// Uses contains rather than equals, so a reported name that wraps the target SSID still
		// counts as connected.
		if (ssid.contains(this.ssid)) {
			LogUtil.d("\u624b\u673a\u8fde\u63a5wifi\u6210\u529f:"+ssid);
			isWifiConnected=true;
		}
	}

	@Override
	public void networkConnecting(String ssid) {
		
	}

	@Override
	public void networkDisconnected(String ssid) {
		
	}

	@Override
	public void wifiConnected() {
		
	}

	@Override
	public void wifiConnecting() {
		
	}

	@Override
	public void wifiDisconnected() {
		
	}
	
	@Override
	public void receiveFrameData(Camera camera, int avChannel, byte[] buf) {
		
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bitmap) {
		
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int offset,
			int length, byte[] extraData, boolean isKeyFrame, int type) {
		
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
			int frameCount, int incompleteFrameCount, int type) {
		
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel, int msgType, byte[] data) {
		LogUtil.d(">>>receiveIOCtrlData:sessionChannel:"+sessionChannel+"  avIOCtrlMsgType:"+msgType);			
		// Only callbacks from the camera found in onCreate are forwarded. The IOCtrl type becomes
		// msg.what, and its payload and channel go in the bundle for the main-thread handler.
		if (this.camera==camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", sessionChannel);
			bundle.putByteArray("data", data);
			Message msg = new Message();
			msg.what = msgType;
			msg.setData(bundle);		
			messageHandler.sendMessage(msg);
		}
	}

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {
		
	}

	@Override
	public void receiveFrameH264Data(Camera camera, int avChannel, byte[] buf) {
		
	}
	
	Handler messageHandler = new Handler() {

		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			
			case WIFI_SET_ACK:
				DialogUtil.hideProgressDialog();
				Intent intent2 = new Intent();
				intent2.putExtra("intent_wifi_ssid", ssid);
				setResult(RESULT_OK,intent2);
				finish();
				break;	
				
			case SETTING_WIFI_TIME_OUT:
				// A message is posted on every tick, but only the one at 30 acts. The first tick
				// runs at 0 s, so elapsedSeconds reaches 30 about 29 s after the countdown starts.
				if (elapsedSeconds>=30) {	
					isRunning=false;
					searchTimer.cancel();
					DialogUtil.hideProgressDialog();	
					DialogUtil.showDialogOperateConfirm(context,
							new DialogCallback() {
								@Override
								public void onSureClick() {								
									messageHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											// 100 ms after confirming, the phone rejoins the
											// camera's own access point with an empty password and
											// type 1.
											wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(context,"SmartCam_"+uidSuffix, "", 1));
										}
									}, 100);							
								}

								@Override
								public void onCancelClick() {	
									
								}
							}, getString(R.string.ap_connect_outtime), getString(R.string.ok));
				}
				break;
			case STOP_SEARCH:
				// LAN results that arrive after 30 ticks are ignored.
				if (elapsedSeconds < 30) {	
					st_LanSearchInfo[] lans = (st_LanSearchInfo[])msg.obj;
					if(lans != null && lans.length > 0){
						for (int i = 0; i < lans.length; i++) {
							String uidTemp = null;
							try {
								// The UID byte array is decoded as UTF-8. trim removes trailing
								// NUL padding as well as spaces, because it strips every character
								// up to U+0020.
								uidTemp = new String(lans[i].UID, "utf-8").trim();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}								
							LogUtil.d("\u8fd4\u56de\u7684uid:"+uidTemp);
							// isRunning makes only the first matching result act. The camera
							// session is then restarted with the stored UID and view credentials,
							// and the screen closes 2 s later with the SSID as its result.
							if (uid.equals(uidTemp)&&isRunning) {
								isRunning=false;
								searchTimer.cancel();								
								searchTimer=null;
								camera.stop(0);
								camera.disconnect();							
								camera.connect(deviceInfo.UID);
								camera.start(0, deviceInfo.View_Account, deviceInfo.View_Password);
								messageHandler.postDelayed(new Runnable() {										
									@Override
									public void run() {
										DialogUtil.hideProgressDialog();	
										Intent intent = new Intent();
										intent.putExtra("intent_wifi_ssid", ssid);
										setResult(RESULT_OK,intent);
										finish();
									}
								}, 2000);										
								// Leaves only the for loop; the outer break then ends the case.
								break;
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Runs on the Timer thread, so all UI work goes through messageHandler.
	 */
	class CountdownTask extends TimerTask {

		@Override
		public void run() {
			if (isRunning) {
				elapsedSeconds++;		
				LogUtil.d(">>>recLen:"+elapsedSeconds+" isRuning:"+isRunning+" isSearchLanTime:"+isSearchingLan+" isConnectedWifi:"+isWifiConnected);		
				messageHandler.obtainMessage(SETTING_WIFI_TIME_OUT).sendToTarget();

				if (!isSearchingLan&&isWifiConnected) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							// 搜索局域网设备							
							isSearchingLan=true;
							// SearchLAN blocks, so it runs on its own thread and the
							// once-per-second ticks keep going during a search.
							st_LanSearchInfo[] L = Camera.SearchLAN();
							isSearchingLan=false;							
							if (L != null && L.length > 0) {
								LogUtil.d(" \u641c\u7d22\u5230\u5c40\u57df\u7f51\u6444\u50cf\u673a\u6570\u76ee::" + L.length);
								Message msg=messageHandler.obtainMessage();
								msg.what=STOP_SEARCH;
								msg.obj=L;
								msg.sendToTarget();
							}
						}
					}).start();
				}
			}
		}
	}
	
	private void startCountdownTimer() {
		searchTimer = new Timer();
		// First tick immediately, then every 1000 ms until cancelled.
		searchTimer.schedule(new CountdownTask(), 0, 1000);
	}
	
	/** 消息事件 */
	private final static int SETTING_WIFI_TIME_OUT = 1;
	/**
	 * These codes share msg.what with the IOCtrl types forwarded by receiveIOCtrlData, so each
	 * value selects its case whichever source posted it.
	 */
	private final static int STOP_SEARCH = 200;
	private final static int WIFI_SET_ACK = 835;
}
