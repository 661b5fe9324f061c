/*
 * Error page of the add-device flow; it shows the message passed in the ERRORS extra and registers
 * itself with ActivityTaskManager. Back (bar or hardware key) removes only this page from the
 * manager. The confirm button and the dialog's sure callback call closeAllActivity instead.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import talvevik.DialogCallback;

import com.mirovel.dao.ISocketDataCallback;
import com.mirovel.util.ActivityTaskManager;
import com.pelmelia.utils.LogUtil;

public class AddDeviceScanErrorActivity extends Activity implements DialogCallback ,ISocketDataCallback{

	/**
	 * Extra key under which callers pass the message text.
	 */
	public static final String ERRORS = "ERRORS";
	private Context context;
	private String uid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device_error_activity);
		context = this;
		LogUtil.d("=======onCreate:====");
		TextView errorSure = (TextView) findViewById(R.id.errorSure);
		TextView errorMsg = (TextView) findViewById(R.id.errorMsg);
		TextView addDeviceRetry = (TextView) findViewById(R.id.addDeviceRetry);
		LinearLayout searchLoaclBackLayout = (LinearLayout) findViewById(R.id.searchLocalBackLayout);
		
		Intent intent = getIntent();
		String errors = intent.getStringExtra(ERRORS);
		uid = intent.getStringExtra("intent_uid");
		// Without an ERRORS extra the message keeps its layout text and the retry view keeps its
		// layout visibility with no listener.
		if (errors != null) {
			LogUtil.d("errors:"+errors);
			errorMsg.setText(errors);
			// INVISIBLE keeps the view's space in the layout; its listener, set next, calls
			// closeAllActivity.
			addDeviceRetry.setVisibility(View.INVISIBLE);
			addDeviceRetry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityTaskManager.getInstance().closeAllActivity();
				}
			});
		}
		searchLoaclBackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back here takes the page out of the task manager, which closes it.
				ActivityTaskManager.getInstance().removeActivity(AddDeviceScanErrorActivity.class.getName());
			}
		});
		
		errorSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Unlike back, which removes only this page, confirm calls closeAllActivity.
					ActivityTaskManager.getInstance().closeAllActivity();
			}
		});
		
		ActivityTaskManager.getInstance().putActivity(AddDeviceScanErrorActivity.class.getName(), this);
	}
	@Override
	public void onSureClick() {
		ActivityTaskManager.getInstance().closeAllActivity();
	}
	
	@Override
	public void onCancelClick() {
	}
	
	/**
	 * Back with no repeat acts like the back bar: it unregisters the page, which closes it, and
	 * returns true, so the default back handling is skipped.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
			ActivityTaskManager.getInstance().removeActivity(AddDeviceScanErrorActivity.class.getName());
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	};
	
	/**
	 * Empty: socket data reaching this page is ignored.
	 */
	@Override
	public void socketDataCallback(String uniqueld) {
	}
	
	
}
