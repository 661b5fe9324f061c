package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mirovel.util.ActivityTaskManager;
import com.mirovel.view.MyAppTitle;

/**
 * Tells the user to put the camera into hotspot (AP) mode, then opens ApConnectCameraActivity,
 * which joins the hotspot "SmartCam_" + the last six characters of the UID. A RESULT_OK coming
 * back along the AP chain is handed on to the caller.
 */
public class ApHintActivity extends Activity {

	private Context context;
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ap_hint);
		context = this;
		uid = getIntent().getStringExtra("intent_uid");

		MyAppTitle myAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
		myAppTitle.initViewsVisible(true, true, false, false);
		myAppTitle.setAppTitle(getString(R.string.tips_enter_AP));
		myAppTitle.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {
			@Override
			public void onLeftButtonClick(View v) {
				finish();
			}
		});

		if (uid != null && uid.length() >= 6) {
			TextView ssidText = (TextView) findViewById(R.id.apHintSsid);
			ssidText.setText("SmartCam_" + uid.substring(uid.length() - 6));
		}

		findViewById(R.id.apHintNext).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ApConnectCameraActivity.class);
				intent.putExtra("intent_uid", uid);
				startActivityForResult(intent, 200);
			}
		});
		ActivityTaskManager.getInstance().putActivity(ApHintActivity.class.getName(), this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Intent intent = new Intent();
			if (data != null && data.getExtras() != null) {
				intent.putExtras(data.getExtras());
			}
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
