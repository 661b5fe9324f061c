/*
 * Shows a support screen: the layout's text view is filled with a string resource parsed as HTML,
 * and a title bar is set up whose left button closes the activity while its right button does
 * nothing.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.mirovel.view.MyAppTitle;

public class MemuSupportActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_support_tech);
		setupTitle();
		TextView faq = (TextView) findViewById(R.id.faqAzContent);
		String content = getString(R.string.menu_support_content);
		// Html.fromHtml turns the resource's markup into styled text, so tags in the string render
		// as formatting instead of showing literally.
		faq.setText(Html.fromHtml(content));
		
	}

	private void setupTitle() {
		MyAppTitle mAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
		mAppTitle.initViewsVisible(true, true, false, false);
		mAppTitle.setAppTitle(getString(R.string.main_mydevice));
		mAppTitle.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {
					@Override
					public void onLeftButtonClick(View v) {
						finish();
					}
				});
		mAppTitle.setOnRightButtonClickListener(new MyAppTitle.OnRightButtonClickListener() {
					@Override
					public void OnRightButtonClick(View v) {
						
					}
				});
	}
}
