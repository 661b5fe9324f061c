/*
 * Timeout variant of the diagnosis guide. It reuses the second-page layout but replaces that
 * layout's picture, description and next-button text in code. Apart from the back area, its only
 * action is that button, which opens SmartLinkInputInfoActivity with "addDeviceWithScan" set to
 * true. Like the other guide pages, it registers with ActivityTaskManager.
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
 * Function: 超时解决方案页面
 */
public class AddDiagnosisWifiOutTimeActivity extends Activity implements OnClickListener {

	private Context context;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shares this layout with AddDiagnosisWifiSecondActivity, so the lines below must override
		// every part that differs, and any change to the layout also changes this page.
		setContentView(R.layout.fragment_diagnosis_wifi_second);
		context = this;
		initTitle();

		ImageView ivDiagnosisPic = (ImageView) findViewById(R.id.iv_diagnosis_pic);
		TextView tvDescription = (TextView) findViewById(R.id.tv_diagnosis_description);
		ivDiagnosisPic.setImageResource(R.drawable.img_diagnosis_timeout);
		tvDescription.setText(getString(R.string.diagnosis_out_time_desc));
		Button btnNext = (Button) findViewById(R.id.btn_next);
		// Only the label changes; clicks still reach the btn_next case in onClick.
		btnNext.setText(getString(R.string.connection_reset_camera));
		btnNext.setOnClickListener(this);
		ActivityTaskManager.getInstance().putActivity(AddDiagnosisWifiOutTimeActivity.class.getName(), this);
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
				Intent intent = new Intent(context, SmartLinkInputInfoActivity.class);
				intent.putExtra("addDeviceWithScan", true);
				startActivity(intent);
				break;
		}
	}
}
