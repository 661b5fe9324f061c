/*
 * Guides the user through the reset step that comes before network setup. Two looping animations
 * illustrate the action, and the confirm button moves on to AddSelNetworkActivity. The activity
 * also registers itself with ActivityTaskManager under its class name, so that closeAllActivity
 * can close it together with the rest of the add-device screens.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.mirovel.util.ActivityTaskManager;
import com.mirovel.view.MyAppTitle;

public class AddCameraOnClickResetActivity extends Activity{

private Context context;

@Override
protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
setContentView(R.layout.add_camera_onclick_reset_activity);
 this.context  = this;
 initTitle();
    Button btnSure = (Button) findViewById(R.id.stepFirstSure);
    ImageView ivAnim = (ImageView) findViewById(R.id.stepFirstIconAnim);
    ImageView ivAnim1 = (ImageView) findViewById(R.id.stepFirstIconAnim1);
    // Here getDrawable is cast, not getBackground, so both image views must have an animation list
    // set as their src drawable, or the cast fails.
    AnimationDrawable animation = (AnimationDrawable) ivAnim.getDrawable();
    AnimationDrawable animation1 = (AnimationDrawable) ivAnim1.getDrawable();
    animation.start();
    animation1.start();
    btnSure.setOnClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// This activity stays on the back stack, so returning from network selection lands on this
		// step again.
		intent.setClass(context, AddSelNetworkActivity.class);
		startActivity(intent);
	}
});
    ActivityTaskManager.getInstance().putActivity(AddCameraOnClickResetActivity.class.getName(), this);
}
	private void initTitle(){
		MyAppTitle myAppTitle 			= (MyAppTitle) findViewById(R.id.myNewAppTitle);
		myAppTitle.initViewsVisible(true, true, false, false);	
		myAppTitle.setAppTitle(getString(R.string.add_qcode_start_title));
		myAppTitle.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {
			@Override
			public void onLeftButtonClick(View v) {
				// The title's left button closes only this screen and goes back to the previous
				// step.
				AddCameraOnClickResetActivity.this.finish();
			}
		});
		myAppTitle.setOnRightButtonClickListener(new MyAppTitle.OnRightButtonClickListener() {
			@Override
			public void OnRightButtonClick(View v) {

			}
		});
	}
}
