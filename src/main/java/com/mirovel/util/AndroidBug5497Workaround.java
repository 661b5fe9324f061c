/*
 * Keeps an activity's content view sized to the visible part of the window, so a soft keyboard
 * shrinks the layout instead of covering it. The instance lives only through the global layout
 * listener it registers. On each layout pass that listener re-measures the visible frame and
 * resizes the content child if the height changed.
 */
package com.mirovel.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class AndroidBug5497Workaround {
    private int lastVisibleHeight;
    private View contentView;
    private FrameLayout.LayoutParams contentLayoutParams;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        // Expects setContentView to have run: the content frame must hold a child, or this is null
        // and the next call fails.
        contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private void possiblyResizeChildOfContent(){
        //和上次高度不一致才进行修改
        int usableHeight = computeUsableHeight();
        // lastVisibleHeight starts at 0, so the first layout pass resizes. After that, only a
        // change calls requestLayout, which would otherwise trigger this listener again on every
        // pass.
        if (usableHeight != lastVisibleHeight) {
            int rootHeight = contentView.getRootView().getHeight();//界面高度
            int keyboardHeight = rootHeight - usableHeight; //键盘高度
            // Example: root 2000 and visible 1200 give a keyboard of 800, above 2000/4 = 500, so
            // height = 2000 - 800 = 1200. Visible 1900 gives 100, so height = 1900. Both branches
            // set the visible height.
            if (keyboardHeight > (rootHeight/4)) {
                //可见区域高度=总高度-键盘高度
                contentLayoutParams.height = rootHeight - keyboardHeight;
            } else {
                contentLayoutParams.height = usableHeight;
            }
            contentView.requestLayout();
            lastVisibleHeight = usableHeight;
        }
    }

    // 获取contentView中可见内容高度（可见视图高度）
    private int computeUsableHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r); //contentView가있는 창에 표시되는 영역
        return (r.bottom - r.top);
    }
}
