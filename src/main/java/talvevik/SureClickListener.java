/*
 * Handles the confirm button: it first calls the callback's onSureClick, then dismisses the
 * dialog, so the callback runs while the dialog still shows.
 */
package talvevik;

import android.app.Dialog;
import android.view.View;

/**
 * Description: 确定按钮点击监听
 */

class SureClickListener implements View.OnClickListener {
    DialogCallback callback;
    Dialog dialog;

    SureClickListener(DialogCallback callback, Dialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        callback.onSureClick();
        dialog.dismiss();
    }
}
