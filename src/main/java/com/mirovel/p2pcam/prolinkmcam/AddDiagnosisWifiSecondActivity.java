/*
 * Second page of the wifi diagnosis guide, showing the layout's own picture and text. Its next
 * button leads to AddDiagnosisWifiThirdActivity, and the top back area finishes only this page.
 * Registration with ActivityTaskManager lets a close-all call elsewhere finish it.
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
 * Function: 解决方案第二步页面
 */
public class AddDiagnosisWifiSecondActivity extends Activity implements OnClickListener {

	private Context context;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// AddDiagnosisWifiOutTimeActivity also uses this layout and rewrites its picture, text and
		// button label in code, while this page keeps the layout's defaults.
		setContentView(R.layout.fragment_diagnosis_wifi_second);
		context = this;
		initTitle();
		Button btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(this);
		ActivityTaskManager.getInstance().putActivity(AddDiagnosisWifiSecondActivity.class.getName(), this);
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
				startActivity(new Intent(context, AddDiagnosisWifiThirdActivity.class));
				break;
		}
	}
}
