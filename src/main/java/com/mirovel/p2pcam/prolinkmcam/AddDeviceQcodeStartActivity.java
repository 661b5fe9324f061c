/*
 * First step of adding a device: it plays an animated icon and reads the addDeviceWithScan flag
 * and the uid from the launching intent. It then sends each button press to the next page: confirm
 * goes to AddSelNetworkNewSmartActivity or shows a tip dialog, no-response goes to
 * AddDeviceRebootActivity, and the old-version button goes to AddDeviceQcodeActivity. The flag and
 * the uid are forwarded to each page it opens, except the old-version path, which gets only the
 * flag. The page registers itself with the shared ActivityTaskManager, and both the back bar and
 * the hardware back key call closeAllActivity on it.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import talvevik.CommonUtil;
import talvevik.DialogCallback;
import talvevik.DialogUtil;

import com.mirovel.util.ActivityTaskManager;

/**
 * 扫码添加设备开始页面
 */
public class AddDeviceQcodeStartActivity extends Activity implements View.OnClickListener, DialogCallback {

	/**
	 * Read once in onCreate and forwarded unchanged to every page opened from here; it also
	 * decides whether the old-version button is shown.
	 */
	private boolean addDeviceWithScan;
	private Context context;
	/**
	 * Stays null when the intent has no "intent_uid" and is forwarded as is.
	 */
	private String uid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device_stepfirst_activity);
		context = this;
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Missing extra defaults to false, which leaves the old-version button unwired.
		addDeviceWithScan = getIntent().getBooleanExtra("addDeviceWithScan", false);
		
		Button btOldVersionEnter = (Button)findViewById(R.id.btOldVersionEnter);
		// Only when the flag is true is the button made visible and given a listener; otherwise it
		// keeps its layout visibility and its clicks never reach the btOldVersionEnter case.
		if(addDeviceWithScan){
			btOldVersionEnter.setVisibility(View.VISIBLE);
			btOldVersionEnter.setOnClickListener(this);
		}
		
		
		// The layout must give this image an AnimationDrawable, or the cast below throws.
		ImageView generalRoundRb = ((ImageView) findViewById(R.id.stepFirstIconAnim));
		((AnimationDrawable) generalRoundRb.getDrawable()).start();
		// The launching intent must carry extras, since getExtras returns null when there are none
		// and getString is then called on it.
		Bundle bundle = getIntent().getExtras();
		uid = bundle.getString("intent_uid", null);
		
		Button stepFirstSure = (Button) findViewById(R.id.stepFirstSure);
		Button stepFirstNoResponse = (Button) findViewById(R.id.stepFirstNoResponse);
		LinearLayout stepBackLayout = (LinearLayout) findViewById(R.id.stepBackLayout);
		stepFirstSure.setOnClickListener(this);
		stepFirstNoResponse.setOnClickListener(this);
		stepBackLayout.setOnClickListener(this);
		
		// Registered under its class name so the manager whose closeAllActivity is called here can
		// reach this page.
		ActivityTaskManager.getInstance().putActivity(AddDeviceQcodeStartActivity.class.getName(), AddDeviceQcodeStartActivity.this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stepFirstSure:
			// If isConnectType returns 1, only a tip dialog with empty callbacks appears and the
			// user stays on this page; any other value opens the network selection page.
			if (1 == CommonUtil.isConnectType(context)) {
				DialogUtil.showDialogOperateConfirm(context,new DialogCallback() {
					@Override
					public void onSureClick() {
					}
					@Override
					public void onCancelClick() {
					}
				},getString(R.string.step_dialog_tip),getString(R.string.ok));
			} else {
				// 启动连接设备热点页面
				Intent intent2 = new Intent();
				intent2.putExtra("addDeviceWithScan", addDeviceWithScan);
				intent2.setClass(context, AddSelNetworkNewSmartActivity.class);
				intent2.putExtra("intent_uid", uid);
				startActivity(intent2);
			}
			break;
		case R.id.stepBackLayout:
			// The back bar calls closeAllActivity instead of finishing only this page.
			ActivityTaskManager.getInstance().closeAllActivity();
			break;
		case R.id.stepFirstNoResponse:// 重新启动设备
			Intent intentRetart = new Intent();
			intentRetart.putExtra("addDeviceWithScan", addDeviceWithScan);
			intentRetart.setClass(context, AddDeviceRebootActivity.class);
			intentRetart.putExtra("intent_uid", uid);
			startActivity(intentRetart);
			break;
		case R.id.btOldVersionEnter:
			Intent intentOldVersionEnter = new Intent();
			intentOldVersionEnter.putExtra("addDeviceWithScan", addDeviceWithScan);
			intentOldVersionEnter.setClass(context, AddDeviceQcodeActivity.class);
			// Unlike the other two paths, no uid is passed here.
			startActivity(intentOldVersionEnter);
			break;
		default:
			break;
		}
	}

	@Override
	public void onSureClick() {
		ActivityTaskManager.getInstance().closeAllActivity();
	}
	@Override
	public void onCancelClick() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Only the first back press (repeat count 0) is handled, and it returns true so the
		// default finish is skipped; held-key repeats and other keys go to the default handler.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
			ActivityTaskManager.getInstance().closeAllActivity();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	};

}
