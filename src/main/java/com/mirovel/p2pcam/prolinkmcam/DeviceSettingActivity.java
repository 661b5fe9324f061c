/*
 * Settings screen for one camera, picked out by the uid and uuid extras from the shared device and
 * camera lists. In onCreate it shows or hides option rows by the device's online status and sends
 * three IO control requests. Replies come in through the IOTC listener callbacks, which forward
 * each one to messageHandler on the main thread, where the reply bytes are decoded into labels.
 * Session status changes allow one automatic delayed reconnect and then fall back to a dialog.
 * Each option opens a sub-screen under its own request code, and onActivityResult either updates a
 * label or finishes with a result for the caller. Listener registration follows onStart and
 * onStop.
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
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import talvevik.CommonUtil;
import talvevik.ConstantUtil;
import talvevik.DialogCallback;
import talvevik.DialogUtil;

import com.mirovel.util.GloableDialogUtil;
import com.mirovel.util.NetworkUtil;
import com.mirovel.util.NetworkUtil.CallNetworkCallback;
import com.mirovel.view.CenterTextView;
import com.pelmelia.utils.LogUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.Kalay.settings.SecurityPasswordActivity;
import com.tutk.Kalay.settings.TimeZoneActivity;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;
import com.tutk.P2PCam264.DeviceInfo;
import com.tutk.P2PCam264.MyCamera;

import java.io.UnsupportedEncodingException;

/**
 * Three roles meet here: click handling for the Wi-Fi, power frequency and NAS rows, network
 * callbacks from push unregistration when the camera is removed, and IOTC session and IO control
 * callbacks from the camera.
 */
public class DeviceSettingActivity extends Activity implements OnClickListener, CallNetworkCallback,IRegisterIOTCListener{
	private LinearLayout backLayout;
	/**
	 * Request code for the reboot screen opened from the Wi-Fi and lost-camera rows; an OK result
	 * there finishes this screen with RESULT_CODE_SETTING.
	 */
	public static final int REQUEST_CODE_SETTING = 10;
	public static final int REQUEST_CODE_SETTING2 = 20;
	/**
	 * Result sent back to the caller when the device info screen or the reboot flow returns OK.
	 */
	public static final int RESULT_CODE_SETTING = 11;
	private RelativeLayout nameLayout;
	
	private TextView intervalText;
	private RelativeLayout recordingLayout;
	private TextView recordingText;
	private ProgressBar recordingProgressBar;
	
	private RelativeLayout wifiLayout;
	private TextView wifiText;
	private ProgressBar wifiProgressBar;
	
	private TextView uuidText;
	private RelativeLayout notiIntervalLayout;
	
	private LinearLayout removeLayout;
	
	/**
	 * Set from the phone's current SSID when a settings reply arrives: true when that SSID
	 * contains "SmartCam_".
	 */
	private boolean isSmartCam;
	/**
	 * Stays -1 until a frequency reply or the frequency screen sets it; 0 is shown as 50 Hz, any
	 * other value as 60 Hz.
	 */
	private int powerFrequency;
	private String wifiName;
	/**
	 * Used for the security password screen; an OK result under this code (100) finishes this
	 * screen with result 5 and forwards the returned extras.
	 */
	private final int defaultRequestCode = 100;
	private DeviceInfo deviceInfo;
	private EditText nickNameEdit;
	private GloableDialogUtil dialogUtil;
	private String deviceUid;
	private LinearLayout pwdHintLayout;
	private RelativeLayout nasSettingLayout;
	private CenterTextView nasStatusText;
	private NetworkUtil networkUtil;
	private Context context;
	private RelativeLayout wifiLostLayout;
	private RelativeLayout timeZoneLayout;
	private String viewPassword;
	private TextView timeZoneText;
	private String deviceUuid;
	private MyCamera camera;
	/**
	 * Failed session reports since the last successful refresh; 0 allows one silent retry, 1 or
	 * more shows the reconnect dialog instead.
	 */
	private int reconnectCount = 0;
	/**
	 * True from the moment a retry is scheduled until the runnable runs, so a retry cancelled in
	 * onStop can be reposted in onStart.
	 */
	private boolean reconnectPending;
	private final Runnable reconnectRunnable = new Runnable() {
		@Override
		public void run() {
			// Cleared before reconnecting so a later onStart does not post the same retry a second
			// time.
			reconnectPending = false;
			reconnect();
		}
	};
	private RelativeLayout powerFrequencyLayout;
	private TextView powerFrequencyText;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i("onCreate");
        setContentView(R.layout.device_setting_activity);
        context = this;
        EditText temp = (EditText) findViewById(R.id.edtSecurityCode);
        nickNameEdit = (EditText) findViewById(R.id.edtNickName);
        nickNameEdit.setFocusable(false);
        // -1 marks "no reply yet" and is what the frequency screen receives if opened before the
        // camera answers.
        powerFrequency = -1;
        dialogUtil = new GloableDialogUtil(context);
        backLayout = (LinearLayout) findViewById(R.id.addDeviceBack);
        wifiLayout = (RelativeLayout) findViewById(R.id.layoutWiFi);
        wifiText = (TextView) findViewById(R.id.txtWiFi);
        wifiProgressBar = (ProgressBar) findViewById(R.id.pgbWifi);
        
