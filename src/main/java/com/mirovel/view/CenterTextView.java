/*
 * Draws its text through its own center-aligned StaticLayout sized to the view's width, replacing
 * TextView's own drawing. The layout is first built on the first size change, and afterwards also
 * on every text change, using the current text size and color. onDraw only draws that layout, so
 * it needs a size change to have happened first.
 */
package com.mirovel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class CenterTextView extends TextView {

	private TextPaint paint;
	private StaticLayout layout;

	public CenterTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw,
			final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The layout depends on the width, so it is rebuilt on each size change; it is also
		// rebuilt whenever the text changes.
		buildLayout();
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start,
			final int lengthBefore, final int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Text set before the first size change, such as from XML attributes, is skipped here
		// because getWidth() may still be 0; it is picked up when onSizeChanged builds the layout.
		if (this.layout != null) {
			buildLayout();
		}
	}

	private void buildLayout() {

		// Size and color are copied when the layout is built, so a later color change alone shows
		// only at the next text or size change.
		this.paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		this.paint.setTextSize(getTextSize());
		this.paint.setColor(getCurrentTextColor());
		// Line spacing multiplier 1.0 and extra 0 keep normal spacing; includepad false drops the
		// font's extra top and bottom padding.
		this.layout = new StaticLayout(getText(), this.paint, getWidth(),
				Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);

	}

	@Override
	protected void onDraw(final Canvas canvas) {
		this.layout.draw(canvas);
	}

}
