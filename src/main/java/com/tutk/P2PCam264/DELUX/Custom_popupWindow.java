package com.tutk.P2PCam264.DELUX;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.HashMap;

/**
 * Menu window over a content view the caller inflates, sized to that content. Each direct child of
 * the content is one choice, the one at sel starts selected, and a click dismisses the menu. Mode
 * 3, the environment menu and the only one this app builds, reports the child's index (the
 * environment mode) through btn_change_env.
 */
public class Custom_popupWindow extends PopupWindow {

	private static final int MODE_ENVIRONMENT = 3;

	public interface On_PopupWindow_click_Listener {
		void btn_onDropbox_click(PopupWindow window);

		void btn_infomation_click(PopupWindow window);

		void btn_log_in_out_click(PopupWindow window);

		void btn_change_ch(int channel);

		void btn_change_quality(int quality);

		void btn_change_env(int mode);

		void btn_add_monitor(HashMap<Integer, Boolean> monitors, int channel);

		void btn_photo(int position);
	}

	private Custom_popupWindow(View content) {
		super(content, content.getMeasuredWidth(), content.getMeasuredHeight(), true);
		setOutsideTouchable(true);
		// A background is what lets a touch outside dismiss the window.
		setBackgroundDrawable(new ColorDrawable(0));
	}

	public static Custom_popupWindow Menu_PopupWindow_newInstance(Context context, View content,
			final On_PopupWindow_click_Listener listener, final int mode, int sel) {
		content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		final Custom_popupWindow window = new Custom_popupWindow(content);
		if (content instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) content;
			for (int i = 0; i < group.getChildCount(); i++) {
				final int index = i;
				View item = group.getChildAt(i);
				item.setSelected(i == sel);
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						window.dismiss();
						if (mode == MODE_ENVIRONMENT && listener != null) {
							listener.btn_change_env(index);
						}
					}
				});
			}
		}
		return window;
	}
}
