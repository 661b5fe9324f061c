/*
 * Dims a touched view's background to alpha 204 of 255 (80%) on press and restores 255 on release
 * or cancel.
 */
package talvevik;

import android.view.MotionEvent;
import android.view.View;

public class GaBtnHighlightOnTouchListener implements View.OnTouchListener{
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.getBackground().setAlpha(204);
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            v.getBackground().setAlpha(255);
        }
        // Returning false leaves the event unconsumed, so click listeners still run.
        return false;
    }
}
