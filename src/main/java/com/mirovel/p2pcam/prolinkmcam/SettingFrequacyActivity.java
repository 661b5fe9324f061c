/*
 * Lets the user choose 50 Hz or 60 Hz for a camera and sends the choice as a set-environment IO
 * control request. The activity listens for IOTC events on the camera only between `onStart` and
 * `onStop`. `receiveIOCtrlData` forwards each response from that camera to `handler`. When the
 * set-environment response arrives, `handler` shows a finish dialog and, one second later, returns
 * the chosen list index.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import talvevik.DialogUtil;

import com.mirovel.adapter.IntervalAdapter;
import com.mirovel.entity.IntervalItem;
import com.pelmelia.utils.LogUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;
import com.tutk.P2PCam264.DeviceInfo;
import com.tutk.P2PCam264.MyCamera;

import java.util.ArrayList;

public class SettingFrequacyActivity extends Activity implements
		View.OnClickListener, IRegisterIOTCListener {

	private LinearLayout backLayout;
	private LinearLayout confirmLayout;
	private Context context;
	private ListView listView;
	private ArrayList<IntervalItem> intervalItems;
	private IntervalAdapter adapter;

	private MyCamera camera;
	private String uid;
	private String uuid;
	private DeviceInfo deviceInfo;
	
	/**
	 * The current setting from the caller: 0 means 50 Hz, any other value means 60 Hz.
	 */
	private int frequency;
	/**
	 * A list position that is also the byte sent to the camera and the `index` returned. Index 0
	 * is 50 Hz and index 1 is 60 Hz.
	 */
	private int selectedIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_frequacy_activity);
		context = this;

		//获取传递过来的频率选项值
		restoreOrgFreq();
		
		// 获取对应的Camera实例
		restoreCameraInfo();

		// `initViews` must run before `initIntervalItems` and `setItemClickListener`, because both
		// use `listView`.
		initViews();

		initIntervalItems();

		setItemClickListener();
	}

	@Override
	protected void onStart() {
		// While registered, IO control responses reach `receiveIOCtrlData`. A response that
		// arrives after `onStop` is not delivered, so the progress dialog stays.
		super.onStart();
		if (camera != null) {
			this.camera.registerIOTCListener(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (camera != null) {
			this.camera.unregisterIOTCListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void restoreCameraInfo() {
		Intent intent = getIntent();
		// This screen reads the `dev_`-prefixed keys. Both must be present, because
		// `equalsIgnoreCase` is called on them.
		uid = intent.getStringExtra("dev_uid");
		uuid = intent.getStringExtra("dev_uuid");

		for (MyCamera device : NewMultiViewHanlerActivity.CameraList) {
			if (uuid.equalsIgnoreCase(device.getUUID())
					&& uid.equalsIgnoreCase(device.getUID())) {
				this.camera = device;
				break;
			}
		}
		for (DeviceInfo info : NewMultiViewHanlerActivity.DeviceList) {
			if (uuid.equalsIgnoreCase(info.UUID)
					&& uid.equalsIgnoreCase(info.UID)) {
				this.deviceInfo = info;
				break;
			}
		}
	}

	private void restoreOrgFreq() {
		Intent intent = getIntent();
		// Becomes -1 when the extra is missing.
		frequency = intent.getIntExtra("retFrequency", -1);
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.intervalLvw);
		backLayout = (LinearLayout) findViewById(R.id.searchDeviceBackLayout);
		confirmLayout = (LinearLayout) findViewById(R.id.confirmLayout);

		backLayout.setOnClickListener(this);
		confirmLayout.setOnClickListener(this);
	}

	private void initIntervalItems() {
		boolean select50 = false;
		boolean select60 = false;
		// A trace: frequency 0 gives index 0 (50 Hz), while frequency 1 or the default -1 gives
		// index 1 (60 Hz).
		if (frequency == 0) {// 50Hz
			select50 = true;
			select60 = false;
		} else {// 60Hz
			select50 = false;
			select60 = true;
		}
		// Set here so that confirming without a tap resends the current setting.
		selectedIndex = select50 ? 0 : 1;

		intervalItems = new ArrayList<IntervalItem>();

		IntervalItem item1 = new IntervalItem();
		item1.setName(getString(R.string.setting_50hz));
		item1.setSelect(select50);
		intervalItems.add(item1);

		IntervalItem item2 = new IntervalItem();
		item2.setName(getString(R.string.setting_60hz));
		item2.setSelect(select60);
		intervalItems.add(item2);

		adapter = new IntervalAdapter(context, intervalItems);
		listView.setAdapter(adapter);

	}

	private void setItemClickListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				LogUtil.d("点击的选项:" + position);
				selectedIndex = position;
				// 选中某一项,其他的选项不被选中
				for (int i = 0; i < intervalItems.size(); i++) {
					if (position == i) {
						intervalItems.get(i).setSelect(true);
					} else {
						intervalItems.get(i).setSelect(false);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.searchDeviceBackLayout:
			finish();
			break;
		case R.id.confirmLayout:
			// The list order is the protocol value, so position 0 sends byte 0 and position 1
			// sends byte 1.
			byte freq = (byte) selectedIndex;//设置的频率
			// Requires both `camera` and `deviceInfo` to have been matched. The request targets
			// the device's stored channel index.
			camera.sendIOCtrl(
					Camera.DEFAULT_AV_CHANNEL,
					AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_ENVIRONMENT_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlSetEnvironmentReq.parseContent(deviceInfo.ChannelIndex, freq));
			// This dialog is hidden only when the set-environment response reaches `handler`.
			DialogUtil.showProgressDialog(context, getString(R.string.waiting));
			break;
		}

	}
	
	/**
	 * Dispatches on the IO control type placed in `what`. Types not listed in the switch fall
	 * through with no effect.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");
			switch(msg.what){
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_ENVIRONMENT_RESP:
				DialogUtil.hideProgressDialog();
				DialogUtil.showFinishDialog(context, null);
				
				// The one-second delay lets the finish dialog show before the result is set and
				// the screen closes.
				handler.postDelayed(new Runnable(){

					@Override
					public void run() {
						DialogUtil.hideProgressDialog();
						Intent intent = new Intent();
						// The caller receives the list index (0 or 1), not a frequency in hertz.
						intent.putExtra("index", selectedIndex);
						SettingFrequacyActivity.this.setResult(Activity.RESULT_OK, intent);
						SettingFrequacyActivity.this.finish();					
					}
				}, 1000);
				break;
			}
		
		}
		
	};

	/**
	 * The frame, session and channel callbacks are left empty, because this screen reacts only to
	 * IO control responses.
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel, byte[] frameData) {
		
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bitmap) {
		
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera,
			int avChannel, byte[] frameData, int frameSize,
			int frameNumber, byte[] frameInfo, boolean isKeyFrame,
			int codecId) {
		
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineCount, int frameCount, int incompleteFrameCount, int frameSize) {
		
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		
	}

	@Override
	public void receiveIOCtrlData(Camera sourceCamera, int sessionChannel, int ioCtrlType, byte[] data) {
		// The reference comparison ensures that only responses from the camera this screen
		// controls are forwarded.
		if (camera == sourceCamera) {
			// The payload is copied into a `Bundle` so `handler` can process it on its own thread.
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", sessionChannel);
			bundle.putByteArray("data", data);
			Message msg = handler.obtainMessage();
			msg.what = ioCtrlType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		
	}

	@Override
	public void receiveFrameH264Data(Camera camera, int avChannel, byte[] frameData) {
		
	}

}
