/*
 * Shows the first step of adding a camera, with two animated icons, and decides where to go next
 * from the "addDeviceWithScan" and "INTENT_ENTER_SCAN" extras read in onCreate. One onClick
 * handles every button. The confirm button checks the connection type first and then either shows
 * a tip dialog or opens the reset or network-selection screen. The no-response button opens
 * AddDeviceRebootActivity with all values forwarded, and the old-version button, wired only for
 * scan-based adding, opens AddDeviceQcodeActivity. The back layout and the hardware back key both
 * close every activity registered with ActivityTaskManager without asking.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import talvevik.CommonUtil;
import talvevik.DialogCallback;
import talvevik.DialogUtil;

import com.mirovel.util.ActivityTaskManager;

/**
 * 添加设备第一步页面
 * 
 */
public class AddDeviceStartActivity extends Activity implements OnClickListener, DialogCallback {
	private Context  context;
	private Button sure;
	private Button  btnOldVersionEnter;
	private Button  noResponse;
	private LinearLayout  searchLocalBackLayout;
	private String uid;
	private boolean addDeviceWithScan, enterScan;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device_stepfirst_activity);
		context = this;
		// Keeps the display on for as long as this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 手机屏幕常亮
		Intent intent = getIntent();
		addDeviceWithScan = intent.getBooleanExtra("addDeviceWithScan", false);
		enterScan = intent.getBooleanExtra("INTENT_ENTER_SCAN", false);

		btnOldVersionEnter = (Button) findViewById(R.id.btOldVersionEnter);
		// Only for scan-based adding is the button made visible and given this listener; otherwise
		// it keeps its layout visibility and its clicks never reach onClick.
		if (addDeviceWithScan) {
			btnOldVersionEnter.setVisibility(View.VISIBLE);
			btnOldVersionEnter.setOnClickListener(this);
		}

		//设置step1的动画
		ImageView stepIcon = (ImageView) findViewById(R.id.stepFirstIconAnim);
		// The cast requires the image's drawable in the layout to be an AnimationDrawable; start()
		// begins its frame loop, and the second icon below works the same way.
		AnimationDrawable anim = (AnimationDrawable)stepIcon.getDrawable();
		anim.start();

		ImageView stepIcon1 = (ImageView) findViewById(R.id.stepFirstIconAnim1);
		AnimationDrawable anim1 = (AnimationDrawable)stepIcon1.getDrawable();
		anim1.start();
		// Falls back to null when the key is missing; the value is forwarded to the
		// network-selection and reboot screens.
		uid = getIntent().getExtras().getString("intent_uid", null);
		sure = (Button) findViewById(R.id.stepFirstSure);
		noResponse = (Button) findViewById(R.id.stepFirstNoResponse);
		searchLocalBackLayout = (LinearLayout) findViewById(R.id.stepBackLayout);

		sure.setOnClickListener(this);
		noResponse.setOnClickListener(this);
		searchLocalBackLayout.setOnClickListener(this);

		ActivityTaskManager.getInstance().putActivity(AddDeviceStartActivity.class.getName(), this);
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stepFirstSure:
			// A connection type of 1 from CommonUtil.isConnectType blocks the next step: the
			// dialog only shows a tip, and both of its callbacks are empty, so the user stays on
			// this screen.
			if(1 == CommonUtil.isConnectType(context)) {
				DialogCallback callback = new DialogCallback() {
					@Override
					public void onSureClick() {
					}
					@Override
					public void onCancelClick() {
					}
				};
				DialogUtil.showDialogOperateConfirm(context, callback, getString(R.string.step_dialog_tip), getString(R.string.ok));
			} else {
				Intent smartPackage = new Intent();
				// When entering from a scan, the flow goes straight to the reset screen and passes
				// no extras. Otherwise the scan flag and uid go to network selection.
				if (enterScan) {
					smartPackage.setClass(context, AddCameraOnClickResetActivity.class);
				} else {
					smartPackage.putExtra("addDeviceWithScan", addDeviceWithScan);
					smartPackage.setClass(context, AddSelNetworkNewSmartActivity.class);
					smartPackage.putExtra("intent_uid", uid);
				}
				startActivity(smartPackage);
			}
			break;

		case R.id.stepFirstNoResponse:
			Intent errorLast = new Intent();
			// All three values are forwarded so that the reboot screen can continue in the same
			// mode.
			errorLast.putExtra("addDeviceWithScan", addDeviceWithScan);
			errorLast.setClass(context, AddDeviceRebootActivity.class);
			errorLast.putExtra("intent_uid", uid);
			errorLast.putExtra("INTENT_ENTER_SCAN", enterScan);
			startActivity(errorLast);
			break;
			
		case R.id.stepBackLayout:
			// Closes the whole registered flow immediately, with no confirmation dialog.
			ActivityTaskManager.getInstance().closeAllActivity();
			break;

		case R.id.btOldVersionEnter:
			Intent errorSmart = new Intent();
			errorSmart.putExtra("addDeviceWithScan", addDeviceWithScan);
			errorSmart.setClass(context, AddDeviceQcodeActivity.class);
			startActivity(errorSmart);
			break;

		default:
			break;
		}
	}

	/**
	 * Closes every activity registered with ActivityTaskManager when a dialog that uses this class
	 * as its callback is confirmed.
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

    	// Only the first back press is handled; returning true replaces the default finish with
    	// closing the whole registered stack.
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

    		ActivityTaskManager.getInstance().closeAllActivity();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
