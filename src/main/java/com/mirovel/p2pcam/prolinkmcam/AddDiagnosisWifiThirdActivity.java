/*
 * Third page of the wifi diagnosis guide. Its next button restarts the adding flow at
 * AddDeviceStartActivity with "addDeviceWithScan" set to true, and the top back area finishes only
 * this page. The page registers with ActivityTaskManager, so the start screen's close-all action
 * also finishes it.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirovel.util.ActivityTaskManager;

/**
 * Function: 解决方案第三步页面
 */
public class AddDiagnosisWifiThirdActivity extends Activity implements OnClickListener {

	private Context context;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_diagnosis_wifi_third);
		context = this;
		initTitle();
		Button btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(this);
		ActivityTaskManager.getInstance().putActivity(AddDiagnosisWifiThirdActivity.class.getName(), this);
	}

	private void initTitle() {
		LinearLayout llBack = (LinearLayout) findViewById(R.id.llTopBack);
		llBack.setOnClickListener(this);
		TextView tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		tvTitle.setText(getString(R.string.bind_proposal_solution));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.llTopBack:
				finish();
				break;
			case R.id.btn_next:
				Intent intent = new Intent(context, AddDeviceStartActivity.class);
				// With this flag true, AddDeviceStartActivity shows its old-version button and
				// forwards the flag to the network-selection and reboot screens.
				intent.putExtra("addDeviceWithScan", true);
				startActivity(intent);
				break;
		}
	}
}
