/*
 * Shows the failure screen of a camera connection attempt and routes the user onward depending on
 * the "intent_is_smartlink" extra read in onCreate. When that flag is true, the retry text opens
 * ApHintActivity, the confirm button opens AddCameraOnClickResetActivity and the retry button
 * opens AddSelNetworkNewSmartActivity. When it is false, the retry text is hidden, the confirm
 * button opens ApSmartLinkInputInfoActivity and the retry button does nothing. Every onward screen
 * receives the same "intent_uid" extra. Both the back layout and the hardware back key ask for
 * confirmation, and confirming closes every activity registered with ActivityTaskManager, which
 * this screen joins at the end of onCreate.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import talvevik.DialogCallback;
import talvevik.DialogUtil;

import com.mirovel.util.ActivityTaskManager;

/**
 * 智能连接失败页面
 */
public class AddDeviceSmartErrorActivity extends Activity implements OnClickListener, DialogCallback {
	private Context context;
	private Button errorSure;
	private Button errorRetry;
	private TextView errorMsg;
	private LinearLayout searchLocalBackLayout;
	private TextView addDeviceRetry;
	/**
	 * May be null when the extra is missing; it is passed on unchanged to every activity started
	 * from here.
	 */
	private String uid;
	/**
	 * Read once in onCreate, defaulting to false when the extra is absent, and checked by every
	 * click listener, so it fixes which branch each button takes for the life of the screen.
	 */
	private boolean smartLink;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device_smart_error_activity);
		context = this;
		errorSure = (Button) findViewById(R.id.errorSure);
		errorRetry = (Button) findViewById(R.id.errorRetry);
		errorMsg = (TextView) findViewById(R.id.errorMsg);
		searchLocalBackLayout = (LinearLayout) findViewById(R.id.searchLocalBackLayout);
		addDeviceRetry = (TextView) findViewById(R.id.addDeviceRetry);
		Intent intent = getIntent();
		uid = intent.getStringExtra("intent_uid");
		smartLink = intent.getBooleanExtra("intent_is_smartlink", false);
		if(smartLink) {
			addDeviceRetry.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent recheck = new Intent();
					recheck.setClass(context, ApHintActivity.class);
					recheck.putExtra("intent_uid", uid);
					startActivityForResult(recheck, 200);
				}
			});
		} else {
			addDeviceRetry.setVisibility(View.GONE);
		}
		errorSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (smartLink) {
					Intent s = new Intent(context, AddCameraOnClickResetActivity.class);
					s.putExtra("intent_uid", uid);
					startActivity(s);
				} else {
					Intent smartLinkIntent = new Intent(context, ApSmartLinkInputInfoActivity.class);
					smartLinkIntent.putExtra("intent_uid", uid);
					startActivity(smartLinkIntent);
				}
			}
		});
		errorRetry.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(smartLink) {
					Intent selNetwork = new Intent(context, AddSelNetworkNewSmartActivity.class);
					selNetwork.putExtra("intent_uid", uid);
					startActivity(selNetwork);
				}
			}
		});
		searchLocalBackLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.showSureAndCancelDialog(context, AddDeviceSmartErrorActivity.this,
						getString(R.string.confirm_exit_camera_config));
			}
		});

		// Registered under its class name so that a closeAllActivity call, here or from another
		// screen in the flow, finishes this screen along with the rest.
		ActivityTaskManager.getInstance().putActivity(AddDeviceSmartErrorActivity.class.getName(), this);
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * DialogUtil calls this when the user confirms the exit dialog; it finishes all activities
	 * held by ActivityTaskManager, ending the whole setup flow.
	 */
	@Override
	public void onSureClick() {
		ActivityTaskManager.getInstance().closeAllActivity();
	}

	@Override
	public void onCancelClick() {
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

    	// Only the first back-key event is handled, so holding the key does not stack dialogs;
    	// returning true stops the default behaviour of finishing just this activity.
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

    		DialogUtil.showSureAndCancelDialog(context, this,
    				getString(R.string.confirm_exit_camera_config));
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
