/*
 * Drives a camera firmware upgrade screen: it reads the new version details from the launching
 * intent, finds the matching camera and device record in the shared lists of
 * NewMultiViewHanlerActivity, and sends an update request when the user taps update. Camera
 * callbacks arrive on other threads and are repackaged as Messages for messageHandler, which moves
 * the screen through download, upgrade, failure and success. Once the device reports 100 percent,
 * a ProgressTicker thread and progressHandler animate a second 0 to 100 phase before the success
 * dialog. The listener is registered in onStart and removed in onStop, so updates are only handled
 * while the screen is visible.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import talvevik.DialogCallback;
import talvevik.DialogUtil;
import talvevik.MySharedPreferenceUtil;

import com.pelmelia.utils.LogUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;
import com.tutk.P2PCam264.DeviceInfo;
import com.tutk.P2PCam264.MyCamera;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateHardwareActivity extends Activity implements IRegisterIOTCListener{
	
	private Context context;
	
	private LinearLayout backLayout;
	private ProgressBar progressBar;
	private LinearLayout progressLayout;
	private TextView progressText;
	private TextView statusText;
	private Button updateButton;
	private int state;// 0：正常/无版本下载，1：下载状态，2：已下载可升级状态,3:升级中,4:升级失败
	private final int stateIdle = 0;
	private final int stateDownloading = 1;
	private final int stateDownloaded = 2;
	private final int stateUpgrading = 3;
	private final int stateFailed = 4;
	private final int stateSuccess = 5;
	private final int stateCancelled = 6;
	private boolean downloadFinished;	
	private MyCamera camera = null;
	private DeviceInfo deviceInfo = null;
	private String devUid;
	private String represent;
	private String upgradeUrl;
	private String versionNo;
	/**
	 * Written on the main thread by both handlers and read by the ProgressTicker thread, so it is
	 * volatile; setting it to 100 is how every other path stops the ticker loop.
	 */
	volatile int progress;
	/**
	 * The only message type progressHandler acts on; onDestroy removes any pending ticks of this
	 * type.
	 */
	private final int progressTickMessage=20;
	private final String productCode="241BA";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.update_software_activity);
				
		state = 0;
		downloadFinished = false;
		
		Intent i = getIntent();
		String UpdateUrl = i.getStringExtra("intent_update_url");
		devUid=i.getStringExtra("dev_uid");
		String uuid=i.getStringExtra("dev_uuid");
		String version=i.getStringExtra("currentVersion");
		try {
			// versionNo is read from the top level, while upgradeUrl and represent come from the
			// nested "version" object; if parsing fails, whichever fields were not reached stay
			// null.
			JSONObject jb=new JSONObject(UpdateUrl);
			JSONObject version_info=jb.getJSONObject("version");
			versionNo=(String) jb.get("versionNo");
			upgradeUrl= (String) version_info.get("upgradeUrl");
			represent=(String) version_info.get("represent");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// A camera matches only when both UUID and UID agree, ignoring case; with no match camera
		// stays null, and onStart and onStop then skip listener registration.
		for (MyCamera camera_temp : NewMultiViewHanlerActivity.CameraList) {
			if(uuid.equalsIgnoreCase(camera_temp.getUUID()) && devUid.equalsIgnoreCase(camera_temp.getUID())){
				camera = camera_temp;
				break;
			}
		}
		
		//获取设备信息
		for (DeviceInfo dev : NewMultiViewHanlerActivity.DeviceList) {
			if (uuid.equalsIgnoreCase(dev.UUID) && devUid.equalsIgnoreCase(dev.UID)) {
				deviceInfo = dev;
				break;
			}
		}
		
		TextView verionTitle = (TextView) findViewById(R.id.softVersionTitle);
		backLayout = (LinearLayout) findViewById(R.id.moreBackLayout);
		TextView versionLatest = (TextView) findViewById(R.id.softVersionLatest);
		TextView versionCode = (TextView) findViewById(R.id.softVersionCode);
		TextView versionContent = (TextView) findViewById(R.id.softVersionContent);
		
		progressBar = (ProgressBar) findViewById(R.id.softProgress);
		progressText = (TextView) findViewById(R.id.softProgressDisplay);
		statusText = (TextView) findViewById(R.id.softProgressStatus);
		progressLayout = (LinearLayout) findViewById(R.id.softProgressLayout);
		updateButton = (Button) findViewById(R.id.softUpdate);
		
		MySharedPreferenceUtil.getString(context, "pref_hard_version_content", "");
		progressBar.setMax(100);
		verionTitle.setText(getString(R.string.hardVersionTitle));
		versionLatest.setText(versionNo);		
		versionCode.setText(version);
		versionContent.setText(represent);
		
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBackPress();
			}
		});
		
		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the idle state sends a request, and the button is disabled straight after,
				// so repeated taps cannot queue a second update.
				if (state == stateIdle) {
					state = stateDownloading;
					LogUtil.d("开始下载channel:"+deviceInfo.ChannelIndex + " url:"+upgradeUrl);
					//开始下载 - 下载任务开始下载
					camera.sendIOCtrl(0,38423,AVIOCTRLDEFs.SMsgAVIoctrlUpdateReq.parseContent(deviceInfo.ChannelIndex, upgradeUrl));
					progressLayout.setVisibility(View.VISIBLE);
					statusText.setText(getString(R.string.softUpdateing));
					updateButton.setText(getString(R.string.softUpdateing));
					disableUpdateButton();
				}
			}
		});
		
	}
	
	private void disableUpdateButton() {
		updateButton.setEnabled(false);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (camera !=null){
			camera.unregisterIOTCListener(UpdateHardwareActivity.this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (camera != null) {
			camera.registerIOTCListener(this);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Forcing progress to 100 ends a running ProgressTicker loop, and removing queued ticks
		// keeps progressHandler from touching views after the screen is gone.
		progress = 100;
		progressHandler.removeMessages(progressTickMessage);
	}

	@Override
	public void receiveFrameData(Camera mCamera, int channelIndex,
			byte[] data) {
		
	}

	@Override
	public void receiveFrameData(Camera mCamera, int channelIndex,
			Bitmap vImg) {
		
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount, int extra) {
		
	}

	@Override
	public void receiveSessionInfo(Camera mCamera, int resultCode) {
		LogUtil.d("=========="+"receiveSessionInfo"+"=========="+resultCode+" isDownFinish"+downloadFinished);
		// Session and channel events from other cameras sharing the listener list are ignored.
		if (camera != mCamera)
			return;
		Bundle bd = new Bundle();
		// The result code is stored under the same key as IO control types, so the handler's
		// switch treats connection codes 1, 3, 4, 6 and 8 like any other message type.
		bd.putInt("avIOCtrlMsgType", resultCode);

		Message msg = messageHandler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bd);
		messageHandler.sendMessage(msg);
		
	}

	@Override
	public void receiveChannelInfo(Camera mCamera, int avChannel, int resultCode) {
		LogUtil.d("=========="+"receiveChannelInfo"+"=========="+resultCode);
		if (camera != mCamera)
			return;		
		Bundle bd = new Bundle();
		bd.putInt("avIOCtrlMsgType", resultCode);
		
		Message msg = messageHandler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bd);
		messageHandler.sendMessage(msg);
		
	}

	@Override
	public void receiveIOCtrlData(Camera mCamera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {
		// The payload is copied into a Bundle and posted to messageHandler so that all view
		// changes happen on the main thread.
		LogUtil.d(">>>receiveIOCtrlData:avChannel:"+avChannel+"  avIOCtrlMsgType:"+Integer.toHexString(avIOCtrlMsgType));
		Bundle bd = new Bundle();
		bd.putInt("avChannel", avChannel);
		bd.putInt("avIOCtrlMsgType", avIOCtrlMsgType);
		bd.putByteArray("data", data);

		Message msg = messageHandler.obtainMessage();
		msg.setData(bd);
		messageHandler.sendMessage(msg);
		
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
			byte[] buf, int length, int pFrmHeader, byte[] pFrmExtraData,
			boolean isIFrame, int codecId) {
		
	}

	@Override
	public void receiveFrameH264Data(Camera camera, int avChannel, byte[] data) {
		
	}

	/**
	 * Runs on the thread that created the activity; messages without an "avChannel" or "data"
	 * entry read 0 and null for them.
	 */
	Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Bundle bd = msg.getData();
			int avChannel = bd.getInt("avChannel");
			int avIOCtrlMsgType = bd.getInt("avIOCtrlMsgType");
			byte[] data = bd.getByteArray("data");
			
			// Cases 1, 3, 4, 6 and 8 show a failure dialog whose confirm returns to
			// NewMultiViewHanlerActivity with enterType 4 and the device UID, clearing activities
			// above it.
			switch (avIOCtrlMsgType) {
			
			// 连接状态变化
			case 1:
			case 3:
			case 4:
			case 6:
			case 8:
			{
					DialogUtil.showDialogOperateConfirm(context, new DialogCallback() {
						@Override
						public void onSureClick() {
							Intent intent = new Intent(context, NewMultiViewHanlerActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("enterType", 4);
							bundle.putString("dev_uid", devUid);
							intent.putExtras(bundle);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
						}

						@Override
						public void onCancelClick() {
						}
					}, getString(R.string.softUpgradFail1), getString(R.string.ok));	
			}
			break;
			
			case 38424:
				state=stateFailed;
				break;
				
			//下载进度，达到100后进入升级阶段
			case 38425:
				// Byte 4 of the payload is taken as the percent; for example a value of 37 sets
				// the bar to 37 and shows "37%".
				byte upgrade_result=data[4];
				progressBar.setProgress(upgrade_result);
				progressText.setText(upgrade_result+"%");
				LogUtil.d("升级进度:"+upgrade_result);
				progressBar.setMax(100);
				progressBar.setProgress(upgrade_result);
				progressText.setText(upgrade_result+"%");
				statusText.setText(getString(R.string.softUpdateing));
				updateButton.setText(getString(R.string.softUpdateing));
				// Progress can arrive while the progress layout is still invisible and the button
				// was never pressed; the layout is then shown, the state set to downloading and
				// the button disabled to match.
				if(progressLayout.getVisibility()==View.INVISIBLE){
					progressLayout.setVisibility(View.VISIBLE);
					state=stateDownloading;
					disableUpdateButton();
				}
				// Reaching 100 starts the second phase: the ticker thread begins and progress is
				// reset to 0 so the bar counts up again.
				if(upgrade_result==100){
					new Thread(new ProgressTicker()).start();
					state=stateDownloaded;
					progress=0;
					progressBar.setMax(100);
					statusText.setText(getString(R.string.softUpgrading));
					updateButton.setText(getString(R.string.softUpgrading));
					downloadFinished=true;
				}
							
				break;
			case 38426:
				// A positive byte 4 stops further callbacks by removing the listener; zero or a
				// negative value sets progress to 100, which stops the ticker, and shows a failure
				// dialog that closes the screen.
				if(data[4]>0){
					if (camera != null){
						camera.unregisterIOTCListener(UpdateHardwareActivity.this);
					}
				}else{
					progress=100;
					DialogUtil.showDialogOperateConfirm(context, new DialogCallback() {
						@Override
						public void onSureClick() {
							finish();
						}

						@Override
						public void onCancelClick() {
						}
					}, getString(R.string.softUpgradFail1), getString(R.string.ok));	
				}
				
				break;
			
			default:
				break;
			}

		}
	};
	
	/**
	 * Posts a tick every 400 ms until progress reaches 100; since each tick adds 1 starting from
	 * 0, a full run takes about 100 ticks, roughly 40 seconds.
	 */
	class ProgressTicker implements Runnable {
		@Override
		public void run() {
			while (progress < 100) {
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				progressHandler.sendEmptyMessage(progressTickMessage);
			}
		}
	}
	
	
	/**
	 * Each tick displays the current value and then increments it, so the bar shows 0 through 99
	 * and the success text appears when the counter reaches 100.
	 */
	Handler progressHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case progressTickMessage:
				progressBar.setProgress(progress);
				progressText.setText(progress+"%");
				progress=progress+1;
				if(progress==100){
					updateButton.setText(getString(R.string.softUpgradSuccess));
					statusText.setText(getString(R.string.softUpgradSuccess));
					// Confirming returns to NewMultiViewHanlerActivity with enterType 3 and the
					// device UID.
					DialogUtil.showDialogOperateConfirm(context, new DialogCallback() {
						@Override
						public void onSureClick() {
							Intent intent = new Intent(context, NewMultiViewHanlerActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("enterType", 3);
							bundle.putString("dev_uid", devUid);
							intent.putExtras(bundle);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
						}

						@Override
						public void onCancelClick() {
						}
					}, getString(R.string.softUpgradSuccess), getString(R.string.ok));	
				}
				break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		// The back key shares the same exit rules as the on-screen back area and is always
		// consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackPress();
			return true;
		}	
		return super.onKeyDown(keyCode, event);
	}

	private void handleBackPress() {
		// Leaving is immediate except while downloading or after a failure report, where a
		// confirmation dialog is shown first; cancelling only logs.
		if (state != stateDownloading && state != stateFailed) {
			finish();
		}else{
			DialogUtil.showDialogOperateConfirm(context, new DialogCallback() {
				@Override
				public void onSureClick() {
					finish();
				}

				@Override
				public void onCancelClick() {
					LogUtil.d("中断下载");
				}
			}, getString(R.string.hardwareDialogExit), getString(R.string.ok));
		}
	}
}
