/*
 * Stand-in for the SlidingMenu library, on framework views. attachToActivity moves the activity's
 * content into this layout, so the menu's views are found through the activity. The menu slides
 * in from the left over the content, which it dims by the fade degree, and leaves the content
 * behind-offset wide uncovered; a tap there closes it. In TOUCHMODE_MARGIN a swipe to the right
 * from the left edge opens it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_NONE = 2;
    public static final int SLIDING_CONTENT = 1;

    private final View scrim;
    private final LinearLayout panel;
    private final View shadow;
    private final int margin;
    private final int touchSlop;
    private int behindOffset;
    private int touchMode = TOUCHMODE_MARGIN;
    private boolean showing;
    private float downX = -1;

    public SlidingMenu(Activity activity) {
        super(activity);
        margin = (int) (24 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        scrim = new View(activity);
        scrim.setVisibility(GONE);
        scrim.setOnClickListener(v -> toggle());
        panel = new LinearLayout(activity);
        panel.setVisibility(GONE);
        panel.setClickable(true);
        shadow = new View(activity);
        panel.addView(shadow, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
        addView(scrim, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setFadeDegree(float degree) {
        scrim.setBackgroundColor(Color.argb((int) (degree * 255), 0, 0, 0));
    }

    public void setShadowWidthRes(int resId) {
        shadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        shadow.setBackgroundResource(resId);
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        ((LayoutParams) panel.getLayoutParams()).rightMargin = behindOffset;
    }

    public void setMode(int mode) {
        // LEFT is the only mode.
    }

    public void setTouchModeAbove(int mode) {
        touchMode = mode;
    }

    public void setMenu(int layoutRes) {
        View menu = LayoutInflater.from(getContext()).inflate(layoutRes, panel, false);
        panel.addView(menu, 0, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * slideStyle is ignored here and only the content view is moved, unlike the library, where
     * SLIDING_WINDOW moves the whole window decor.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            addView(child, getChildCount() - 2);
        }
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public boolean isMenuShowing() {
        return showing;
    }

    public void toggle() {
        showing = !showing;
        float hidden = Math.min(0, behindOffset - getWidth());
        panel.animate().cancel();
        if (showing) {
            panel.setTranslationX(hidden);
            panel.setVisibility(VISIBLE);
            scrim.setVisibility(VISIBLE);
            panel.animate().translationX(0);
        } else {
            scrim.setVisibility(GONE);
            panel.animate().translationX(hidden).withEndAction(() -> panel.setVisibility(GONE));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only TOUCHMODE_MARGIN opens the menu by swipe here, and no swipe closes it. In the
        // library, TOUCHMODE_FULLSCREEN also lets a swipe anywhere open the menu, and an open menu
        // can be dragged shut.
        if (showing || touchMode != TOUCHMODE_MARGIN) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX() < margin ? ev.getX() : -1;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && downX >= 0 && ev.getX() - downX > touchSlop) {
            downX = -1;
            toggle();
            return true;
        }
        return false;
    }
}
