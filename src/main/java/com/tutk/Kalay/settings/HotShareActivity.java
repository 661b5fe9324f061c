/*
 * Lets the user send the phone's hotspot SSID and a typed password to one camera in an IO control
 * request. onCreate finds the camera and its device record in the multi-view activity's shared
 * lists by UUID and UID, reconnects if needed, and starts channel 0. It then reads the current
 * hotspot configuration by reflection and plays a bundled video. The confirm button builds and
 * sends the request and closes the screen. Camera callbacks post messages to a main-thread
 * handler; the listener is registered in onCreate and removed in onDestroy.
 */
package com.tutk.Kalay.settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.mirovel.p2pcam.prolinkmcam.R;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;
import com.tutk.P2PCam264.DeviceInfo;
import com.tutk.P2PCam264.MyCamera;
import com.tutk.customized.command.CustomCommand;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

public class HotShareActivity extends Activity implements IRegisterIOTCListener {

	// hotAp相关变量定义

	private String apSsid;

	private EditText hotPwdEdit;
	private TextView cancelButton, enterButton;
	private EditText hotNameEdit;

	// 下面四个boolean变量可用判断 hotAp 的安全模式
	private boolean keyMgmtWpaPsk;
	/**
	 * These flags, like the one above, are set only when the reflective read in onCreate succeeds;
	 * otherwise they stay false, and they are only logged on confirm.
	 */
	private boolean keyMgmtIeee8021x;
	private boolean keyMgmtWpaEap;
	private boolean keyMgmtNone;

	private Boolean enabled = true;

	private WifiManager wifiManager;

	// 视频视图
	private VideoView videoView;

	private MyCamera camera;
	private DeviceInfo deviceInfo = null;

	private boolean sessionReady = false;

