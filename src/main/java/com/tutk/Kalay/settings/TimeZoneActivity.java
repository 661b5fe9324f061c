/*
 * Finds the camera whose uid and uuid match the intent in the shared camera list. Shows 38 fixed
 * GMT offsets as a single-choice list, with the intent's current zone preselected. Each tap sends
 * the chosen zone to the camera and shows a progress dialog. The dialog stays up until the reply
 * reaches receiveIOCtrlData, which passes every IO control type from this camera to the
 * main-thread handler. The handler acts only on the set-time-zone response. The listener is
 * registered only between onStart and onStop, so a reply arriving while the screen is stopped is
 * not seen.
 */
package com.tutk.Kalay.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import talvevik.DialogUtil;

import com.mirovel.adapter.IntervalAdapter;
import com.mirovel.entity.IntervalItem;
import com.mirovel.p2pcam.prolinkmcam.R;
import com.mirovel.view.MyAppTitle;
import com.pelmelia.utils.LogUtil;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;
import com.tutk.P2PCam264.MyCamera;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Picks the camera's time zone. The choice is sent as the set-time-zone request (38412), whose
 * 260-byte body is the channel @0 and the zone name in a 256-byte slot @4, the same name the
 * settings summary (38415) reports at byte 44. On the reply (38413) the name goes back to
 * DeviceSettingActivity as "name".
 */
public class TimeZoneActivity extends Activity implements IRegisterIOTCListener {

	private static final int IOTYPE_SET_TIMEZONE_REQ = 38412;
	private static final int IOTYPE_SET_TIMEZONE_RESP = 38413;
	/**
	 * Offsets in minutes east of GMT, including half-hour and quarter-hour zones; this order is
	 * the list order.
	 */
	private static final int[] GMT_OFFSETS = { -720, -660, -600, -570, -540, -480, -420, -360, -300, -240, -210,
			-180, -120, -60, 0, 60, 120, 180, 210, 240, 270, 300, 330, 345, 360, 390, 420, 480, 525, 540, 570, 600,
			630, 660, 720, 765, 780, 840 };

	private Context context;
	private MyCamera camera;
	private ArrayList<IntervalItem> items = new ArrayList<IntervalItem>();
	private IntervalAdapter adapter;
	/**
	 * Name of the last tapped zone; the result returns this name even when several taps were sent.
	 */
	private String selectedName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_zone);
		context = this;

		Intent intent = getIntent();
		String uid = intent.getStringExtra("dev_uid");
		String uuid = intent.getStringExtra("dev_uuid");
		String current = intent.getStringExtra("intent_timezone");
		for (MyCamera device : NewMultiViewHanlerActivity.CameraList) {
			// Both extras are required, and both are compared case-insensitively; the camera must
			// be in CameraList for the later calls to work.
			if (uuid.equalsIgnoreCase(device.getUUID()) && uid.equalsIgnoreCase(device.getUID())) {
				camera = device;
				break;
			}
		}

		MyAppTitle myAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
		myAppTitle.initViewsVisible(true, true, false, false);
		myAppTitle.setAppTitle("Time zone");
		myAppTitle.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {
			@Override
			public void onLeftButtonClick(View v) {
				finish();
			}
		});

		for (int offset : GMT_OFFSETS) {
			IntervalItem item = new IntervalItem();
			// Turns minutes into sign, hours and minutes: -210 gives GMT-03:30, 345 gives
			// GMT+05:45 and 0 gives GMT+00:00.
			item.setName(String.format(Locale.US, "GMT%c%02d:%02d", offset < 0 ? '-' : '+', Math.abs(offset) / 60,
					Math.abs(offset) % 60));
			// Preselects by exact string match, so the current zone must be in this same GMT±hh:mm
			// form to show as checked.
			item.setSelect(item.getName().equals(current));
			items.add(item);
		}
		adapter = new IntervalAdapter(context, items);
		ListView listView = (ListView) findViewById(R.id.lvTimeZone);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				for (int i = 0; i < items.size(); i++) {
					// Keeps a single choice: the tapped row is selected and all the others are
					// cleared.
					items.get(i).setSelect(i == position);
				}
				adapter.notifyDataSetChanged();
				selectedName = items.get(position).getName();
				LogUtil.d("set time zone:" + selectedName);
				// Sent on every tap, without waiting for the reply to an earlier one.
				camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, IOTYPE_SET_TIMEZONE_REQ,
						timeZoneContent(selectedName));
				DialogUtil.showProgressDialog(context, getString(R.string.dialog_start_hint));
			}
		});
	}

	private static byte[] timeZoneContent(String name) {
		byte[] content = new byte[260];
		// The channel number as 4 little-endian bytes.
		System.arraycopy(Packet.intToByteArray_Little(Camera.DEFAULT_AV_CHANNEL), 0, content, 0, 4);
		byte[] bName = name.getBytes();
		// The name is copied in the platform default charset; the zero bytes left after it end it
		// in its slot, and GMT±hh:mm takes 9 bytes.
		System.arraycopy(bName, 0, content, 4, bName.length);
		return content;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Listening only while started pairs with the unregister in onStop.
		camera.registerIOTCListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		camera.unregisterIOTCListener(this);
	}

	/**
	 * Built during construction on the main thread, so camera callbacks from other threads reach
	 * the views and the dialog through here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only the set-time-zone response closes the screen; other types from this camera are
			// ignored.
			if (msg.what == IOTYPE_SET_TIMEZONE_RESP) {
				DialogUtil.hideProgressDialog();
				Intent intent = new Intent();
				intent.putExtra("name", selectedName);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	};

	@Override
	public void receiveFrameData(Camera camera, int avChannel, byte[] frameData) {
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bitmap) {
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] frameData, int frameSize,
			int frameNumber, byte[] frameInfo, boolean isKeyFrame, int codecId) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineCount,
			int frameCount, int incompleteFrameCount, int frameSize) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera sourceCamera, int sessionChannel, int ioCtrlType, byte[] data) {
		if (camera == sourceCamera) {
			// The IO control type itself becomes the message code that handleMessage tests.
			handler.sendEmptyMessage(ioCtrlType);
		}
	}

	@Override
	public void receiveFrameH264Data(Camera camera, int avChannel, byte[] frameData) {
	}
}