        uuidText = (TextView) findViewById(R.id.settingUuid);
        RelativeLayout pwdLayout = (RelativeLayout)findViewById(R.id.layoutPwd);
        RelativeLayout infoLayout = (RelativeLayout) findViewById(R.id.layoutInfo);
        
        removeLayout = (LinearLayout) findViewById(R.id.btnRemove);
        nameLayout = (RelativeLayout) findViewById(R.id.settingNameRelative);
        recordingText = (TextView) findViewById(R.id.spRecordingCurrent);
        recordingProgressBar = (ProgressBar) findViewById(R.id.pgbRecording);
        timeZoneLayout = (RelativeLayout) findViewById(R.id.layoutTimeZone);
        timeZoneText = (TextView) findViewById(R.id.txtTimeZone);
        nasSettingLayout = (RelativeLayout) findViewById(R.id.rlNasSetting);
        nasStatusText = (CenterTextView) findViewById(R.id.tvNasStatus);
        
        notiIntervalLayout = (RelativeLayout) findViewById(R.id.layoutNotiInterval);
        recordingLayout = (RelativeLayout) findViewById(R.id.layoutRecording);
        intervalText = (TextView) findViewById(R.id.intervalCurrent);
        

        pwdHintLayout = (LinearLayout) (findViewById(R.id.pwdHintLayout));
        wifiLostLayout = (RelativeLayout) findViewById(R.id.layoutWifiLost);
        TextView divide = (TextView) findViewById(R.id.layoutWifiLostDevide);
        
        //============电源频率设置==========================
        powerFrequencyLayout = (RelativeLayout) findViewById(R.id.layoutPowerFrequacy);
        powerFrequencyLayout.setOnClickListener(this);
        powerFrequencyText = (TextView) findViewById(R.id.txtPowerFrequacy);
        
        // The extras must carry dev_uuid and dev_uid, because equalsIgnoreCase is called on them,
        // and a matching DeviceInfo must exist, because statusInt is read from it below.
        Bundle extras = this.getIntent().getExtras();
        this.deviceUuid = extras.getString("dev_uuid");
        this.deviceUid = extras.getString("dev_uid");
        this.viewPassword = extras.getString("view_pwd");
        for (DeviceInfo device : NewMultiViewHanlerActivity.DeviceList) {
			if(deviceUuid.equalsIgnoreCase(device.UUID) && deviceUid.equalsIgnoreCase(device.UID)){
				this.deviceInfo = device;
				break;
			}
		}
        
        //获取摄像头
        for(MyCamera mCamera : NewMultiViewHanlerActivity.CameraList){
    		if(this.deviceUuid.equalsIgnoreCase(mCamera.getUUID()) && this.deviceUid.equalsIgnoreCase(mCamera.getUID())){
    			this.camera = mCamera;
    			break;
    		}
    	}
        
