package com.tutk.P2PCam264;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Two-button message dialog. title and hint may be null; this app uses only the confirmation
 * form, so hint (the text hint of an input form) is unused. The flags make the dialog cancelable
 * by the back key and by a touch outside it.
 */
public class Custom_Dialog_Edit extends AlertDialog {

	public interface On_button_click_listener {
		void right_click();

		void left_click();
	}

	private On_button_click_listener listener;

	public Custom_Dialog_Edit(Context context, String title, String message, String hint, String leftText,
			String rightText, boolean cancelable, boolean cancelOnTouchOutside) {
		super(context);
		if (title != null) {
			setTitle(title);
		}
		setMessage(message);
		setCancelable(cancelable);
		setCanceledOnTouchOutside(cancelOnTouchOutside);
		setButton(BUTTON_NEGATIVE, leftText, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.left_click();
				}
			}
		});
		setButton(BUTTON_POSITIVE, rightText, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.right_click();
				}
			}
		});
	}

	public void setOn_button_click_Listener(On_button_click_listener listener) {
		this.listener = listener;
	}
}
