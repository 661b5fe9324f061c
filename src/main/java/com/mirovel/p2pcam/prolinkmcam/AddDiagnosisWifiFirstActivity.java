/*
 * First page of a wifi diagnosis guide. It shows a picture and a solution title, then lets the
 * user either reconnect or move to the next page. Reconnect opens SmartLinkInputInfoActivity with
 * "addDeviceWithScan" set to true, next opens AddDiagnosisWifiSecondActivity, and the top back
 * area finishes only this page. The page registers with ActivityTaskManager, so a later
 * closeAllActivity call also finishes it.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirovel.util.ActivityTaskManager;

/**
 * Function: 解决方案第一步页面
 */
public class AddDiagnosisWifiFirstActivity extends Activity implements OnClickListener {

	private Context context;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_diagnosis_wifi_first);
		context = this;
		initTitle();
		((ImageView) findViewById(R.id.iv_diagnosis_pic)).setImageResource(R.drawable.img_diagnosis_wifi_first);
		Button btnReconnect = (Button) findViewById(R.id.btn_reconnect);
		Button btnNext = (Button) findViewById(R.id.btn_next);
		btnReconnect.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		ActivityTaskManager.getInstance().putActivity(AddDiagnosisWifiFirstActivity.class.getName(), this);
	}

	/**
	 * Routes the top back area to onClick, so the same switch handles it alongside the buttons,
	 * and sets the shared title text in code.
	 */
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
				// Finishes only this page and returns to whichever screen started it, rather than
				// closing the whole flow.
				finish();
				break;
			case R.id.btn_reconnect:
				Intent intent = new Intent(context, SmartLinkInputInfoActivity.class);
				intent.putExtra("addDeviceWithScan", true);
				startActivity(intent);
				break;
			case R.id.btn_next:
				startActivity(new Intent(context, AddDiagnosisWifiSecondActivity.class));
				break;
		}
	}
}
