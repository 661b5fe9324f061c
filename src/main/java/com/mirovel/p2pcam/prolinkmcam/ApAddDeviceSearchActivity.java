/*
 * Waits for a camera to appear on the LAN after the phone joins the Wi-Fi network it was given.
 * onCreate adds that network through WifiAdmin and starts a one-second Timer. Each SearchTask tick
 * bumps elapsedSeconds and posts to handler; once networkConnected has reported the target SSID,
 * the tick also runs Camera.SearchLAN on a new thread and posts the results. handler either ends
 * the wait at timeoutSeconds with AddDeviceSmartErrorActivity or, on a UID match, opens
 * AddDeviceInputPwdActivity. onStop pauses the timer, onRestart resumes it, and an OK result from
 * either child is passed back to this activity's caller.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirovel.dao.IWifiBroadcastCallback;
import com.mirovel.receiver.WifiReceiver;
import com.mirovel.util.WifiAdmin;
import com.pelmelia.utils.LogUtil;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class ApAddDeviceSearchActivity extends Activity implements
		View.OnClickListener,IWifiBroadcastCallback{
	private ImageView searchImage;
	private TextView counterText;
	private TextView retryText;
	private TextView tipsText;
	private Context context;
	private Timer searchTimer;
	/**
	 * Limit in seconds, compared with elapsedSeconds on each tick. The count is not reset on
	 * restart, so a pause at 30s resumes at 31 and does not extend the limit.
	 */
	private int timeoutSeconds =60;
	private int elapsedSeconds;
	private boolean isSearching;
	private String uid;
	private String ssid;
	private String pwd;
	private String pwdType;
	private WifiAdmin wifiAdmin;
	/**
	 * Set while a SearchLAN call runs on its worker thread; a tick starts another search only
	 * while this is false.
	 */
	private boolean isSearchingLan;
	/**
	 * Set by networkConnected once a reported network contains the target SSID; LAN searches wait
	 * for it.
	 */
	private boolean isWifiConnected;
	/**
	 * Records that onStop interrupted a running search, so onRestart knows to start the timer
	 * again.
	 */
	private boolean isSearchStopped;
	
	private WifiReceiver wifiReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device_search_activity);
		LogUtil.d("onCreate");
		elapsedSeconds = 0;
		isSearching = true;
		isWifiConnected = false;
		context = this;
		Intent intent = this.getIntent();
		wifiAdmin = new WifiAdmin(context);
		wifiReceiver  = new WifiReceiver(context);
		wifiReceiver.setApDeviceSearch(this);
		uid = intent.getStringExtra("intent_uid");
		ssid = intent.getStringExtra("intent_wifi_ssid");
		pwd = intent.getStringExtra("intent_wifi_pwd");
		pwdType = intent
				.getStringExtra("intent_wifi_pwd_type");
		LogUtil.d("uid:" + uid + " ssid:" + ssid + " pwd:" + pwd + " pwdtype:"
				+ pwdType);
		LinearLayout backLayout = (LinearLayout) findViewById(R.id.searchBackLayout);
		retryText = (TextView) findViewById(R.id.addDeviceRetry);
		counterText = (TextView) findViewById(R.id.counterTime);
		tipsText = (TextView) findViewById(R.id.addDeviceSearchTips);
		searchImage = (ImageView) findViewById(R.id.searchDeviceImg);
		retryText.setVisibility(View.INVISIBLE);
		// Adds a network configuration built from the received SSID, password and type before the
		// timer starts ticking.
		wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(context,ssid, pwd, Integer.valueOf(pwdType)));
		startLanSearchTimer();
		backLayout.setOnClickListener(this);
		retryText.setOnClickListener(this);

		AnimationDrawable animationDrawable = (AnimationDrawable) searchImage
				.getBackground();
		animationDrawable.setOneShot(false);
		animationDrawable.start();
	}

	/**
	 * Runs on the main thread, so view updates and activity launches from the Timer and search
	 * threads go through here. what 1 is a tick; what 200 carries an st_LanSearchInfo array.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				counterText
						.setText(ApAddDeviceSearchActivity.this.elapsedSeconds
								+ "s");
				// At the limit, for example the 60th tick with timeoutSeconds 60, searching stops,
				// the counter resets to 0s, and the error screen opens with request code 200.
				if (ApAddDeviceSearchActivity.this.elapsedSeconds >= ApAddDeviceSearchActivity.this.timeoutSeconds) {
					ApAddDeviceSearchActivity.this.isSearching = false;
					ApAddDeviceSearchActivity.this.searchTimer.cancel();
					counterText.setText("0s");
					Intent intent = new Intent(ApAddDeviceSearchActivity.this.context,
							AddDeviceSmartErrorActivity.class);
					intent.putExtra("intent_uid",
							ApAddDeviceSearchActivity.this.uid);
					intent.putExtra("intent_is_smartlink", false);
					startActivityForResult(intent, 200);
				}
				break;
			case 200:
				// Search results that arrive after the timeout are dropped.
				if (ApAddDeviceSearchActivity.this.elapsedSeconds < ApAddDeviceSearchActivity.this.timeoutSeconds) {
					st_LanSearchInfo[] lanSearchInfos = (st_LanSearchInfo[]) msg.obj;
					if (lanSearchInfos != null && lanSearchInfos.length > 0) {
						for (int i = 0; i < lanSearchInfos.length; i++) {
							String tempUid = null;
							try {
								// UID bytes are decoded as UTF-8 and trimmed before comparing. An
								// encoding failure leaves tempUid null, which never equals uid.
								tempUid = new String(lanSearchInfos[i].UID,
										"utf-8").trim();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							LogUtil.d("返回的uid:" + tempUid);
							// isSearching stops a later matching result from opening the next
							// screen again, and the break leaves the loop at the first match.
							if (ApAddDeviceSearchActivity.this.uid.equals(tempUid)
									&& isSearching) {
								isSearching = false;
								searchTimer.cancel();
								searchTimer = null;
								Intent intent = new Intent();
								intent.setClass(
										ApAddDeviceSearchActivity.this.context,
										AddDeviceInputPwdActivity.class);
								intent.putExtra(
										"intent_uid",
										ApAddDeviceSearchActivity.this.uid);
								intent.putExtra("intent_is_smartlink",
										false);
								intent.putExtra("intent_wifi_ssid",
										ApAddDeviceSearchActivity.this.ssid);
								intent.putExtra("intent_wifi_pwd",
										ApAddDeviceSearchActivity.this.pwd);
								intent.putExtra(
										"intent_wifi_pwd_type",
										Integer.valueOf(ApAddDeviceSearchActivity.this.pwdType));
								startActivityForResult(intent, 1);
								break;
							}
						}
					}
				}
				break;
			}
		};
	};

	/**
	 * Runs on the Timer thread every second. It only changes counters and flags and posts
	 * messages, leaving UI work to handler.
	 */
	class SearchTask extends TimerTask {
		@Override
		public void run() {
			if (isSearching) {
				elapsedSeconds++;
				LogUtil.d(">>>recLen:" + elapsedSeconds + " isRuning:"
						+ isSearching + " isSearchLanTime:" + isSearchingLan+" isConnectedWifi:"+isWifiConnected );
				handler.obtainMessage(1).sendToTarget();
				//当wifi连上之后开始搜索局域网
				if(!isSearchingLan&&isWifiConnected){
					new Thread(new Runnable() {

						@Override
						public void run() {
							isSearchingLan = true;
							st_LanSearchInfo[] lanSearchInfo = Camera
									.SearchLAN();
							isSearchingLan = false;
							if (lanSearchInfo != null && lanSearchInfo.length > 0) {
								LogUtil.d(" 搜索到局域网摄像机数目::"
										+ lanSearchInfo.length);
								Message msg = handler.obtainMessage();
								msg.what = 200;
								msg.obj = lanSearchInfo;
								msg.sendToTarget();
							}
						}
					}).start();
				}
			}

		}
	}

	private void startLanSearchTimer() {
		searchTimer = new Timer();
		// The first tick runs immediately, then one every 1000 ms.
		searchTimer.schedule(new SearchTask(), 0, 1000);
	}

	@Override
	protected void onStop() {
		super.onStop();
		wifiReceiver.setUnbindReceiver(ApAddDeviceSearchActivity.class.getName());
		// Only a running search is paused; after a timeout or a match isSearching is already
		// false, so onRestart does not restart it.
		if (isSearching) {
			isSearching = false;
			isSearchStopped = true;
			searchTimer.cancel();
			searchTimer = null;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A new receiver is bound because onStop unbound the previous one.
		wifiReceiver = new WifiReceiver(context);
		wifiReceiver.setApDeviceSearch(this);
		if (isSearchStopped) {
			isSearchStopped = false;
			isSearching = true;
			startLanSearchTimer();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchBackLayout:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Copies the extras of an OK result from the password or error screen to this activity's
		// caller and closes; other results leave this screen open.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			Intent intent = new Intent();
			intent.putExtras(bundle);
			ApAddDeviceSearchActivity.this
					.setResult(RESULT_OK, intent);
			finish();
		}
	}

	
	@Override
	public void scanResultAvailable() {
		
	}

	@Override
	public void wifiDisconnected() {
		
	}

	@Override
	public void wifiConnecting() {
		
	}

	@Override
	public void wifiConnected() {
		
	}
	
	@Override
	public void retDistected() {
		
	}

	@Override
	public void networkDisconnected(String arg0) {
		 
	}

	@Override
	public void networkConnected(String networkAddress) {
		// Any reported value that contains the target SSID counts as joined, which lets SearchTask
		// begin LAN searches.
		if(networkAddress.contains(ssid)){
			LogUtil.d("手机连接wifi成功:"+networkAddress);
			isWifiConnected = true;
		}
	}

	@Override
	public void networkConnecting(String arg0) {
		 
	}
}
