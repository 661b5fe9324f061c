/*
 * Fourth page of the wifi diagnosis guide, with the same title and back handling as the earlier
 * pages plus a reconnect button and a next button. Reconnect opens SmartLinkInputInfoActivity, and
 * next restarts the adding flow at AddDeviceStartActivity. Both pass "addDeviceWithScan" as true,
 * which makes the start screen show its old-version entry button. Registration with
 * ActivityTaskManager lets the start screen's close-all action finish this page too.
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
 * Function: 解决方案第四步页面
 */
public class AddDiagnosisWifiFourActivity extends Activity implements OnClickListener {

	private Context context;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_diagnosis_wifi_forth);
		context = this;
		initTitle();
		Button btnReconnect = (Button) findViewById(R.id.btn_reconnect);
		Button btnNext = (Button) findViewById(R.id.btn_next);
		btnReconnect.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		ActivityTaskManager.getInstance().putActivity(AddDiagnosisWifiFourActivity.class.getName(), this);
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
			case R.id.btn_reconnect:
				Intent intent = new Intent(context, SmartLinkInputInfoActivity.class);
				intent.putExtra("addDeviceWithScan", true);
				startActivity(intent);
				break;
			case R.id.btn_next:
				// Reuses the local intent declared in the reconnect case: all case labels share
				// one block scope in Java, so the declaration is visible here even though it was
				// never assigned on this path.
				intent = new Intent(context, AddDeviceStartActivity.class);
				intent.putExtra("addDeviceWithScan", true);
				startActivity(intent);
				break;
		}
	}
}
