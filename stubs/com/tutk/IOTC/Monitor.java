/*
 * Stands in for the video view of the camera vendor's P2P SDK: a plain view that shows the last
 * frame of the attached camera's channel, stretched (setFixXY) or fitted, and reports taps.
 */
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

/**
 * Frames arrive through a listener registered on the attached camera, and only those for the
 * chosen channel are kept. The newest frame is drawn centred and fitted unless fixXY stretches it.
 * setMaxZoom does nothing here, and each touch that ends counts as a click.
 */
public class Monitor extends SurfaceView implements IMonitor {
    volatile Bitmap frame;
    private Camera camera;
    private int channel;
    private boolean fixXY;
    private MonitorClickListener clickListener;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect target = new Rect();

    private final IRegisterIOTCListener frames = new IRegisterIOTCListener() {
        @Override
        public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
            if (avChannel != channel) return;
            frame = bmp;
            postInvalidate();
        }
    };

    public Monitor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    @Override
    public void SetOnMonitorClickListener(MonitorClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void setMaxZoom(float maxZoom) {
    }

    @Override
    public void setFixXY(boolean fixXY) {
        this.fixXY = fixXY;
        invalidate();
    }

    @Override
    public void enableDither(boolean dither) {
        paint.setDither(dither);
    }

    @Override
    public void setMonitorBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    @Override
    public void attachCamera(Camera camera, int avChannel) {
        deattachCamera();
        this.camera = camera;
        channel = avChannel;
        if (camera != null) camera.registerIOTCListener(frames);
    }

    @Override
    public void deattachCamera() {
        if (camera != null) camera.unregisterIOTCListener(frames);
        camera = null;
    }

    @Override
    public void callSurfaceChange(int width, int height) {
        getHolder().setFixedSize(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bmp = frame;
        if (bmp == null) return;
        int w = getWidth(), h = getHeight();
        if (fixXY || w * bmp.getHeight() == h * bmp.getWidth()) {
            target.set(0, 0, w, h);
        } else if (w * bmp.getHeight() > h * bmp.getWidth()) {
            int fw = h * bmp.getWidth() / bmp.getHeight();
            target.set((w - fw) / 2, 0, (w + fw) / 2, h);
        } else {
            int fh = w * bmp.getHeight() / bmp.getWidth();
            target.set(0, (h - fh) / 2, w, (h + fh) / 2);
        }
        canvas.drawBitmap(bmp, null, target, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && clickListener != null) clickListener.OnClick();
        return true;
    }
}