        // 2: 在线
        if(deviceInfo.statusInt==2){
        	pwdLayout.setVisibility(View.VISIBLE);
        	wifiLayout.setVisibility(View.VISIBLE);
        	notiIntervalLayout.setVisibility(View.VISIBLE);
        	recordingLayout.setVisibility(View.VISIBLE);
        	timeZoneLayout.setVisibility(View.VISIBLE);
        	infoLayout.setVisibility(View.VISIBLE);
        	this.powerFrequencyLayout.setVisibility(View.VISIBLE);
        	this.wifiLostLayout.setVisibility(View.GONE);
        	divide.setVisibility(View.GONE);
        	this.nasSettingLayout.setVisibility(View.VISIBLE);
		}else{
			//===============去除掉选项===========================
        	pwdLayout.setVisibility(View.GONE);
        	wifiLayout.setVisibility(View.GONE);
        	notiIntervalLayout.setVisibility(View.GONE);
        	recordingLayout.setVisibility(View.GONE);
        	timeZoneLayout.setVisibility(View.GONE);
        	infoLayout.setVisibility(View.GONE);
        	pwdHintLayout.setVisibility(View.GONE);
        	this.powerFrequencyLayout.setVisibility(View.GONE);
        	
        	this.wifiLostLayout.setVisibility(View.VISIBLE);
        	divide.setVisibility(View.VISIBLE);
        	this.nasSettingLayout.setVisibility(View.GONE);
        	
        	// With the rows above gone, the remove button's margins are reset to zero.
        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
            removeLayout.setLayoutParams(params);
		}
        
        uuidText.setText(deviceUid);
        nickNameEdit.setText(deviceInfo.NickName);
        // Both bars spin until the first settings reply (message 38415) hides them.
        recordingProgressBar.setVisibility(View.VISIBLE);
        wifiProgressBar.setVisibility(View.VISIBLE);
        this.refreshSettings();
        
        pwdLayout.setOnClickListener(securityPasswordListener);
        wifiLayout.setOnClickListener(this);
        infoLayout.setOnClickListener(deviceInfoListener);
        removeLayout.setOnClickListener(removeCameraListener);
        timeZoneLayout.setOnClickListener(timeZoneListener);
        
        backLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				DeviceSettingActivity.this.finish();
			}
		});
        
        notiIntervalLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, SettingAlertIntervalActivity.class);
				intent.putExtra("intent_uid", deviceUid);
				intent.putExtra("intent_uuid", deviceUuid);
				// Request codes 102, 101 and 103 choose the onActivityResult branch: 102 updates
				// the sensitivity text, 101 finishes with result 5, and 103 updates the recording
				// mode.
				startActivityForResult(intent,102);
			}
		});
        
        nameLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, SettingAlterNameActivity.class);
				intent.putExtra("intent_uid", deviceUid);
				intent.putExtra("intent_uuid", deviceUuid);
				startActivityForResult(intent,101);
			}
		});
        
        recordingLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, SettingRecordModelActivity.class);
				intent.putExtra("intent_uid", deviceUid);
				intent.putExtra("intent_uuid", deviceUuid);
				startActivityForResult(intent,103);
			}
		});
        
        
       this.wifiLostLayout.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			startRebootForLostCamera();
		}
       });
       networkUtil = new NetworkUtil();
       nasSettingLayout.setOnClickListener(this);
        
    }
	
	/**
	 * 重新连接摄像头
	 */
	private void reconnect() {
		// Fully stops and disconnects the session, re-registers this listener and starts channel 0
		// with the stored view credentials. The outcome comes back through receiveSessionInfo as
		// message 10000, which hides this progress dialog on success.
		DialogUtil.showProgressDialog(context, null, 0);
		camera.stop(0);
		camera.disconnect();
		camera.registerIOTCListener(this);
	 	camera.connect(deviceUid);
	 	camera.start(0, deviceInfo.View_Account, deviceInfo.View_Password);
	}
	
	
	
	/**
	 * Built with the default constructor while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch views.
	 */
	Handler messageHandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			// Null for message 10000, which is sent without a bundle; only the IO control cases
			// read data.
			byte[] data = bundle.getByteArray("data");
			switch (msg.what) {
			case 38415:
				recordingProgressBar.setVisibility(View.GONE);
				wifiProgressBar.setVisibility(View.GONE);
				// Layout read from this reply: byte 4 is the alarm flag, byte 5 the recording
				// flag, byte 6 the sensitivity, bytes 7–39 the SSID and bytes 44–299 the time
				// zone, so the reply must be at least 300 bytes long.
				byte newsEnableAlarm = data[4];
				byte newsRecVideo = data[5];
				String recordModel = "";
				// Example: recording 1 and alarm 1 give "fulltime+alertime"; 0 and 0 give the
				// close text; a value that is neither 0 nor 1 with the other flag 0 leaves the
				// text empty.
				if(newsRecVideo==1){
					recordModel = getString(R.string.record_fulltime);
				}
				if(newsEnableAlarm == 1){
					if("".equals(recordModel)){
						recordModel = getString(R.string.record_alertime);
					}else{
						recordModel = recordModel+"+"+getString(R.string.record_alertime);
					}
				}
				if(newsRecVideo==0 && newsEnableAlarm==0){
					recordModel = getString(R.string.close);
				}
				recordingText.setText(recordModel);
				
				
				
				byte sensitivity = data[6];
				String sensString = "";
				// Sensitivity 2–3 maps to middle and 4–5 to low; everything else, including 0, 1
				// and values above 5, maps to high.
				if(sensitivity==2 || sensitivity==3 ){
					sensString = DeviceSettingActivity.this.getString(R.string.sen_middle);
				}else if(sensitivity==4 || sensitivity==5 ){
					sensString = DeviceSettingActivity.this.getString(R.string.sen_low);
				}else{
					sensString = getString(R.string.sen_high);
				}
				intervalText.setText(sensString);
				
				//============返回的WIFI名称===========
				byte[] ssids = new byte[33];
				// 8-1 is offset 7. The 33 bytes are cut at the first zero byte, or kept whole when
				// none is found.
				System.arraycopy(data, 8-1, ssids, 0, 33);
				int length = ssids.length;
				for (int i = 0; i < ssids.length; i++) {
					if (ssids[i]==0) {
						length = i;
						break;
					}
				}
				
				String displayWifiName = "";
				try {
					displayWifiName = new String(ssids,0,length,"utf-8");
					// A leading quote removes both the first and the last character, so "\"Home\""
					// becomes Home.
					if(displayWifiName.startsWith("\"")){
						displayWifiName = displayWifiName.substring(1, displayWifiName.length()-1);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				// The phone's own SSID decides what the Wi-Fi row shows. When it is null, empty or
				// "0x" the row is left as it is; when it contains "SmartCam_" the camera's SSID is
				// hidden.
				String ssid = CommonUtil.getSSID(context);
				if(ssid ==null || "".equals(ssid) || "0x".equals(ssid)){
					
				}else{
					if(ssid.contains("SmartCam_")){
						wifiText.setVisibility(View.INVISIBLE);
						isSmartCam = true;
					}else{
						isSmartCam = false;
						wifiText.setVisibility(View.VISIBLE);
						wifiText.setText(displayWifiName);
						wifiProgressBar.setVisibility(View.GONE);
						wifiName = displayWifiName;
					}
				}
				
				//==========返回的时区============================
				byte[] timezones = new byte[256];
				// 45-1 is offset 44. The 256 time zone bytes are cut at the first zero, just like
				// the SSID.
				System.arraycopy(data, 45-1, timezones, 0, 256);
				int index = timezones.length;
				for (int i = 0; i < timezones.length; i++) {
					if (timezones[i]==0) {
						index = i;
						break;
					}
				}
				
				String timezoneStr = "";
				try {
					timezoneStr = new String(timezones,0,index,"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				timeZoneText.setText(timezoneStr);
				
				LogUtil.d("====================获得设置界面数据================");
				LogUtil.d(">>>返回的灵敏度:"+sensitivity);
				LogUtil.d(">>>返回的时区:"+timezoneStr);
				LogUtil.d(">>>返回的Wifi名称:"+ssids);
				LogUtil.d(">>>返回的报警状态,0关闭,1开启:"+newsEnableAlarm+" 录像:"+newsRecVideo);
				LogUtil.d("===================================");
				break;
			case 38435:{
				LogUtil.d("===========IOTYPE_USER_IPCAM_NAS_GET_PARAM_REQ===============");
				// The first little-endian int selects the storage type: 0 is SD, with a second int
				// at offset 4 equal to -3 switching to the check text, while 1 and 2 show fixed
				// texts. Any other type leaves the label unchanged.
				int type = Packet.byteArrayToInt_Little(data, 0);
				LogUtil.d("===========IOTYPE_USER_IPCAM_NAS_GET_PARAM_REQ==============="+type);
				switch (type) {
				case 0:{// SD存储
					 String result = getString(R.string.setting_sd_path1);
					 int avErr =  Packet.byteArrayToInt_Little(data, 4);
					 if(avErr ==-3){
						 result = getString(R.string.setting_sd_check);
					 }
					 nasStatusText.setText(result);
				break;
				}
				case 1:{// 无线局域网存储
					String result = getString(R.string.setting_nas_path1);
					nasStatusText.setText(result);
				break;
			}
				case 2:{// FTP存储
					String result = getString(R.string.setting_ftp_path1);
					nasStatusText.setText(result);
				break;
				}
				default:
				break;
				}
				break;
			}
			
			// Session status from receiveSessionInfo. 1 is ignored, 2 hides the dialog and
			// re-requests everything, and any other code marks the device offline with that code.
			// Example: the first failure schedules a retry after 500 ms and sets the count to 1;
			// if that retry fails too, the dialog appears, and each "reconnect" tap runs one more
			// attempt.
			case 10000:{
				int resultCode = msg.arg1;
				// 1: 连接中, 2: 已连接
				if(resultCode==1 || resultCode ==2){
					if(msg.arg1==2){
						DialogUtil.hideProgressDialog();
						refreshSettings();
					}
				}else{
					camera.disconnect();
					deviceInfo.Online = false;
					deviceInfo.statusInt = resultCode;
					if(reconnectCount>=1){
						DialogUtil.showSureAndCancelDialog(context, new DialogCallback() {
							
							@Override
							public void onSureClick() {
								reconnect();
							}
							
							@Override
							public void onCancelClick() {
								
							}
						}, getString(R.string.camera_status_lost), getString(R.string.cancel),getString(R.string.txt_reconnect_camera));
					}else{
						reconnectPending = true;
						messageHandler.postDelayed(reconnectRunnable, 500);
						reconnectCount++;
					}
				}
				break;
			}
		   case 867 :
			   // The frequency is the little-endian int at offset 4, using the same 0-means-50 Hz
			   // rule as getFrequencyLabel.
			   powerFrequency = Packet.byteArrayToInt_Little(data, 4);
			   LogUtil.d("返回的电源频率:"+powerFrequency);
			   if(powerFrequency==0){
				   powerFrequencyText.setText(getString(R.string.setting_50hz));
			   }else{
				   powerFrequencyText.setText(getString(R.string.setting_60hz));
			   }
			   
			   break;
			default:
				break;
			}
		}
	};
	/**
	 * Resets the retry budget, because it runs on start and after every successful reconnect, then
	 * sends the three requests.
	 */
	private void refreshSettings() {
		reconnectCount = 0;
		requestDetectSettings();
		requestPowerFrequency();
		requestRecordSettings();
	}
	
	
	
	
	private void requestRecordSettings() {
		 if(camera!=null){
			// All three requests send the same payload built from the device's channel index, over
			// session channel 0.
			camera.sendIOCtrl(0, 38434, AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(deviceInfo.ChannelIndex));
		 }	
	}
	
	private void requestDetectSettings() {
		if(camera!=null){
			camera.sendIOCtrl(0, 38414, AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(deviceInfo.ChannelIndex));
		}
		
	}
	
	/**
	 * 请求电源频率
	 */
	private void requestPowerFrequency(){
		if(camera!=null){
			camera.sendIOCtrl(0, 866, AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(deviceInfo.ChannelIndex));
		}	
	}

	private void startRebootForLostCamera() {
		// A global flag set before the reboot screen opens; startRebootForWifi does the same with
		// the same extras and request code.
		ConstantUtil.addType = true;
		Intent intent = new Intent(context,AddDeviceRebootActivity.class);
		intent.putExtra("intent_uid", deviceUid);
		intent.putExtra("intent_add_entertype", true);
		startActivityForResult(intent,REQUEST_CODE_SETTING);
	}
	
	private OnClickListener removeCameraListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Removal only shows progress and starts push unregistration; the network callback
			// then finishes this screen on either success or failure.
			DialogUtil.showDialogOperateConfirm(context, new DialogCallback() {
				
				@Override
				public void onSureClick() {
					DialogUtil.showProgressDialog(context, null);
					CommonUtil.unRegisterPush(context, deviceInfo.UID,networkUtil);
				}
				
				@Override
				public void onCancelClick() {
					
				}
			}, getString(R.string.tips_remove_camera_confirm),null,null);
		}
	};
	
	private OnClickListener deviceInfoListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(DeviceSettingActivity.this,DeviceInfoActivity.class);
			intent.putExtra("dev_uuid", deviceInfo.UUID);
			intent.putExtra("dev_uid", deviceInfo.UID);
			startActivityForResult(intent, 104);
		}
	};
	
	private OnClickListener timeZoneListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,TimeZoneActivity.class);
			intent.putExtra("dev_uuid", deviceInfo.UUID);
			intent.putExtra("dev_uid", deviceInfo.UID);
			// Passes the currently displayed zone text, which is empty until the settings reply
			// arrives.
			intent.putExtra("intent_timezone", timeZoneText.getText().toString());
			startActivityForResult(intent, 2);
		}
	};
	

	private OnClickListener securityPasswordListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,SecurityPasswordActivity.class);
			intent.putExtra("dev_uuid", deviceInfo.UUID);
			intent.putExtra("dev_uid", deviceInfo.UID);
			startActivityForResult(intent, defaultRequestCode);
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		if(this.camera!=null){
			// Re-registers on every start because onStop unregisters, so replies are only handled
			// while the screen is visible.
			this.camera.registerIOTCListener(this);
			networkUtil.setCallNetworkCallback(this);
			// Reposts a retry that onStop cancelled before it ran.
			if(reconnectPending){
				messageHandler.postDelayed(reconnectRunnable, 500);
			}
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		
		// All cleanup is skipped when no camera matched. Removing the runnable leaves
		// reconnectPending true on purpose, so onStart can resume the retry.
		if(this.camera!=null){
			DialogUtil.dialogTimeout = null;
			messageHandler.removeCallbacks(reconnectRunnable);
			networkUtil.setCallNetworkCallback(null);
			this.camera.unregisterIOTCListener(this);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The Wi-Fi row and the lost-camera row share the reboot path; the lost row also has
			// its own listener set in onCreate, which opens the same screen.
			case R.id.layoutWifiLost:
			case R.id.layoutWiFi:
				startRebootForWifi();
				break;
			case R.id.layoutPowerFrequacy:
				Intent intent = new Intent(this,SettingFrequacyActivity.class);
				intent.putExtra("dev_uuid", deviceInfo.UUID);
				intent.putExtra("dev_uid", deviceInfo.UID);
				// Sends the current value, -1 if the camera has not answered yet.
				intent.putExtra("retFrequency", powerFrequency);
				startActivityForResult(intent, 105);
				break;
			case R.id.rlNasSetting:
				Intent intent1 = new Intent();
				intent1.setClass(context, SettingSelStoragePathActivity.class);
				intent1.putExtra("intent_uid", deviceUid);
				intent1.putExtra("intent_uuid", deviceUuid);
				startActivityForResult(intent1,106);
				break;
			default:
				break;
		}
	}

	private void startRebootForWifi() {
		ConstantUtil.addType = true;
		Intent intent = new Intent(this,AddDeviceRebootActivity.class);
		intent.putExtra("intent_uid", deviceUid);
		intent.putExtra("intent_add_entertype", true);
		startActivityForResult(intent,REQUEST_CODE_SETTING);
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, byte[] imgData) {
		
		
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		LogUtil.d("receiveFrameData->");
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int isIframe, byte[] infobuf, boolean Iflag, int LostInt) {
		LogUtil.d("receiveFrameDataForMediaCodec->");
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int Frame, int E_o_lBps, int outBufSize, int outFrameSize, int outFrameInfoSize) {
		LogUtil.d("receiveFrameInfo->");
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		LogUtil.d("receiveSessionInfo-> resultCode:"+resultCode);
		// The session result travels as message 10000 with the code in arg1, so retry logic runs
		// on the handler's thread.
		Message msg = messageHandler.obtainMessage();
		msg.what = 10000;
		msg.arg1 = resultCode;
		msg.sendToTarget();
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		LogUtil.d("receiveChannelInfo->"+resultCode);
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		LogUtil.d("receiveIOCtrlData->avIOCtrlMsgType"+Integer.toHexString(avIOCtrlMsgType));
		Bundle bundle = new Bundle();
		bundle.putInt("sessionChannel", avChannel);
		bundle.putByteArray("data", data);
		Message msg = messageHandler.obtainMessage();
		msg.what = avIOCtrlMsgType;
		msg.setData(bundle);
		messageHandler.sendMessage(msg);
	}

	@Override
	public void receiveFrameH264Data(Camera camera, int avChannel, byte[] buf) {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is RESULT_OK. The request codes are distinct, so at most one branch matches: 100,
		// 101, 104 and REQUEST_CODE_SETTING finish this screen, and the others only update labels.
		if(requestCode==100 && -1 == resultCode){
			Bundle bundle = data.getExtras();
			Intent intent = new Intent();
			intent.putExtras(bundle);
			this.setResult(5, intent);
			this.finish();
		}
		
		if(requestCode==101 && -1 == resultCode){
			Bundle bundle = data.getExtras();
			Intent intent = new Intent();
			intent.putExtras(bundle);
			this.setResult(5, intent);
			this.finish();
		}
		
		if (requestCode==2 && resultCode==-1) {
			String timezone = data.getStringExtra("name");
			timeZoneText.setText(timezone);
		}
		
		if(requestCode==104 && resultCode==Activity.RESULT_OK){
			Bundle bundle = data.getExtras();
			Intent intent = new Intent();
			intent.putExtras(bundle);
			this.setResult(RESULT_CODE_SETTING, intent);
			this.finish();
		}
		
		if(requestCode==102 && -1==resultCode){
			String intervalStr = data.getStringExtra("name");
			intervalText.setText(intervalStr);
		}
		
		if(requestCode==103 && -1==resultCode){
			String modelName = data.getStringExtra("name");
			// The sub-screen's alternate alert label is shown as the standard alert label, so it
			// matches the text decoded from the camera reply.
			if(modelName.equals(getString(R.string.record_alertime2))){
				recordingText.setText(R.string.record_alertime);
			}else{
				recordingText.setText(modelName);
			}
		}
		if(requestCode==3 && -1== resultCode){
			String ssid = data.getStringExtra("intent_wifi_ssid");
			wifiText.setText(ssid);
			wifiProgressBar.setVisibility(View.GONE);
			wifiText.setVisibility(View.VISIBLE);
		}
		
		if(requestCode==REQUEST_CODE_SETTING && -1 == resultCode){
			Bundle bundle = data.getExtras();
			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(RESULT_CODE_SETTING, intent);
			finish();
		}
		
		//=================电源频率===========
		if(requestCode==105 && -1 == resultCode){
			// A missing extra defaults to 0, which is shown as 50 Hz.
			powerFrequency = data.getIntExtra("index", 0);
			powerFrequencyText.setText(getFrequencyLabel(powerFrequency));
		}
		
		if(requestCode==106 && -1 == resultCode){//Nas选择返回
			String nasName = data.getStringExtra("NAS_NAME");
			nasStatusText.setText(nasName);
		}
	}
	
	/**
	 * 0 maps to 50 Hz; every other value, including -1, maps to 60 Hz.
	 */
	private String getFrequencyLabel(int powerFrequency2) {
		if(powerFrequency2==0){
			return getString(R.string.setting_50hz);
		}
		return getString(R.string.setting_60hz);
	}

	@Override
	public void callNetworkSuc(int type, String result) {
		LogUtil.d("===返回网络成功,请求类型:"+type);
		finishWithDeviceInfo();
	}

	@Override
	public void callNetworkFail(int type, String result) {
		LogUtil.d("===返回网络失败,请求类型:"+type);
		finishWithDeviceInfo();
		
	}
	
	private void finishWithDeviceInfo(){
		// Only the dialog hide is posted to the UI thread, since this can be reached from a
		// network callback; the result and finish calls below run directly.
		DeviceSettingActivity.this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				DialogUtil.hideProgressDialog();
			}
		});
		Bundle bundle = new Bundle();
		bundle.putString("dev_uuid", this.deviceInfo.UUID);
		bundle.putString("dev_uid", this.deviceInfo.UID);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		// The caller gets RESULT_OK with dev_uuid and dev_uid so it can identify which device was
		// removed.
		this.setResult(Activity.RESULT_OK, intent);
		this.finish();
	}

}
