/*
 * Restart-device help page in the add-device flow; it shows HTML-formatted instructions and reads
 * a uid plus three flags from the intent. The no-response button always opens
 * AddDeviceStartActivity, with one of three sets of extras. enterScan is checked first; only when
 * it is false and addEnterType is true is the next page started for a result. A RESULT_OK from
 * that page is handed back to this page's caller with the same extras, and this page then
 * finishes; the back bar just finishes it.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirovel.util.ActivityTaskManager;
import com.pelmelia.utils.LogUtil;

/**
 * 添加设备-重启设备页面
 */
public class AddDeviceRebootActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code that onActivityResult matches to recognise the AddDeviceStartActivity result.
	 */
	public static final int REQUEST_CODE_RESTART_FIINSH = 1;
	private static String logTag = "AddDeviceRebootActivity";
	private Context context;
	private String uid;
	private boolean addEnterType;
	private boolean addDeviceWithScan;
	private boolean enterScan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device_restart_activity);
		context = this;
		Intent intent = getIntent();
		addDeviceWithScan = intent.getBooleanExtra("addDeviceWithScan", false);
		// When true, this flag overrides addEnterType in onClick.
		enterScan = intent.getBooleanExtra("INTENT_ENTER_SCAN", false);
		LogUtil.d(logTag,"intent_enter_scan:"+enterScan);
		LinearLayout restartBackLayout = (LinearLayout) findViewById(R.id.restartBackLayout);
		Button searchRestartNoResponse = (Button) findViewById(R.id.searchRestartNoResponse);
		TextView stepFirstContent = (TextView)findViewById(R.id.stepFirstContent);
		// fromHtml renders any markup in the string resource instead of showing it as raw text.
		stepFirstContent.setText(Html.fromHtml(getString(R.string.searchRestartRecoveryContent)));
		Bundle bundle = getIntent().getExtras();
		// Defaults to "" here, not null as on the scan start page.
		uid = bundle.getString("intent_uid", "");
		addEnterType = bundle.getBoolean("intent_add_entertype", false);

		restartBackLayout.setOnClickListener(this);
		searchRestartNoResponse.setOnClickListener(this);

		ActivityTaskManager.getInstance().putActivity(AddDeviceRebootActivity.class.getName(), this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.restartBackLayout:
			finish();
			break;
		case R.id.searchRestartNoResponse:
			// The enterScan path forwards only the uid and INTENT_ENTER_SCAN, not
			// addDeviceWithScan or the enter type, and does not wait for a result.
			if(enterScan){
				Intent intent = new Intent(context, AddDeviceStartActivity.class);
				intent.putExtra("intent_uid", uid);
				intent.putExtra("INTENT_ENTER_SCAN", enterScan);
				startActivity(intent);
			}else{
				if (addEnterType) {
					Intent intent = new Intent(context, AddDeviceStartActivity.class);
					intent.putExtra("intent_uid", uid);
					intent.putExtra("addDeviceWithScan", addDeviceWithScan);
					intent.putExtra("intent_add_entertype", addEnterType);
					// Started for a result so a success can flow back through onActivityResult to
					// this page's caller.
					startActivityForResult(intent, REQUEST_CODE_RESTART_FIINSH);
				} else {
					Intent intent = new Intent(context, AddDeviceStartActivity.class);
					intent.putExtra("intent_uid", uid);
					intent.putExtra("intent_add_entertype", addEnterType);
					intent.putExtra("addDeviceWithScan", addDeviceWithScan);
					startActivity(intent);
				}
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.d("requestCode:" + requestCode + " " + "resultCode:" + resultCode);
		switch (requestCode) {
		case REQUEST_CODE_RESTART_FIINSH:
			switch (resultCode) {
			// Returned data must be non-null with extras; any other result code leaves this page
			// open.
			case RESULT_OK:
				Bundle bundle = data.getExtras();
				Intent backIntent = new Intent();
				backIntent.putExtras(bundle);
				setResult(RESULT_OK, backIntent);
				finish();
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
	}

}
