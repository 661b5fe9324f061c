/*
 * Handles the cancel button: it first calls the callback's onCancelClick, then dismisses the
 * dialog, so the callback runs while the dialog still shows.
 */
package talvevik;

import android.app.Dialog;
import android.view.View;

/**
 * Description: 取消按钮点击监听
 */
class CancelClickListener implements View.OnClickListener {
    DialogCallback callback;
    Dialog dialog;

    CancelClickListener(DialogCallback callback, Dialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        callback.onCancelClick();
        dialog.dismiss();
    }
}