	/**
	 * Built on the main thread without a Looper argument, so it binds to that thread's looper and
	 * callbacks from camera threads run here. It finds the first device and camera whose UUID
	 * matches requestDevice, ignoring case, then defers to the default handling.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			String requestDevice;
			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");
			requestDevice = bundle.getString("requestDevice");

			DeviceInfo devInfoToDel = null;

			for (int i = 0; i < NewMultiViewHanlerActivity.DeviceList.size(); i++) {
				if (NewMultiViewHanlerActivity.DeviceList.get(i).UUID
						.equalsIgnoreCase(requestDevice)) {
					devInfoToDel = NewMultiViewHanlerActivity.DeviceList.get(i);
					break;
				}
			}

			MyCamera camGetCHInfo = null;

			for (int i = 0; i < NewMultiViewHanlerActivity.CameraList.size(); i++) {
				if (NewMultiViewHanlerActivity.CameraList.get(i).getUUID()
						.equalsIgnoreCase(requestDevice)) {
					camGetCHInfo = NewMultiViewHanlerActivity.CameraList.get(i);
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_hotshare);

		// 取消按钮
		cancelButton = (TextView) findViewById(R.id.btn_Cancel);
		// 确定按钮
		enterButton = (TextView) findViewById(R.id.btn_enter);
		// hotAp 用户名
		hotNameEdit = (EditText) findViewById(R.id.edtHotName);
		// hotAp密码
		hotPwdEdit = (EditText) findViewById(R.id.edtHotPWD);

		videoView = (VideoView) findViewById(R.id.video_view);
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// 获取当前的 wifi SSID
		String currWifiSSID = wifiManager.getConnectionInfo().getSSID();

		String dev_uuid = getIntent().getStringExtra("dev_uuid");
		String dev_uid = getIntent().getStringExtra("dev_uid");

		// Both UUID and UID must match, ignoring case. The first hit becomes this screen's camera
		// and gets this activity as listener, which onDestroy removes.
		for (MyCamera camera : NewMultiViewHanlerActivity.CameraList) {
			if (dev_uuid.equalsIgnoreCase(camera.getUUID())
					&& dev_uid.equalsIgnoreCase(camera.getUID())) {
				this.camera = camera;
				this.camera.registerIOTCListener(this);
				break;
			}
		}

		// 获取到camera对应的deviceinfo
		for (DeviceInfo info : NewMultiViewHanlerActivity.DeviceList) {
			if (dev_uuid.equalsIgnoreCase(info.UUID)
					&& dev_uid.equalsIgnoreCase(info.UID)) {
				deviceInfo = info;
				break;
			}
		}

		// Nothing below can work without a matching camera, so the screen closes at once.
		if (camera == null) {
			finish();
			return;
		}
		// If either the session or channel 0 is down, the old connection is dropped first so
		// connect starts fresh with the stored UID.
		if (!camera.isSessionConnected()
				|| !camera.isChannelConnected(0)) {
			Log.i("PPPPP", "enter else");
			camera.disconnect();
			camera.connect(deviceInfo.UID);
		} else {
			Log.i("PPPPP", "enter if");
		}
		// 注意start
		camera.start(0, deviceInfo.View_Account, deviceInfo.View_Password);

		// 获得 hotAp 的配置信息
		try {
			// getWifiApConfiguration is reached by name through reflection. If lookup or
			// invocation fails, the trace is printed and apSsid stays null, which makes the
			// confirm button do nothing.
			Method method = wifiManager.getClass().getMethod(
					"getWifiApConfiguration");
			method.setAccessible(true);
			WifiConfiguration config = (WifiConfiguration) method
					.invoke(wifiManager);
			// 下面四个boolean变量可用判断 hotAp 的安全模式
			keyMgmtWpaPsk = config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK);
			keyMgmtIeee8021x = config.allowedKeyManagement
					.get(WifiConfiguration.KeyMgmt.IEEE8021X);
			keyMgmtWpaEap = config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP);
			keyMgmtNone = config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE);
			// 读取 hotAp 的 SSID
			apSsid = config.SSID;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		// 设置 hotAp 的用户名
		if (currWifiSSID != null) {
			// Fills the name field with the hotspot SSID read above, which may be null, and only
			// when the phone reports a current Wi-Fi SSID.
			hotNameEdit.setText(apSsid);
		}
		// 设置视频播放
		MediaController mc = new MediaController(this);
		Log.i("PPPPP", "........." + this.getPackageName());
		// The video is addressed by an android.resource URI made from the package name and a
		// numeric resource id.
		videoView.setVideoURI(Uri.parse("android.resource://"
				+ this.getPackageName() + "/2131099655"));
		videoView.setMediaController(mc);
		videoView.start();

		// 取消按钮的操作
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 确定按钮的操作
		enterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("PPPPP", "已点击");
				// A null SSID means the reflective read failed, so nothing is sent.
				if (apSsid == null) {
					return;
				}

				Log.i("PPPPP", "a=" + keyMgmtWpaPsk + "b=" + keyMgmtIeee8021x
						+ "c=" + keyMgmtWpaEap + "d=" + keyMgmtNone);

				String contry = "hotspot";
				byte[] tzcode = contry.getBytes();
				// The field is fixed at 10 bytes: the 7 bytes of "hotspot" go to the start and the
				// last 3 stay zero. A source longer than 10 bytes would make arraycopy throw.
				byte[] tz = new byte[10];
				System.arraycopy(tzcode, 0, tz, 0, tzcode.length);
				Log.i("IIIII", "" + Arrays.toString(tz));
				// Sent on channel 0 with type 834. The payload packs the SSID bytes, the typed
				// password bytes, two fixed byte values and the padded field, each string encoded
				// with the platform default charset.
				camera.sendIOCtrl(
						0,
						834,
						CustomCommand.SMsgAVIoctrlSetWifiReq.parseContent(apSsid.getBytes(),
								hotPwdEdit.getText().toString().getBytes(),
								(byte) 2,
								(byte) 22,tz));

					// The success toast shows as soon as the request is handed off; no reply is
					// awaited before finishing.
					Toast.makeText(HotShareActivity.this,
							getText(R.string.tips_set_Hotshare_success)
									.toString(), Toast.LENGTH_LONG).show();
					finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// camera is null when onCreate finished early, so there is no listener to remove then.
		if (camera != null) {
			camera.unregisterIOTCListener(this);
		}
		super.onDestroy();
	}

	// 通过反射调用设置wifi ap
	public boolean setWifiApEnabled(boolean enabled) {
		// Turns Wi-Fi off, then calls the setWifiApEnabled method found by reflection, passing a
		// WPA-PSK config built from apSsid and the typed password. Returns false when enabled is
		// false, or when any exception is thrown, since the catch swallows it.
		boolean isSuccess = false;
		if (enabled) {// 开启热点前先关闭 wifi
			wifiManager.setWifiEnabled(false);

			try {
				// 通過反射調用設置熱點
				Method method = wifiManager.getClass().getMethod(
						"setWifiApEnabled", WifiConfiguration.class,
						Boolean.TYPE);
				WifiConfiguration wifiConfig = new WifiConfiguration();
				wifiConfig.SSID = apSsid;

				wifiConfig.preSharedKey = hotPwdEdit.getText().toString();
				// RSN and WPA protocols, TKIP and CCMP pairwise and group ciphers, and WEP40 and
				// WEP104 group ciphers are all allowed in this config.
				wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN); // 开放系统认证
				wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
				wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
				wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
				wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
				wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);

				// 返回熱點開啟狀態
				isSuccess = (Boolean) method.invoke(wifiManager, wifiConfig,
						enabled);

			} catch (Exception e) {
			}
		}
		return isSuccess;
	}

	/**
	 * This screen renders no camera frames; every frame callback has an empty body.
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel, byte[] buf) {
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
			byte[] buf, int length, int pFrame, byte[] sps_pps,
			boolean isChromecast, int frmSize) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		Log.i("PPPPP", " receiveSessionInfo  resultCode=" + resultCode);
		// The cast requires every camera delivered here to be a MyCamera. resultCode travels as
		// msg.what and the UUID under requestDevice.
		String interimLostDevice = ((MyCamera) camera).getUUID();
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", interimLostDevice);

		Message msg = messageHandler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		messageHandler.sendMessage(msg);
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

		// Unlike receiveSessionInfo, a null camera is dropped here before the cast.
		if (camera == null) {
			return;
		}
		Log.i("PPPPP", "receiveChannelInfo  resultCode=" + resultCode);
		String interimLostDevice = ((MyCamera) camera).getUUID();
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", interimLostDevice);

		Message msg = messageHandler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		messageHandler.sendMessage(msg);
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {
		// Only replies from this screen's own camera, compared by reference, are forwarded. The
		// bundle holds the channel and payload but no requestDevice, so the handler's lookups
		// match nothing for these messages.
		if (this.camera == camera) {
			Bundle bundle = new Bundle();
			Log.i("PPPPP", "receiveIOCtrlData  data = " + Arrays.toString(data));
			Log.i("PPPPP", "receiveIOCtrlData avIOCtrlMsgType = "
					+ avIOCtrlMsgType);

			bundle.putInt("sessionChannel", avChannel);
			bundle.putByteArray("data", data);
			Message message = new Message();
			message.what = avIOCtrlMsgType;
			message.setData(bundle);
			messageHandler.sendMessage(message);
		}

	}

	@Override
	public void receiveFrameH264Data(Camera camera, int avChannel, byte[] buf) {
		
	}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {
		
	}

	/**
	 * Frame statistics such as bit rate and frame counts are ignored as well.
	 */
	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount, int extra) 
	{
		
	}
	
}
