/*
 * Shows a looping search animation while polling Wi-Fi scan results for the camera's own access
 * point, whose SSID contains "SmartCam_" followed by the last six characters of the intent uid.
 * onStart registers with WifiReceiver and starts two timers: a one-shot 40 s timeout and a 4 s
 * repeating scan. Both timers run on background threads and post to messageHandler, so dialogs and
 * network joins happen on the main thread. A found SSID is joined and scanning stops; when
 * WifiReceiver reports a connection to it, networkConnected opens ApSmartLinkInputInfoActivity,
 * and a RESULT_OK from there is passed back as this activity's result.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import talvevik.DialogCallback;
import talvevik.DialogUtil;

import com.mirovel.dao.IWifiBroadcastCallback;
import com.mirovel.receiver.WifiReceiver;
import com.mirovel.util.WifiAdmin;
import com.pelmelia.utils.LogUtil;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ApConnectCameraActivity extends Activity implements IWifiBroadcastCallback {
	
	private Context context;
	protected WifiManager mWifiManager;
	protected List<ScanResult> mWifiList;
	/**
	 * Guards networkConnected so the input screen is opened only once per connection; cleared
	 * again when the user retries from the timeout dialog.
	 */
	private boolean isConnected;
	private ImageView searchImage;
	/**
	 * Null whenever scanning is stopped; both cancelTimers and the AP_SSID case set it back to
	 * null after cancelling.
	 */
	protected Timer scanWifiTimer=null;
	
	private WifiReceiver wifiReceiver;
	private WifiAdmin wifiAdmin;
	private String uid;
	private String uidSuffix;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.ap_connect_camera_activity);	
		context=this;		
		isConnected=false;
		// The intent must carry extras, and uid needs at least six characters: with the ""
		// default, the substring below gets a negative start and throws.
		uid=getIntent().getExtras().getString("intent_uid", "");		
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		LinearLayout linearBack=(LinearLayout)findViewById(R.id.searchBackLayout);
		LinearLayout exitLayout=(LinearLayout)findViewById(R.id.apExitLayout);
		searchImage=(ImageView)findViewById(R.id.searchDeviceImg);
		uidSuffix=this.uid.substring(uid.length()-6, uid.length());
		wifiReceiver=new WifiReceiver(context);
		wifiAdmin=new WifiAdmin(context);
		// Wi-Fi is switched on here so that the scans started by the timer can return results.
		wifiAdmin.openWifi();
		linearBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		context.getSharedPreferences("Push Setting", Context.MODE_PRIVATE);
		exitLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// onCancelClick returns to NewMultiViewHanlerActivity and closes this screen;
				// onSureClick does nothing.
				DialogUtil.showDialogOperateConfirm(context, new DialogCallback() {

					@Override
					public void onSureClick() {
						
						
					}

					@Override
					public void onCancelClick() {
						Intent intent = new Intent(context,NewMultiViewHanlerActivity.class);
						context.startActivity(intent);
						finish();
					}
				}, getString(R.string.ap_connect_exit), getString(R.string.ok), getString(R.string.cancel));
			}
		});
		// The view background must be an AnimationDrawable for this cast; setOneShot(false) makes
		// it loop until the activity goes away.
		AnimationDrawable ad = (AnimationDrawable) searchImage.getBackground();
		ad.setOneShot(false);
		ad.start();
	}
	
	/**
	 * Called from the scan timer thread. It replaces mWifiList with the manager's latest results
	 * and returns the first SSID that contains ssid, skipping empty and "0x" names; it returns
	 * null when nothing matches.
	 */
	public String findApSsid(String ssid){
		
		if(mWifiList!=null){
			mWifiList.clear();
		}
		mWifiList=mWifiManager.getScanResults();
		int scanSize=mWifiList.size();
		for(int i=0;i<scanSize;i++){
			try {
				ScanResult ret=mWifiList.get(i);
				if(ret.SSID.length()!=0&&!"0x".equals(ret.SSID)){
					if (ret.SSID.contains(ssid)) {
						return ret.SSID;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	private Timer timer;
	private void startTimeoutTimer(){
		// Fires once, 40000 ms (40 s) after it is scheduled, unless cancelTimers runs first.
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				messageHandler.sendEmptyMessage(SMARTLINK_TIMEOUT);
			}
		}, 40000);
	}

	private void startWifiScanTimer(){
		if(mWifiList!=null&&mWifiList.size()>0){
			mWifiList.clear();
		}
		try {
			scanWifiTimer = new Timer();
			// First run after 4 s, then every 4 s. Each run asks for a new scan and then reads the
			// current results, so a match may come from an earlier scan.
			scanWifiTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					LogUtil.d("scanRet:"+wifiAdmin.startScan());
					String apSsid=findApSsid("SmartCam_"+uidSuffix);
					if (apSsid!=null) {
						Message msg=messageHandler.obtainMessage(AP_SSID);
						msg.obj=apSsid;
						msg.sendToTarget();
					}
				}
			}, 4000, 4000);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	
	protected void onStop(){
		super.onStop();
		LogUtil.d("onStop");	
		wifiReceiver.setUnbindReceiver(ApConnectCameraActivity.class.getName());
		// Stopping both timers here means no messages arrive while the screen is hidden; onStart
		// creates fresh ones.
		cancelTimers();
	
	}
	
	protected void onPause(){
		super.onPause();
	}

	protected void onStart() {
		super.onStart();
		wifiReceiver.setApConnect(this);
		startTimeoutTimer();
		startWifiScanTimer();
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void cancelTimers(){
		
		if (scanWifiTimer != null) {
			scanWifiTimer.cancel();
			scanWifiTimer = null;
		}
		
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
	}
	/**
	 * Created while the activity is constructed on the main thread, so timer messages are handled
	 * on the UI thread.
	 */
	Handler messageHandler = new Handler() {

		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {			
			
			case SMARTLINK_TIMEOUT:			
				LogUtil.d("\u641c\u7d22\u5f53\u524d\u5c40\u57df\u7f51\u8d85\u65f6");
				// Both timers stop before the dialog so scanning does not continue behind it; the
				// retry path below starts new ones.
				cancelTimers();
				DialogUtil.showDialogOperateConfirm(context,
						new DialogCallback() {
							@Override
							public void onSureClick() {								
								Intent smartLinkIntent=new Intent(context,ApHintActivity.class);
								smartLinkIntent.putExtra("intent_uid", uid);
								startActivity(smartLinkIntent);
							}

							@Override
							public void onCancelClick() {				
								// Retry resets the one-shot guard and starts a full new 40 s
								// window with scanning every 4 s.
								isConnected=false;
								startTimeoutTimer();
								startWifiScanTimer();
							}
						}, getString(R.string.ap_connect_outtime),getString(R.string.ap_connect_retry), getString(R.string.ap_connect_sure));
				break;		
			case AP_SSID:				
				String apSsid=(String)msg.obj;
				LogUtil.d(">>>\u67e5\u627e\u5230\u7684wifi\u4fe1\u606f:"+apSsid);
				// Joins the found SSID with an empty password and type 1. Only scanning stops; the
				// 40 s timeout keeps running until cancelTimers.
				wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(context, apSsid, "", 1));
				if (scanWifiTimer != null) {
					scanWifiTimer.cancel();
					scanWifiTimer = null;
				}		
				break;				
			}

		}
	};	

	@Override
	public void retDistected() {
		
	}

	@Override
	public void scanResultAvailable() {
		
	}

	@Override
	public void networkConnected(String ssid){
		LogUtil.d(">>>wifi\u8fde\u63a5\u6210\u529f\u624b\u673a\u7684\u4fe1\u606f:"+ssid+" isConnected:"+isConnected);
		LogUtil.d(">>>wifi\u8fde\u63a5\u6210\u529f\u7a0b\u5e8fwifi\u4fe1\u606f:"+"SmartCam_"+uidSuffix);
		LogUtil.d(">>>wifi\u8fde\u63a5\u6210\u529f\u7a0b\u5e8fwifi\u4fe1\u606f:"+ssid.contains("SmartCam_"+uidSuffix));
		
		// Example: uid "ABCDEF123456" gives "SmartCam_123456", so a reported SSID containing that
		// text enters once, and later reports are ignored while isConnected is true.
		boolean isEnter=ssid.contains("SmartCam_"+uidSuffix)&&!isConnected;
		
		LogUtil.d(">>>wifi\u8fde\u63a5\u6210\u529f\u7a0b\u5e8fisEnter:"+isEnter);
		if (isEnter) {
			isConnected=true;
			Intent intent2 = new Intent();
			intent2.setClass(context, ApSmartLinkInputInfoActivity.class);
			intent2.putExtra("intent_uid",uid);
			// onActivityResult does not compare this request code; any RESULT_OK is forwarded.
			startActivityForResult(intent2, 200);
		}
	}

	@Override
	public void networkConnecting(String trrid) {
		
	}

	@Override
	public void networkDisconnected(String trrid) {
		
		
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
	/**
	 * msg.what codes handled by messageHandler.
	 */
	private final static int SMARTLINK_TIMEOUT = 1;
	private final static int AP_SSID = 2;
	String versionTag="1";


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Copies the child's extras unchanged into this activity's result; data must be non-null
		// whenever RESULT_OK is returned.
		if (resultCode==RESULT_OK) {
			Bundle extras=data.getExtras();
			Intent dataIntent=new Intent();
			dataIntent.putExtras(extras);
			setResult(RESULT_OK, dataIntent);
			finish();
		}
	}
}
