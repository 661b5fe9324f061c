/*
 * A title bar that inflates view_activity_titlebar into itself at full width and wraps it in
 * TitleViews. It forwards back-button and function-button clicks to the left and right listeners.
 * Both clicks pass through isFastDoubleClick, a static time gate shared by all instances, so a
 * click within 800 ms of the last accepted click is dropped. The setters change the visibility,
 * text, colors and backgrounds of the bar's parts. initViews runs in every constructor, so every
 * part exists as soon as the view is built.
 */
package com.mirovel.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirovel.p2pcam.prolinkmcam.R;

public class MyAppTitle extends LinearLayout {

	private OnLeftButtonClickListener leftButtonListener;
	private OnRightButtonClickListener rightButtonListener;
	private TitleViews views;
	private View titleView;
	/**
	 * Static, so one timestamp gates every title bar and any other caller of isFastDoubleClick in
	 * the process.
	 */
	private static long lastClickTime;

	public MyAppTitle(final Context context) {
		super(context);
		initViews();
	}

	public MyAppTitle(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	@TargetApi(11)
	public MyAppTitle(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// Inflated without a parent and then added with explicit params, so the bar fills the
		// width and wraps its height.
		this.titleView = inflater
				.inflate(R.layout.view_activity_titlebar, null);
		this.addView(this.titleView, params);
		this.views = new TitleViews(this);
		this.views.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The debounce is checked before the listener null check. A click with no listener
				// still stamps the time and can block the other button for 800 ms.
				if (!isFastDoubleClick()) {
					if (MyAppTitle.this.leftButtonListener != null) {
						MyAppTitle.this.leftButtonListener.onLeftButtonClick(v);
					}
				}
			}
		});
		this.views.funButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (!isFastDoubleClick()) {
					if (MyAppTitle.this.rightButtonListener != null) {
						MyAppTitle.this.rightButtonListener
								.OnRightButtonClick(v);
					}
				}
			}
		});
	}

	public void initViewsVisible(final boolean cbBack, final boolean cbTitle,
			final boolean cbRightFun, final boolean cbRightText) {
		// Hidden parts use INVISIBLE rather than GONE, so they keep their space and the title does
		// not shift.
		this.views.backButton.setVisibility(cbBack ? View.VISIBLE
				: View.INVISIBLE);
		this.views.titleText.setVisibility(cbTitle ? View.VISIBLE
				: View.INVISIBLE);
		// The function button shows when either flag is set. For example, (false, true) shows the
		// button with its text, and (true, false) shows the button and hides the text.
		this.views.funButton
				.setVisibility(cbRightFun || cbRightText ? View.VISIBLE
						: View.INVISIBLE);
		this.views.funText.setVisibility(cbRightText ? View.VISIBLE
				: View.INVISIBLE);
	}

	/**
	 * The value goes to setBackgroundColor, so it is used as a color int, and only the inner
	 * topContent area is colored.
	 */
	public void setLayoutBgColor(final int resId) {
		this.views.topContent.setBackgroundColor(resId);
	}

	public void setAppTitle(final String content) {
		// Null or empty text is ignored, so the previous title stays.
		if (!TextUtils.isEmpty(content)) {
			this.views.titleText.setText(content);
		}
	}

	public void setRightTitle(final String content) {
		if (!TextUtils.isEmpty(content)) {
			this.views.funText.setText(content);
		}
	}

	public void setTitleColor(final int color) {
		this.views.titleText.setTextColor(color);
	}

	public void setRightIcon(final int resId) {
		// The icon becomes the background of the right text view, so any right title is drawn on
		// top of it.
		this.views.funText.setBackgroundResource(resId);
	}

	public void setLeftIcon(final int resId) {
		this.views.backText.setBackgroundResource(resId);
	}

	public void setLeftOnclick(final OnLeftButtonClickListener listener) {

	}

	/**
	 * Used as a color for the whole inflated bar, unlike setLayoutBgColor, which colors only
	 * topContent.
	 */
	public void setAppBackground(final int resId) {
		this.titleView.setBackgroundColor(resId);
	}

	public void setOnLeftButtonClickListener(
			final OnLeftButtonClickListener listener) {
		this.leftButtonListener = listener;

	}

	public void setOnRightButtonClickListener(
			final OnRightButtonClickListener listener) {
		this.rightButtonListener = listener;

	}

	static class TitleViews {

		RelativeLayout topContent;
		LinearLayout backButton;
		TextView backText;
		TextView titleText;
		LinearLayout funButton;
		TextView funText;

		/**
		 * Looks up each part by ID inside the inflated bar; the casts require the layout to use
		 * these view types.
		 */
		public TitleViews(final View view) {
			this.topContent = (RelativeLayout) view
					.findViewById(R.id.llTopContent);
			this.backButton = (LinearLayout) view.findViewById(R.id.llTopBack);
			this.backText = (TextView) view.findViewById(R.id.tvTopBack);
			this.titleText = (TextView) view.findViewById(R.id.tvTopTitle);
			this.funButton = (LinearLayout) view.findViewById(R.id.llTopFun);
			this.funText = (TextView) view.findViewById(R.id.tvTopFun);
		}

	}

	public static interface OnLeftButtonClickListener {
		public void onLeftButtonClick(final View v);
	}

	public static interface OnRightButtonClickListener {
		public void OnRightButtonClick(final View v);
	}

	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// Worked example: last accepted click at 1000 ms. A click at 1500 gives 500, is rejected,
		// and leaves the stamp unchanged. A click at 1900 gives 900 and is accepted. The first
		// click ever, or a difference of 0 or less, is also accepted.
		if (0 < timeD && timeD < 800) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
