package com.tutk.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay on the camera preview: it darkens everything but a centred square where the code should
 * be held, and moves a scan line down that square. After a scan it shows the decoded frame there
 * instead, until drawViewfinder.
 */
public final class ViewfinderView extends View {

	private static final long ANIMATION_DELAY_MS = 30L;
	private static final int MASK_COLOR = 0x60000000;
	private static final int LINE_STEP = 6;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect frame = new Rect();
	private Bitmap resultBitmap;
	private int scanLineTop;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		int side = Math.min(width, height) * 5 / 8;
		frame.set((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(MASK_COLOR);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);
		if (resultBitmap != null) {
			paint.setColor(Color.BLACK);
			canvas.drawBitmap(resultBitmap, null, frame, paint);
			return;
		}
		paint.setColor(Color.GREEN);
		scanLineTop = scanLineTop < frame.top || scanLineTop > frame.bottom - LINE_STEP ? frame.top : scanLineTop + LINE_STEP;
		canvas.drawRect(frame.left, scanLineTop, frame.right, scanLineTop + 3, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		canvas.drawRect(frame, paint);
		postInvalidateDelayed(ANIMATION_DELAY_MS, frame.left, frame.top, frame.right, frame.bottom);
	}

	public void drawViewfinder() {
		resultBitmap = null;
		invalidate();
	}

	public void drawResultBitmap(Bitmap bitmap) {
		resultBitmap = bitmap;
		invalidate();
	}
}
