/*
 * Lets the user pick a push interval out of four options and stores it per device. The stored
 * choice is preselected only when the "Push Setting" preference is on and the device was found. On
 * confirm, the selected position is saved under the device UID in the "Interval" preferences, and
 * a `ThreadTPNS` is started for that UID. Two delayed posts, measured from the click, show a
 * finish dialog at two seconds and return the option's display name at three seconds.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;
import com.tutk.P2PCam264.DeviceInfo;
import com.tutk.P2PCam264.MyCamera;

import general.ThreadTPNS;

import java.util.ArrayList;
import java.util.List;

public class SettingIntervalActivity extends Activity {

	private Context context;
	private ListView listView;
	private List<IntervalItem> intervalItems;
	private IntervalAdapter adapter;
	/**
	 * Starts at 0, matching the first item that `initIntervals` marks by default.
	 */
	private int selectedPosition;
	private int savedInterval;
	private LinearLayout confirmLayout;
	private LinearLayout backLayout;

	private MyCamera camera;
	private DeviceInfo deviceInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_interval_activity);
		context = this;

		// Both extras must be non-null, because `equalsIgnoreCase` is called on them.
		String uuid = getIntent().getStringExtra("intent_uuid");
		String uid = getIntent().getStringExtra("intent_uid");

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
		
		listView = (ListView) findViewById(R.id.intervalLvw);
		confirmLayout = (LinearLayout) findViewById(R.id.confirmLayout);
		backLayout = (LinearLayout) findViewById(R.id.searchDeviceBackLayout);

		// Runs after the lookups above, because it reads `deviceInfo` to decide which item to
		// preselect.
		initIntervals();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				LogUtil.d("position:" + position + " id:" + id);
				selectedPosition = position;
				// Clears every item and then marks the tapped one, so only one item is selected at
				// a time.
				for (int i = 0; i < intervalItems.size(); i++) {
					intervalItems.get(i).setSelect(false);
				}
				intervalItems.get(position).setSelect(true);
				adapter.notifyDataSetChanged();
			}
		});

		confirmLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				
				DialogUtil.showProgressDialog(context,getString(R.string.interval_wait) );
				
				// Without a matched device nothing is saved, but the dialogs and the result still
				// follow.
				if (deviceInfo != null) {
					// 将选中项的位置参数保存至SharedPreferences中
					SharedPreferences sp = getSharedPreferences("Interval",
							Activity.MODE_PRIVATE);

					// `commit` writes synchronously, so the new value is stored before the thread
					// below starts.
					sp.edit().putInt(deviceInfo.UID, selectedPosition).commit();
					LogUtil.d("Interval = " + selectedPosition);
					new ThreadTPNS(context, deviceInfo.UID, 2).start();
				}
				// Both delays count from this click: the finish dialog appears at 2000 ms and the
				// result at 3000 ms.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						DialogUtil.showFinishDialog(context, null);

					}
				}, 2000);

				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						DialogUtil.hideProgressDialog();
						Intent intent = new Intent();
						// Returns the option's display text, not its position.
						intent.putExtra("name", intervalItems.get(selectedPosition).getName());
						SettingIntervalActivity.this.setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}, 3000);
			}
		});

		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initIntervals() {
		intervalItems = new ArrayList<IntervalItem>();
		IntervalItem item1 = new IntervalItem();
		item1.setName(getString(R.string.interval_nolimit));
		item1.setSelect(false);
		intervalItems.add(item1);

		IntervalItem item2 = new IntervalItem();
		item2.setName(getString(R.string.interval_one));
		item2.setSelect(false);
		intervalItems.add(item2);

		IntervalItem item3 = new IntervalItem();
		item3.setName(getString(R.string.interval_ten));
		item3.setSelect(false);
		intervalItems.add(item3);

		IntervalItem item4 = new IntervalItem();
		item4.setName(getString(R.string.interval_thirty));
		item4.setSelect(false);
		intervalItems.add(item4);

		SharedPreferences intervalSp = getSharedPreferences("Interval",
				Activity.MODE_PRIVATE);
		// Defaults to false, so a device with no saved push setting shows the first item.
		boolean orgSettings = getSharedPreferences("Push Setting",
				Activity.MODE_PRIVATE).getBoolean("settings", false);// 默认的是关闭的
		LogUtil.d("orgSettings:" + orgSettings + " mDevice:"+deviceInfo);
		if (deviceInfo != null && orgSettings) {

			// Falls back to 0 when nothing is stored for this UID. For example, a saved 2 selects
			// the third item and sets `selectedPosition` to 2.
			savedInterval = intervalSp.getInt(deviceInfo.UID,
					0);
			if (intervalItems.get(savedInterval) == null) {// 没有这一项就取默认的
				intervalItems.get(0)
						.setSelect(true);
			} else {
				intervalItems.get(savedInterval).setSelect(true);
				selectedPosition = savedInterval;
			}

		} else {// 就将默认的推送时间下标选中
			// Covers a missing device or push setting being off, and leaves `selectedPosition` at
			// 0.
			intervalItems.get(0).setSelect(true);
		}

		adapter = new IntervalAdapter(context, intervalItems);
		listView.setAdapter(adapter);
	}

	/**
	 * Used here only for `postDelayed`. It adds no message handling of its own.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

}
