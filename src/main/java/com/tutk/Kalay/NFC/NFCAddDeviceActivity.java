/*
 * A form for adding a camera: the user enters a security code and nickname, an SSID (filled in
 * from the current Wi-Fi connection or picked from SelectAPActivity), and a Wi-Fi password. A
 * valid form starts NFCConnectActivity; when that returns OK, its extras become this activity's
 * result and it finishes. On each resume, if the device has NFC but it is turned off, a dialog
 * offers the NFC settings screen, and declining it ends the activity as canceled.
 */
package com.tutk.Kalay.NFC;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mirovel.util.WifiAdmin;

import com.mirovel.p2pcam.prolinkmcam.R;
import com.tutk.P2PCam264.DELUX.Custom_OkCancle_Dialog;
import com.tutk.P2PCam264.DELUX.SelectAPActivity;

public class NFCAddDeviceActivity extends Activity 
	implements Custom_OkCancle_Dialog.OkCancelDialogListener {

	private LinearLayout errorLayout;
	private EditText securityCodeEdit;
	private EditText nickNameEdit;
	private EditText wifiPwdEdit;
	private TextView ssidText;
	private TextView errorText;
	private Button connectButton;
	private ScrollView scrollView;
	private WifiAdmin wifiAdmin;
	/**
	 * Posts the delayed scroll runnables on the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Null on devices without NFC, in which case no NFC dialog is shown.
	 */
	private NfcAdapter nfcAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.titlebar);	
		
		((TextView)findViewById(R.id.bar_text)).setText(getText(R.string.dialog_AddCamera));
		
		setContentView(R.layout.add_device_nfc);
		
		errorLayout = (LinearLayout) findViewById(R.id.layoutErr);
		securityCodeEdit = (EditText) findViewById(R.id.edtSecurityCode);
		nickNameEdit = (EditText) findViewById(R.id.edtNickName);
		wifiPwdEdit = (EditText) findViewById(R.id.edtWifiPWD);
		ssidText = (TextView) findViewById(R.id.tvSSID);
		errorText = (TextView) findViewById(R.id.tvErr);
		connectButton = (Button) findViewById(R.id.btnConnect);
		scrollView = (ScrollView) findViewById(R.id.uidlayout);
		
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);

		wifiAdmin = new WifiAdmin(this);
		if (wifiAdmin.isWifi())
		{
			// Strips double quotes from the reported SSID, so a quoted Home is shown as Home.
			String ssid = wifiAdmin.getSSID().toString().replace("\"", "");
			ssidText.setText(ssid);
		}

		setupFieldListeners();
	
		connectButton.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				
				// Only the security code is trimmed; the nickname is checked by length alone, so a
				// name made of spaces passes.
				String securityCode = securityCodeEdit.getText().toString().trim();
				String nickName = nickNameEdit.getText().toString();
				String ssid = ssidText.getText().toString();
				String wifiPwd = wifiPwdEdit.getText().toString();
				
				// The checks run in order and only the first failure is shown.
				if (securityCode.length() == 0)
				{
					errorText.setText(getText(R.string.tips_dev_security_code));
					errorLayout.setVisibility(View.VISIBLE);
				}
				else if (nickName.length() == 0)
				{
					errorText.setText(getText(R.string.tips_camera_name));
					errorLayout.setVisibility(View.VISIBLE);
				}
				else
				{			
					Intent intent = new Intent(NFCAddDeviceActivity.this, NFCConnectActivity.class);
					intent.putExtra("dev_pwd", securityCode);
					intent.putExtra("name", nickName);
					intent.putExtra("ssid", ssid);
					intent.putExtra("wifi_pwd", wifiPwd);
					
					// Request code 4 is matched in onActivityResult to pass the connect result
					// back up.
					startActivityForResult(intent, 4);
				}
			}	
		});		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// SetDialogListener is a static call, so registering on every resume points the dialog
		// callbacks back at this activity.
		Custom_OkCancle_Dialog.SetDialogListener(this);
		
		if (nfcAdapter != null && !nfcAdapter.isEnabled()){
			showNfcDisabledDialog();				
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request 1 comes from the SSID picker; a missing SSID extra leaves the current text
		// unchanged.
		if (requestCode == 1){
			if (resultCode == RESULT_OK)
			{				
				String IOTC_SSID = data.getStringExtra("SSID");
				
				if (IOTC_SSID != null)
					ssidText.setText(IOTC_SSID);
			}
		}
		else if (requestCode == 4){
			if (resultCode == RESULT_OK){
				Intent intent = new Intent();
				// Passes every extra from the connect screen unchanged to this activity's caller.
				intent.putExtras(data.getExtras());
				setResult(RESULT_OK, intent);
				
				finish();
			}
		}
		
	}
		
	private void setupFieldListeners(){
		
		// scroll down so the password field stays visible above the keyboard
		wifiPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// After a 350 ms delay it scrolls by the full screen height, which the scroll
					// view limits to its bottom, to keep the field above the keyboard.
					handler.postDelayed(new Runnable()
					{   
							public void run(){
								DisplayMetrics dm = new DisplayMetrics();
								getWindowManager().getDefaultDisplay().getMetrics(dm);

							    scrollView.scrollTo(0, dm.heightPixels);
					     
							}
					}, 350);
				}
				
			}
		});
		
		// The click handler repeats the scroll for taps on a field that already has focus, since
		// no focus change fires in that case.
		wifiPwdEdit.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				

				handler.postDelayed(new Runnable()
				{   
						public void run(){
							DisplayMetrics dm = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(dm);

						    scrollView.scrollTo(0, dm.heightPixels);
				     
						}
				}, 350);
				
			}
		});
		
		ssidText.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NFCAddDeviceActivity.this, SelectAPActivity.class);
				intent.putExtra("ssid",ssidText.getText().toString() );
				
				startActivityForResult(intent, 1);
			}
		});		
	}
	
	private void showNfcDisabledDialog(){
		Custom_OkCancle_Dialog okCancleDialog = new Custom_OkCancle_Dialog(this, getText(R.string.alert_device_nfc_open).toString());
		okCancleDialog.setCanceledOnTouchOutside(true);
		okCancleDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
		okCancleDialog.show();	
	}
	
	@Override
	public void ok() {

		// Opens the system NFC settings screen; this activity stays open, so the check runs again
		// on return through onResume.
		Intent intent = new Intent("android.settings.NFC_SETTINGS");
		startActivity(intent);		
	}

	@Override
	public void cancel() {
		
		// Declining to enable NFC ends the add flow as canceled.
		setResult(RESULT_CANCELED);
		finish();
	}	

}
