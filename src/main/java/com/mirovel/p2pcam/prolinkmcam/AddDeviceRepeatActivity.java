/*
 * Result page reached during device adding; it reads the device's view password, video quality,
 * nickname and uid from the intent. When the smart-link flag is set it also reads Wi-Fi SSID,
 * password and password type. If the static ConstantUtil.addType is true, the title and message
 * are set to the Wi-Fi-config-success text. The confirm button opens NewMultiViewHanlerActivity
 * with the read values plus fixed ones, and the page registers itself with ActivityTaskManager.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import talvevik.ConstantUtil;

import com.mirovel.util.ActivityTaskManager;
import com.pelmelia.utils.LogUtil;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;

public class AddDeviceRepeatActivity extends Activity implements View.OnClickListener {

	public static final String ERRORS = "ERRORS";
	private String viewPwd;
	private int videoQuality;
	private String devNickname;
	private String devUid;

	private String wifiSsid;
	private String wifiPwd;
	private int wifiPwdType;
	private boolean isSmartLink;

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device_repeat_activity);
		context = this;

		Button errorSure = (Button) findViewById(R.id.errorSure);
		TextView errorMsg = (TextView) findViewById(R.id.errorMsg);
		TextView tvTitle = (TextView) findViewById(R.id.addRepeatTitle);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		viewPwd = bundle.getString("view_pwd");
		// getInt yields 0 when the extra is absent.
		videoQuality = bundle.getInt("video_quality");
		devNickname = bundle.getString("dev_nickname");
		devUid = bundle.getString("dev_uid");

		String errors = intent.getStringExtra(ERRORS);
		isSmartLink = intent.getBooleanExtra("intent_is_smartlink", false);
		// Without the smart-link flag the Wi-Fi fields stay null and 0.
		if (isSmartLink) {
			wifiSsid = intent.getStringExtra("intent_wifi_ssid");
			wifiPwd = intent.getStringExtra("intent_wifi_pwd");
			wifiPwdType = intent.getIntExtra("intent_wifi_pwd_type", 0);
		}
		// Read from a static field, so the value set elsewhere at that moment decides the text;
		// when false the layout's text stays.
		if (ConstantUtil.addType) {
			errorMsg.setText(getString(R.string.wifi_config_success));
			tvTitle.setText(getString(R.string.wifi_config_success));
		}

		errorSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LogUtil.d("进入主界面");
				Intent intent = new Intent(context, NewMultiViewHanlerActivity.class);
				Bundle bundle2 = new Bundle();
				// Fixed values ("admin", channel 0, empty dev_name and dev_pwd, isadd true,
				// enterType 1) accompany the four values read in onCreate.
				bundle2.putString("view_acc", "admin");
				bundle2.putString("view_pwd", viewPwd);
				bundle2.putInt("video_quality", videoQuality);
				bundle2.putInt("camera_channel", 0);
				bundle2.putString("dev_nickname", devNickname);
				bundle2.putString("dev_uid", devUid);
				bundle2.putString("dev_name", "");
				bundle2.putString("dev_pwd", "");
				bundle2.putBoolean("isadd", true);
				bundle2.putInt("enterType", 1);
				intent.putExtras(bundle2);
				// With CLEAR_TOP and SINGLE_TOP, an instance already in the task has the pages
				// above it cleared and receives this intent in onNewIntent instead of a new one
				// being created.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});

		ActivityTaskManager.getInstance().putActivity(AddDeviceRepeatActivity.class.getName(), this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Empty; the confirm button uses its own anonymous listener.
	 */
	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
