/*
 * Shows the outcome of a failed device add: the text from the ERRORS extra, or, when there is
 * none, the layout's own text with the retry link shown. The confirm button opens
 * NewMultiViewHanlerActivity and finishes this screen.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;

public class ApAddDeviceErrorActivity extends Activity implements
		View.OnClickListener {
	private Context context;
	/**
	 * Intent extra key whose string value replaces the error message text.
	 */
	public static final String ERRORS = "ERRORS";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device_error_activity);
		context = this;
		Button sureBtn = (Button) findViewById(R.id.errorSure);
		TextView errorMsg = (TextView) findViewById(R.id.errorMsg);
		TextView addDeviceRetry = (TextView) findViewById(R.id.addDeviceRetry);
		Intent intent = getIntent();
		String errors = intent.getStringExtra(ERRORS);
		// A supplied message hides the retry link; INVISIBLE still keeps the link's space in the
		// layout.
		if(errors!=null){
			errorMsg.setText(errors);
			addDeviceRetry.setVisibility(View.INVISIBLE);
		}else{
			addDeviceRetry.setVisibility(View.VISIBLE);
			addDeviceRetry.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
		}
		sureBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,NewMultiViewHanlerActivity.class);
				context.startActivity(intent);
				finish();
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void onClick(View v) {
		
	}


	
}
