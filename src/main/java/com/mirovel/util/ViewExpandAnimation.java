/*
 * Animates a view in a LinearLayout by moving its bottom margin a step on each frame. The
 * constructor reads the current bottom margin. A margin of zero means the view is shown, so it
 * slides to minus its own height. Any other margin slides back to zero. When a collapse finishes,
 * the view is set GONE.
 */
package com.mirovel.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.pelmelia.utils.LogUtil;

/**
 * 布局动画
 * 
 * 
 */
public class ViewExpandAnimation extends Animation {

	/** 动画效果View */
	private View targetView = null;

	/** View布局控制 */
	private LinearLayout.LayoutParams layoutParams = null;

	/** 动画开始的位置 */
	private int startMargin = 0;

	/** 动画结束的位置 */
	private int endMargin = 0;

	public ViewExpandAnimation(View view, int height) {
		setupAnimation(view, 500, height);
	}

	public ViewExpandAnimation(View view, int duration, int height) {
		setupAnimation(view, duration, height);
	}

	private void setupAnimation(View view, int duration, int height) {
		setDuration(duration);

		targetView = view;
		// The cast needs the view's parent to be a LinearLayout; any other layout params type
		// throws ClassCastException here.
		layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		startMargin = layoutParams.bottomMargin;
		// Example: margin 0 with a 120 px tall view gives end -120, which hides it; margin -120
		// gives end 0, which shows it again.
		endMargin = startMargin == 0 ? 0 - view.getHeight() : 0;

		LogUtil.d("mStart:" + startMargin + " mEnd:" + endMargin + " height:" + startMargin);

		view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float t, Transformation trans) {
		super.applyTransformation(t, trans);

		if (t < 1.0) {
			// Linear step: with start 0, end -120 and t 0.5 the margin becomes -60.
			layoutParams.bottomMargin = startMargin + (int) ((endMargin - startMargin) * t);
			targetView.requestLayout();
		} else {
			layoutParams.bottomMargin = endMargin;
			targetView.requestLayout();

			if (endMargin != 0) {
				targetView.setVisibility(View.GONE);
			}
		}
	}

}
