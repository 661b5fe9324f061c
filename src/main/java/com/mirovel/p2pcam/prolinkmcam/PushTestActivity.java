/*
 * Test screen with four buttons that start push-related work. Three of them start a ThreadTPNS
 * worker with this context, either alone or with a fixed string and an integer argument. The
 * fourth sets the mSupportBaidu flags and logs the package name.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.baidu.push.Utils;
import com.pelmelia.utils.LogUtil;
import com.tutk.P2PCam264.DELUX.InitCamActivity;

import general.IOTC_GCM_IntentService;
import general.ThreadTPNS;

public class PushTestActivity extends Activity{
	
	private Context context ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.push_test_activity);
		
		context = this;
		
		Button testBaidu = (Button) findViewById(R.id.testBaidu);
		
		Button testClient = (Button) findViewById(R.id.testClient);
		
		Button testMapping = (Button) findViewById(R.id.testMapping);
		
		Button testunMapping = (Button) findViewById(R.id.testunMapping);
		
		testunMapping.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the same string as the testMapping button, but with 1 as the last
				// argument where testMapping passes 2; ThreadTPNS decides what each value means.
				ThreadTPNS thread =  new ThreadTPNS(context,"FFYUAH6WZRRCBGPGU1F1",1);
				thread.start();
			}
		});
		testBaidu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These three static flags live in separate classes, so all three are set together
				// to keep them in agreement; nothing on this screen clears them again.
				InitCamActivity.mSupportBaidu = true;
				IOTC_GCM_IntentService.mSupportBaidu = true;
				ThreadTPNS.mSupportBaidu = true;
				
				LogUtil.d("---------------testBaidu-------------------");
				
				 
				// Caches the result of Utils.getLogText in a static field of Utils, using the
				// application context rather than the activity.
				Utils.logStringCache = Utils.getLogText(getApplicationContext());
				
				context.getResources();
				
				String pkgName = context.getPackageName();
				
				LogUtil.d("百度云推送:" + pkgName);
			}
		});
		testClient.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				LogUtil.d("---------------testClient-------------------");
				
				// Each click starts a new thread, so repeated clicks run several workers at once.
				ThreadTPNS thread =  new ThreadTPNS(context);
				
				thread.start();
			}
		});
		testMapping.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				LogUtil.d("---------------testMapping-------------------");
				ThreadTPNS thread =  new ThreadTPNS(context,"FFYUAH6WZRRCBGPGU1F1",2);
				thread.start();
			}
		});
	}

}
