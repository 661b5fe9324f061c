/*
 * Shows the control screen for one camera picked by the dev_uuid and dev_uid extras. From it the
 * user can switch motion detection, a status light, an IR light and image flip, open settings or
 * playback, or ask to remove the camera. Each toggle sends an IOCTRL request through the shared
 * MyCamera. Replies come in through receiveIOCtrlData and receiveSessionInfo, which turn them into
 * Messages so ioctrlHandler can update the views. When the session is lost, one reconnect runs by
 * itself after 500 ms; after that the user is asked before each further try. Results from the
 * settings screen are passed back to this screen's caller.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import talvevik.CommonUtil;
import talvevik.DialogCallback;
import talvevik.DialogUtil;

import com.mirovel.util.NetworkUtil;
import com.pelmelia.utils.LogUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;
import com.tutk.P2PCam264.DeviceInfo;
import com.tutk.P2PCam264.MyCamera;

@SuppressLint("NewApi")
public class DeviceMoreActivity extends Activity implements View.OnClickListener,
				DialogUtil.DialogTimeOutCallback,NetworkUtil.CallNetworkCallback,IRegisterIOTCListener {

	/**
	 * Request code used to open DeviceSettingActivity; onActivityResult forwards only results that
	 * carry it.
	 */
	private final int settingsRequestCode = 100;
	private ImageView detector_status_imageview;
	private TextView camera_name_tv;
	private TextView ir_status_tv;
	private TextView reverse_status_tv;
	private ToggleButton mStatusLightToggle;
	private ToggleButton mIRLightToggle;
	private ToggleButton mReverseToggle;
	private ToggleButton detectorToggle;
	private Context activityContext;
	private NetworkUtil mNetworkUtil;
	private String mUUID;
	private String mUID;
	private MyCamera camera = null;
	private DeviceInfo mDevice = null;
	private String mViewPassword;
	/**
	 * Detector state from the user's last tap; dialogTimeout reads it to show the opposite state.
	 */
	private boolean detectorStatus;//侦测的状态

	/**
	 * Flip mode sent or received: 0 is normal and reverseMode (3) is flipped. The status light and
	 * IR toggles also reuse this field for their 0/1 value before sending.
	 */
	private int mRotateMode=0;
	private final int idleStatus = 0;// 初始状态
	private final int reverseMode = 3;//反转
	/**
	 * Detection flag from a 38440 reply, read as a little-endian int at offset 4; 1 means on.
	 */
	private int detect;//侦测

	/**
	 * Session result codes arrive in arg1 of message 2. Ready and online keep the session; any
	 * other code is treated as a lost connection.
	 */
	private final int onlineStatus = 2;//连接成功,在线
	private final int readyStatus=1;//网络连接成功,链接服务器
	/**
	 * Automatic reconnects since the last successful query. queryDeviceStatus resets it to 0, and
	 * only a failure at count 0 retries without asking.
	 */
	private int reconnectCount= 0 ;

	public static final int RESULT_CODE_WIFI_CHANGE =10;
	
	/**
	 * Timer for the delayed reconnect and status-query runnables.
	 */
	Handler delayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				default:
					break;
			}
		}
	};
	
	/**
	 * msg.what is either the IOCTRL type from receiveIOCtrlData, with the reply bytes under
	 * "data", or 2 from receiveSessionInfo, with the result code in arg1 and no data.
	 */
	Handler ioctrlHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		super.handleMessage(msg);
			Bundle bundle=msg.getData();
			byte[] data=bundle.getByteArray("data");
			switch (msg.what) {
				case 38440:
					// Bytes 4 to 7 hold the flag little-endian; for example, bytes 01 00 00 00
					// give 1.
					detect=Packet.byteArrayToInt_Little(data, 4);
					LogUtil.d("push的摄像机的状态:"+detect);
					if (detect==1) {
						detectorToggle.setChecked(true);
						detector_status_imageview.setBackground(getResources().getDrawable(R.drawable.more_detect_on));
						// Turning detection on also registers this camera for push, using the UID
						// and the camera's name.
						CommonUtil.registerPush(activityContext,mUID,mNetworkUtil,camera.getName());
					}else{
						detector_status_imageview.setBackground(getResources().getDrawable(R.drawable.more_detect_off));
					}
					break;
				case 805:
					// Shows a finish dialog, then hides the progress dialog 1000 ms later.
					DialogUtil.showFinishDialog(activityContext, null);
					ioctrlHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							DialogUtil.hideProgressDialog();
						}
					}, 1000);
					// falls through to the status lamp response
				case 38401:
					// Byte 4 is the light state; any value other than 1 unchecks the toggle.
					if (data[4] == 1) {
						mStatusLightToggle.setChecked(true);
					}else {
						mStatusLightToggle.setChecked(false);
					}
					break;
				// Same acknowledgement handling, with no state to read from the reply.
				case 38403:
					DialogUtil.showFinishDialog(activityContext, null);
					ioctrlHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							DialogUtil.hideProgressDialog();
						}
					}, 1000);
					break;
				case 38405:
					// Byte 4 equal to 1 shows the IR light as automatic; any other value shows it
					// as closed.
					if (data[4]==1) {
						mIRLightToggle.setChecked(true);
						ir_status_tv.setText(getString(R.string.deviceMoreAuto));
					}else {
						mIRLightToggle.setChecked(false);
						ir_status_tv.setText(getString(R.string.deviceMoreClose));
					}
					break;
				case 38407:
					DialogUtil.showFinishDialog(activityContext, null);
					ioctrlHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							DialogUtil.hideProgressDialog();
						}
					}, 1000);
					break;
				case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_VIDEOMODE_RESP:
					// Byte 4 is the flip mode. A value other than 0 or reverseMode leaves the
					// toggle and label as they were.
					mRotateMode=data[4];
					LogUtil.d("翻转mRotateMode:"+mRotateMode);
					if(mRotateMode==0){
						mReverseToggle.setChecked(false);
						reverse_status_tv.setText(getString(R.string.more_reserver_nomal));
					}
					if(mRotateMode==reverseMode){
						mReverseToggle.setChecked(true);
						reverse_status_tv.setText(getString(R.string.more_reserver_reverse));
					}
					break;
				case 881:
					DialogUtil.showFinishDialog(activityContext, null);
					ioctrlHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							DialogUtil.hideProgressDialog();
						}
					}, 1000);
					break;
				case 2:
					// session state change; the state is carried in arg1
					if (msg.arg1==onlineStatus || msg.arg1==readyStatus) {
						if (msg.arg1 ==onlineStatus) {
							DialogUtil.hideProgressDialog();
							detectorToggle.setEnabled(true);
							mStatusLightToggle.setEnabled(true);
							mIRLightToggle.setEnabled(true);
							mReverseToggle.setEnabled(true);
							detector_status_imageview.setVisibility(View.VISIBLE);
							ir_status_tv.setVisibility(View.VISIBLE);
							reverse_status_tv.setVisibility(View.VISIBLE);
							//连接成功,查询是否侦测了
							queryDeviceStatus();
						}
							return;
					}
					// Any other code disconnects, marks the shared device entry offline and keeps
					// the code in statusInt.
					camera.disconnect();
					mDevice.Online = false;
					mDevice.statusInt = msg.arg1;
					// Example: the first failure at count 0 retries after 500 ms and raises the
					// count to 1; the next failure shows the reconnect dialog instead.
					if (reconnectCount<1) {
						delayHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								reconnect();
							}
						},500);
						reconnectCount++;
					} else {//重新连接一次
						DialogUtil.showSureAndCancelDialog(activityContext,
									new DialogCallback() {
										@Override
										public void onSureClick() {
											reconnect();
										}
										@Override
										public void onCancelClick() {
											return;
										}
									}, getString(R.string.camera_status_lost),
									getString(R.string.cancel),
									getString(R.string.txt_reconnect_camera));
							}
					break;
			}
	}};

	/**
	 * Finds the device and camera in the shared lists and wires up the views and listeners. It
	 * then schedules the first status query and disables the toggles if the device is not already
	 * online.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i("onCreate");
		setContentView(R.layout.device_more_activity);
		activityContext = this;
		// The caller must pass dev_uuid and dev_uid. The match below ignores case on both; if no
		// device matches, the screen closes, and camera may still stay null.
		Bundle extras = getIntent().getExtras();
		mUUID = extras.getString("dev_uuid");
		mUID = extras.getString("dev_uid");
		mViewPassword = extras.getString("view_pwd");
		for (DeviceInfo device : NewMultiViewHanlerActivity.DeviceList) {
			if ((mUUID.equalsIgnoreCase(device.UUID)&&mUID.equalsIgnoreCase(device.UID))) {
				mDevice=device;
				break;
			}
		}
		if (mDevice == null) {
			finish();
			return;
		}
		for (MyCamera camera: NewMultiViewHanlerActivity.CameraList) {
			if ((mUUID.equalsIgnoreCase(camera.getUUID())&&mUID.equalsIgnoreCase(camera.getUID()))) {
				this.camera=camera;
				break;
			}
		}
		detectorToggle = (ToggleButton) findViewById(R.id.moreDetector);
		mStatusLightToggle = (ToggleButton) findViewById(R.id.moreStatusLight);
		mIRLightToggle = (ToggleButton) findViewById(R.id.moreIRLight);
		mReverseToggle = (ToggleButton) findViewById(R.id.moreReverseToggle);
		ir_status_tv = (TextView) findViewById(R.id.moreIrStatus);
		detector_status_imageview = (ImageView) findViewById(R.id.moreDetectorStatus);
		reverse_status_tv = (TextView) findViewById(R.id.moreReverseStatus);
		camera_name_tv = (TextView)findViewById(R.id.moreCameraName);
		LinearLayout back_linear = (LinearLayout) findViewById(R.id.moreBackLayout);
		RelativeLayout setting_linear = (RelativeLayout) findViewById(R.id.moreSettingLinear);
		RelativeLayout videoPlayLinear=(RelativeLayout) findViewById(R.id.moreVideoPlayLinear);
		LinearLayout remove_linear = (LinearLayout) findViewById(R.id.moreRemoveCamera);
		LinearLayout mainLinear =(LinearLayout) findViewById(R.id.moreMainLayout);
		
		setting_linear.setOnClickListener(this);
		videoPlayLinear.setOnClickListener(this);
		back_linear.setOnClickListener(this);
		videoPlayLinear.setOnClickListener(this);
		remove_linear.setOnClickListener(this);
		//查询设备状态
		queryDeviceStatus();
		// Without the isPressed check, setChecked calls from ioctrlHandler or dialogTimeout would
		// fire this listener and send the detection command back to the camera.
		detectorToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				LogUtil.d("=============onCheckedChanged================");
				//不是人为打开的侦测,返回
				if (!buttonView.isPressed()) {
					LogUtil.d("非人为点击, 返回");
					return;
				}
				// Kept for dialogTimeout.
				detectorStatus = isChecked;
				if (isChecked) {
					detector_status_imageview.setBackground(getResources().getDrawable(R.drawable.more_detect_on));
					//发送侦测协议
					camera.sendIOCtrl(0,38441, AVIOCTRLDEFs.SMsgAVIoctrlSendMoveReq.parseContent(mDevice.ChannelIndex, 1));
				}else {
					detector_status_imageview.setBackground(getResources().getDrawable(R.drawable.more_detect_off));
					camera.sendIOCtrl(0,38441, AVIOCTRLDEFs.SMsgAVIoctrlSendMoveReq.parseContent(mDevice.ChannelIndex, 0));
				}
			}
		});
		
		// Sends 3 for flipped or 0 for normal as one byte in a set-video-mode request for this
		// channel. The label changes before any reply arrives.
		mReverseToggle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mReverseToggle.isChecked()) {
					mRotateMode=reverseMode;
					reverse_status_tv.setText(getString(R.string.more_reserver_reverse));
				}else {
					mRotateMode=0;
					reverse_status_tv.setText(getString(R.string.more_reserver_nomal));
				}
				LogUtil.d("设置mRotateMode:" + mRotateMode);
				camera.sendIOCtrl(0,AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VIDEOMODE_REQ,AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(mDevice.ChannelIndex, (byte)mRotateMode));
				DialogUtil.showProgressDialog(activityContext, getString(R.string.dialog_start_hint));
			}
		});
		
		// Sends 1 or 0 in the same request layout with type 38402. This overwrites mRotateMode, so
		// it no longer holds the flip mode until the next flip reply or tap.
		mStatusLightToggle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mStatusLightToggle.isChecked()) {
					mRotateMode=1;
				}else {
					mRotateMode=0;
				}
				camera.sendIOCtrl(0,38402, AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(mDevice.ChannelIndex, (byte)mRotateMode));
				DialogUtil.showProgressDialog(activityContext, getString(R.string.dialog_start_hint));
			}
		});
		
		// Same pattern with type 38406; the label reads automatic for 1 and closed for 0.
		mIRLightToggle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mIRLightToggle.isChecked()) {
					mRotateMode=1;
					ir_status_tv.setText(getString(R.string.deviceMoreAuto));
				}else {
					mRotateMode=0;
					ir_status_tv.setText(getString(R.string.deviceMoreClose));
				}
				LogUtil.d("设置ir:" + mRotateMode);
				camera.sendIOCtrl(0,38406, AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(mDevice.ChannelIndex, (byte)mRotateMode));
				DialogUtil.showProgressDialog(activityContext, getString(R.string.dialog_start_hint));
			}
		});
		//如果不是连线成功,界面置灰
		if (mDevice.statusInt != onlineStatus) {
			detectorToggle.setBackgroundResource(R.drawable.btn_toggle_no);
			mStatusLightToggle.setBackgroundResource(R.drawable.btn_toggle_no);
			mIRLightToggle.setBackgroundResource(R.drawable.btn_toggle_no);
			mReverseToggle.setBackgroundResource(R.drawable.btn_toggle_no);
			detectorToggle.setEnabled(false);
			mStatusLightToggle.setEnabled(false);
			mIRLightToggle.setEnabled(false);
			mReverseToggle.setEnabled(false);
			detector_status_imageview.setVisibility(View.GONE);
			ir_status_tv.setVisibility(View.GONE);
			reverse_status_tv.setVisibility(View.GONE);
		}
		// onStart registers this activity as the callback for this object.
		mNetworkUtil = new NetworkUtil();
	}

	/**
	 * Rebuilds the session in the order stop, disconnect, register, connect, start. Registering
	 * again keeps replies coming to this screen, and the new session result comes back through
	 * receiveSessionInfo as message 2.
	 */
	private void reconnect(){
		DialogUtil.showProgressDialog(activityContext, null,0);
		camera.stop(0);
		camera.disconnect();
		camera.registerIOTCListener(this);
		camera.connect(mUID);
		camera.start(0, mDevice.View_Account, mDevice.View_Password);
	}

	/**
	 * Resets the retry count. About 1000 ms later it asks for the flip mode and three other states
	 * (38400, 38404, 38439); ioctrlHandler applies the replies.
	 */
	private void queryDeviceStatus(){
		reconnectCount =0;
		delayHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (camera != null) {
					camera.sendIOCtrl(0,AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_VIDEOMODE_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(mDevice.ChannelIndex));
					camera.sendIOCtrl(0,38400, AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(mDevice.ChannelIndex));
					camera.sendIOCtrl(0,38404, AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(mDevice.ChannelIndex));
					camera.sendIOCtrl(0,38439, AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(mDevice.ChannelIndex));
				}
			}
		}, 1000);
	}
	
	/**
	 * Registers for camera and network callbacks; onStop removes both.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (camera!=null) {
			camera_name_tv.setText(mDevice.NickName);
			camera.registerIOTCListener(this);
			mNetworkUtil.setCallNetworkCallback(this);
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
		if (camera != null) {
			camera.unregisterIOTCListener(this);
			mNetworkUtil.setCallNetworkCallback(null);
		}
	}
	
	/**
	 * Clears delayHandler so a pending reconnect or query cannot run after the activity is
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		delayHandler.removeCallbacksAndMessages(null);
		if (camera != null) {
			camera.unregisterIOTCListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.moreBackLayout:
			finish();
			break;
		// Passes the device's identity, view credentials and channel to settings; the result comes
		// back in onActivityResult.
		case R.id.moreSettingLinear:
			Bundle bundle = new Bundle();
			bundle.putString("dev_uid", mDevice.UID);
			bundle.putString("dev_uuid", mDevice.UUID);
			bundle.putString("dev_nickname", mDevice.NickName);
			bundle.putString("conn_status", mDevice.Status);
			bundle.putString("view_acc", mDevice.View_Account);
			bundle.putString("view_pwd", mDevice.View_Password);
			bundle.putInt("camera_channel", mDevice.ChannelIndex);
			// 跳转到设置界面
			Intent intent = new Intent();
			intent.putExtras(bundle);
			LogUtil.d(""+mDevice);
			intent.setClass(activityContext, DeviceSettingActivity.class);
			startActivityForResult(intent, settingsRequestCode);
			break;
		case R.id.moreVideoPlayLinear:
			Intent i = new Intent();
			Bundle b = new Bundle();
			LogUtil.i(" mDevice:"+mDevice);
			// mDevice is normally set in onCreate, so this repeats the lookup as a guard; if it is
			// still not found, nothing opens.
			if (mDevice==null) {
				for (DeviceInfo device : NewMultiViewHanlerActivity.DeviceList) {
					if ((mUUID.equalsIgnoreCase(device.UUID)&&mUID.equalsIgnoreCase(device.UID))) {
						mDevice=device;
						break;
					}
				}
				if (mDevice==null) {
					break;
				}
			}
			b.putString("dev_uid", mDevice.UID);
			b.putString("dev_uuid", mDevice.UUID);
			b.putString("dev_nickname", mDevice.NickName);
			b.putString("conn_status", mDevice.Status);
			b.putString("view_acc", mDevice.View_Account);
			b.putString("view_pwd", mDevice.View_Password);
			b.putInt("camera_channel", mDevice.ChannelIndex);
			i.setClass(activityContext, EventStickyDisplayHandlerActivity.class);
			i.putExtras(b);
			startActivity(i);
			break;
		case R.id.moreRemoveCamera:
			// After confirmation, returns RESULT_OK with the device UUID and UID to the caller and
			// closes.
			DialogUtil.showDialogOperateConfirm(activityContext, new DialogCallback() {
										@Override
										public void onSureClick() {
											Bundle b = new Bundle();
											b.putString("dev_uuid", mDevice.UUID);
											b.putString("dev_uid", mDevice.UID);
											Intent i = new Intent();
											i.putExtras(b);
											setResult(Activity.RESULT_OK, i);
											finish();
										}
										@Override
										public void onCancelClick() {
										}
									}, getString(R.string.tips_remove_camera_confirm),null,null);
			break;
		default:
			break;
		}
	}
	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, byte[] buf) {
		
	}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {
		LogUtil.d("receiveFrameData->");
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int sessionChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isKeyFrame, int nReserve1) {
		LogUtil.d("receiveFrameDataForMediaCodec->");
	}

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate, int frameRate, int onlineNum, int frameCount, int incompleteFrameCount, int reserve) {}

	/**
	 * Sends the code to ioctrlHandler as message 2 with arg1 set, so view changes happen on the
	 * handler's thread.
	 */
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		LogUtil.d("返回的SessionInfo->"+resultCode);
		Message msg = ioctrlHandler.obtainMessage();
		msg.what = 2;
		msg.arg1 = resultCode;
		ioctrlHandler.sendMessage(msg);
	}

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {
		LogUtil.d("返回的ChannelInfo->"+resultCode);	
	}
	

	/**
	 * Ignores replies from other cameras. The rest go to ioctrlHandler keyed by message type, with
	 * the payload under "data".
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel,int avIOCtrlMsgType, byte[] buf) {
		LogUtil.d("receiveIOCtrlData->avIOCtrlMsgType"+Integer.toHexString(avIOCtrlMsgType));
		if (this.camera== camera) {
			Bundle bundle=new Bundle();
			bundle.putInt("sessionChannel", sessionChannel);
			bundle.putByteArray("data", buf);
			Message msg=ioctrlHandler.obtainMessage();
			msg.what=avIOCtrlMsgType;
			msg.setData(bundle);
			ioctrlHandler.sendMessage(msg);
		}
	}
	
	@Override
	public void receiveFrameH264Data(Camera camera, int sessionChannel, byte[] buf) {}

	/**
	 * Passes settings results to the caller and closes: RESULT_OK becomes 1, 5 stays 5, and 11
	 * becomes RESULT_CODE_WIFI_CHANGE (10). Any other code leaves this screen open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//从设置页面回来
		if (requestCode==settingsRequestCode) {
			if(RESULT_OK==resultCode){
				Bundle extras = data.getExtras();
				Intent i = new Intent();
				i.putExtras(extras);
				setResult(1, i);
				finish();
			}
			if(5==resultCode){
				Bundle extras = data.getExtras();
				Intent i = new Intent();
				i.putExtras(extras);
				setResult(5, i);
				finish();
			}
			if(11==resultCode){
				Bundle extras = data.getExtras();
				Intent i = new Intent();
				i.putExtras(extras);
				setResult(RESULT_CODE_WIFI_CHANGE, i);
				finish();
			}
		}
	}

	/**
	 * Both network callbacks hide the progress dialog; only request 2 also hands its text to
	 * delayHandler as message 1.
	 */
	@Override
	public void callNetworkSuc(final int request, String msgObj){
		LogUtil.d("===返回网络成功,请求类型:" + request);
		//隐藏网络链接环
		DialogUtil.hideProgressDialog();
		if(2 == request){
			Message msg = delayHandler.obtainMessage();
			msg.what = 1;
			msg.obj = msgObj;
			msg.sendToTarget();
		}
	}

	@Override
	public void callNetworkFail(final int request, String msg){
		LogUtil.d("===返回网络失败,请求类型:" + request);
		//隐藏网络链接环
		DialogUtil.hideProgressDialog();
	}
	
	/**
	 * Shows the detector as the opposite of the last tapped state; for example, a tap to on that
	 * times out shows off again. These setChecked calls do not resend, because the toggle listener
	 * requires isPressed.
	 */
	@Override
	public void dialogTimeout() {
		LogUtil.d("发给摄像机命令超时"+detectorStatus);
		if (detectorStatus) {
			showDetectorOff();
		}else {
			showDetectorOn();
		}
	}

	private void showDetectorOff(){
		detectorToggle.setChecked(false);
		detector_status_imageview.setBackground(getResources().getDrawable(R.drawable.more_detect_off));
	}
	
	private void showDetectorOn(){
		detectorToggle.setChecked(true);
		detector_status_imageview.setBackground(getResources().getDrawable(R.drawable.more_detect_on));
	}
}
