/*
 * Popup showing the network layout at full width and content height. The constructor only sets the
 * content and size; callers show and dismiss the popup themselves. The fully transparent
 * background drawable gives the window no visible backing of its own.
 */
package com.mirovel.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.mirovel.p2pcam.prolinkmcam.R;

public class NetworkFailWindow extends PopupWindow {

	private View contentView;

	public NetworkFailWindow(final Activity context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.contentView = inflater.inflate(R.layout.network, null);

		setContentView(this.contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
}
