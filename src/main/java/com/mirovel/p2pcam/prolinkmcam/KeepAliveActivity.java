package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.mirovel.util.ActivityTaskManager;
import com.pelmelia.utils.LogUtil;

/**
 * A one-pixel page that KeepAliveReceiver opens while the screen is off and closes through
 * ActivityTaskManager when it comes back on.
 */
public class KeepAliveActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d("KeepAliveActivity onCreate");
		Window window = getWindow();
		window.setGravity(Gravity.START | Gravity.TOP);
		WindowManager.LayoutParams params = window.getAttributes();
		params.x = 0;
		params.y = 0;
		params.width = 1;
		params.height = 1;
		window.setAttributes(params);
		ActivityTaskManager.getInstance().putActivity(KeepAliveActivity.class.getName(), this);
	}
}
