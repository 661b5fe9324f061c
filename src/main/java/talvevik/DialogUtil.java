/*
 * Static helpers that build and show the app's dialogs and toasts from inflated layouts. One
 * shared slot, progressDialog, holds the loading, finish or failure dialog currently shown; each
 * method that fills it first dismisses the previous one under the class lock, and
 * hideProgressDialog empties it. A loading dialog can arm a timeout: timeoutRunnable posts to
 * handler, which, if the slot is still filled, hides the dialog, calls dialogTimeout and shows a
 * timeout toast. Confirm, input and info dialogs are separate Dialog objects wired to a
 * DialogCallback through click listeners and never enter the shared slot.
 */
package talvevik;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.mirovel.p2pcam.prolinkmcam.R;
import com.pelmelia.utils.LogUtil;

public class DialogUtil
{
    protected static final String TAG = "DialogUtil";

    /**
     * Overwritten by the most recent show call; the timeout handler reads it for the toast, so the
     * toast uses whichever context last showed a dialog.
     */
    private static Context appContext;
    /**
     * Every write happens under the DialogUtil.class lock; volatile lets the handler's unlocked
     * null check see the latest value.
     */
    protected volatile static Dialog progressDialog;
    /**
     * A single global listener: assigning it replaces the previous one, and it stays set until
     * reassigned, so it also fires on later timeouts.
     */
    public static DialogTimeOutCallback dialogTimeout;

    /**
     * Created with the no-argument Handler constructor during class initialization, so it runs on
     * the looper of the thread that first loads DialogUtil.
     */
    public static Handler handler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            super.handleMessage(msg);

            // The null check makes a late timeout do nothing once the dialog has already been
            // hidden.
            if (progressDialog != null)
            {
                hideProgressDialog();
                if (dialogTimeout != null)
                    dialogTimeout.dialogTimeout();
                ToastUtil.showTips(appContext, appContext.getString(R.string.connect_timeout), 2000);
            }
        }
    };

    static Runnable timeoutRunnable = new Runnable()
    {
        public void run()
        {
            // The message number is never read by handleMessage; only its arrival matters, and
            // routing through the handler runs the dismissal on the handler's thread.
            handler.sendEmptyMessage(2);

        }
    };

    public interface DialogTimeOutCallback
    {
        public void dialogTimeout();
    }

    public static void showErrorToast(Context context, String text)
    {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * With nothing shown, this only logs.
     */
    public static void hideProgressDialog()
    {
        synchronized (DialogUtil.class)
        {
            try
            {
                LogUtil.d("===========hideProgressDialog=============");
                if (progressDialog != null)
                {
                    // The field is nulled before dismissing; removeCallbacks cancels only a
                    // runnable that has not yet run, so a timeout message already queued is
                    // neutralised by the null check in handleMessage.
                    Dialog dialog = progressDialog;
                    progressDialog = null;
                    handler.removeCallbacks(timeoutRunnable);
                    dialog.dismiss();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * TIMEOUT of 0 arms no timer; any other value is the postDelayed delay in milliseconds. Any
     * exception while building or showing the dialog is swallowed without logging.
     */
    public static void showProgressDialog(Context context, String text, int TIMEOUT)
    {
        appContext = context;
        synchronized (DialogUtil.class)
        {
            try
            {
                // Hiding must come before arming the new timer, because hideProgressDialog removes
                // pending timeoutRunnable posts; in the reverse order the fresh timeout would be
                // cancelled at once.
                if (progressDialog != null)
                {
                    hideProgressDialog();
                }
                if (TIMEOUT != 0)
                    handler.postDelayed(timeoutRunnable, TIMEOUT);

                View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading_gif, null);

                GifView gifView = (GifView) view.findViewById(R.id.dlg_gifview);
                TextView content = (TextView) view.findViewById(R.id.dialog_pgs_content);
                gifView.setGifImage(R.drawable.loading_gif);
                gifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
                // A null text keeps the layout's default label.
                if (text != null)
                    content.setText(text);

                progressDialog = new Dialog(context, R.style.cameraDialog);
                progressDialog.setContentView(view);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            } catch (Exception excption)
            {
            }

        }
    }

    /**
     * Default delay is 10 * 1000 = 10000 ms, so unless hidden sooner the dialog closes with the
     * timeout toast after ten seconds.
     */
    public static void showProgressDialog(Context context, String text)
    {
        showProgressDialog(context, text, 10 * 1000);
    }

    public static void showSureAndCancelDialog(final Context context, DialogCallback alertOverlayCallback, String hint)
    {
        showSureAndCancelDialog(context, alertOverlayCallback, hint, null, null);
    }

    /**
     * Any null hint, cancel or sure text keeps the layout's own wording.
     */
    public static void showSureAndCancelDialog(final Context context, DialogCallback alertOverlayCallback, String hint, String canceltext, String suretext)
    {
        appContext = context;
        View dialog_layout = LayoutInflater.from(context).inflate(R.layout.dialog_sure_and_cancel, null);
        LinearLayout sureLL = (LinearLayout) dialog_layout.findViewById(R.id.doc_sure_linear);
        LinearLayout cancelLL = (LinearLayout) dialog_layout.findViewById(R.id.doc_cancel_linear);
        TextView hintTV = (TextView) dialog_layout.findViewById(R.id.doc_hint_tv);
        TextView dialogCancel = (TextView) dialog_layout.findViewById(R.id.dialogCancel);
        TextView dialogSure = (TextView) dialog_layout.findViewById(R.id.dialogSure);


        final Dialog dialog = new Dialog(context, R.style.progressDialog);
        dialog.setContentView(dialog_layout);

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Unary minus binds before division, so the window moves up by an eighth of the screen
        // height in pixels: on a 1920-pixel display, -1920 / 8 = -240.
        layoutParams.y = -getScreenHeight(context) / 8;
        dialog.getWindow().setAttributes(layoutParams);

        // Color 0 is fully transparent, so only the layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        sureLL.setOnClickListener(new SureClickListener(alertOverlayCallback, dialog));
        cancelLL.setOnClickListener(new CancelClickListener(alertOverlayCallback, dialog));

        if (hint != null)
            hintTV.setText(hint);

        if (canceltext != null)
            dialogCancel.setText(canceltext);

        if (suretext != null)
            dialogSure.setText(suretext);

        dialog.show();
    }

    /**
     * Uses the same slot as the loading dialog, so a later showProgressDialog or
     * hideProgressDialog dismisses it; no timeout is armed here.
     */
    public static void showFinishDialog(Context context, String text)
    {
        appContext = context;
        synchronized (DialogUtil.class)
        {
            try
            {
                if (progressDialog != null)
                {
                    hideProgressDialog();
                }

                View view = LayoutInflater.from(context).inflate(R.layout.dialog_finish, null);

                TextView content = (TextView) view.findViewById(R.id.hintFinish);
                if (text != null)
                    content.setText(text);

                progressDialog = new Dialog(context, R.style.cameraDialog);
                progressDialog.setContentView(view);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            } catch (Exception excption)
            {
            }

        }
    }

    /**
     * Reuses the finish layout; the failure icon replaces the default only when text is non-null,
     * and unlike showFinishDialog any exception is printed.
     */
    public static void showFailDialog(Context context, String text)
    {
        appContext = context;
        synchronized (DialogUtil.class)
        {
            try
            {
                if (progressDialog != null)
                {
                    hideProgressDialog();
                }

                View view = LayoutInflater.from(context).inflate(R.layout.dialog_finish, null);

                TextView content = (TextView) view.findViewById(R.id.hintFinish);
                ImageView iconFinish = (ImageView) view.findViewById(R.id.iconFinish);
                if (text != null)
                {
                    content.setText(text);
                    iconFinish.setBackgroundResource(R.drawable.open_failed_p);
                }

                progressDialog = new Dialog(context, R.style.cameraDialog);
                progressDialog.setContentView(view);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static Dialog showEdtInputDialog(Context context, DialogCallback alertOverlayCallback)
    {
        return showEdtInputDialog(context, alertOverlayCallback, null, null);
    }

    /**
     * Only whether hint is null matters; its text is never displayed. The dialog is returned
     * rather than stored in progressDialog, so hideProgressDialog leaves it alone.
     */
    public static Dialog showEdtInputDialog(Context context, DialogCallback alertOverlayCallback, String title, String hint)
    {
        appContext = context;
        synchronized (DialogUtil.class)
        {
            View dialog_layout = LayoutInflater.from(context).inflate(R.layout.dialog_input_confirm, null);
            LinearLayout sureLL = (LinearLayout) dialog_layout.findViewById(R.id.doc_sure_linear);
            LinearLayout cancelLL = (LinearLayout) dialog_layout.findViewById(R.id.doc_cancel_linear);
            TextView titleTV = (TextView) dialog_layout.findViewById(R.id.tvEditTitle);
            EditText pwdET = (EditText) dialog_layout.findViewById(R.id.dialogPwdInput);
            pwdET.requestFocus();

            Dialog dialog = new Dialog(context, R.style.cameraDialog);
            dialog.setContentView(dialog_layout);

            if (title != null)
                titleTV.setText(title);
            if (hint != null)
            {
                // plain text input instead of the password field
                pwdET.setHint("");
                pwdET.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.y = -getScreenHeight(context) / 8;
            dialog.getWindow().setAttributes(layoutParams);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            sureLL.setOnClickListener(new SureClickListener(alertOverlayCallback, dialog));
            cancelLL.setOnClickListener(new CancelClickListener(alertOverlayCallback, dialog));

            dialog.show();

            return dialog;
        }
    }

    /**
     * Keeps the layout's own hint and button labels.
     */
    public static void showDialogOperateConfirm(Context context, DialogCallback alertOverlayCallback)
    {
        appContext = context;
        View dialog_layout = LayoutInflater.from(context).inflate(R.layout.dialog_operate_confirm, null);
        LinearLayout sureLL = (LinearLayout) dialog_layout.findViewById(R.id.doc_sure_linear);
        LinearLayout cancelLL = (LinearLayout) dialog_layout.findViewById(R.id.doc_cancel_linear);
        Dialog dialog = new Dialog(context, R.style.cameraDialog);
        dialog.setContentView(dialog_layout);

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.y = -getScreenHeight(context) / 8;
        dialog.getWindow().setAttributes(layoutParams);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        sureLL.setOnClickListener(new SureClickListener(alertOverlayCallback, dialog));
        cancelLL.setOnClickListener(new CancelClickListener(alertOverlayCallback, dialog));

        dialog.show();
    }

    /**
     * Same as the two-argument form, except that each non-null hint or label replaces the layout
     * text.
     */
    public static void showDialogOperateConfirm(Context context, DialogCallback alertOverlayCallback, String hint, String canceltext, String suretext)
    {
        appContext = context;
        View dialog_layout = LayoutInflater.from(context).inflate(R.layout.dialog_operate_confirm, null);
        LinearLayout sureLL = (LinearLayout) dialog_layout.findViewById(R.id.doc_sure_linear);
        LinearLayout cancelLL = (LinearLayout) dialog_layout.findViewById(R.id.doc_cancel_linear);

        TextView dialogSure = (TextView) dialog_layout.findViewById(R.id.dialogSure);
        TextView dialogCancel = (TextView) dialog_layout.findViewById(R.id.dialogCancel);
        TextView hintTV = (TextView) dialog_layout.findViewById(R.id.doc_hint_tv);
        if (canceltext != null)
            dialogCancel.setText(canceltext);
        if (suretext != null)
            dialogSure.setText(suretext);
        if (hint != null)
            hintTV.setText(hint);
        Dialog dialog = new Dialog(context, R.style.cameraDialog);
        dialog.setContentView(dialog_layout);

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.y = -getScreenHeight(context) / 8;
        dialog.getWindow().setAttributes(layoutParams);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        sureLL.setOnClickListener(new SureClickListener(alertOverlayCallback, dialog));
        cancelLL.setOnClickListener(new CancelClickListener(alertOverlayCallback, dialog));

        dialog.show();
    }

    /**
     * One-button layout: only a sure listener is attached, and hint and suretext are applied with
     * no null check.
     */
    public static void showDialogOperateConfirm(Context context, DialogCallback alertOverlayCallback, String hint, String suretext)
    {
        appContext = context;
        View dialog_layout = LayoutInflater.from(context).inflate(R.layout.dialog_onebutton_confirm, null);
        LinearLayout sureLL = (LinearLayout) dialog_layout.findViewById(R.id.doc_sure_linear);

        TextView hintTv = (TextView) dialog_layout.findViewById(R.id.doc_hint_tv);
        TextView dialogSure = (TextView) dialog_layout.findViewById(R.id.dialogSure);

        hintTv.setText(hint);
        dialogSure.setText(suretext);

        Dialog dialog = new Dialog(context, R.style.cameraDialog);

        dialog.setContentView(dialog_layout);

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

        sureLL.setOnClickListener(new SureClickListener(alertOverlayCallback, dialog));

        dialog.show();
    }

    /**
     * The IP row is made visible only when isShowIp is true; otherwise it keeps the layout's
     * visibility. The returned dialog is not stored in progressDialog.
     */
    public static Dialog showNasInfoDialog(Context context, DialogCallback alertOverlayCallback, boolean isShowIp)
    {
        appContext = context;
        synchronized (DialogUtil.class)
        {
            View dialog_layout = LayoutInflater.from(context).inflate(R.layout.dialog_nas_info_confirm, null);

            LinearLayout sureLL = (LinearLayout) dialog_layout.findViewById(R.id.doc_sure_linear);
            LinearLayout cancelLL = (LinearLayout) dialog_layout.findViewById(R.id.doc_cancel_linear);
            LinearLayout nasIPLayout = (LinearLayout) dialog_layout.findViewById(R.id.dialogNasIPLayout);
            if (isShowIp)
                nasIPLayout.setVisibility(View.VISIBLE);

            Dialog dialog = new Dialog(context, R.style.cameraDialog);

            dialog.setContentView(dialog_layout);

            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.y = -getScreenHeight(context) / 8;
            dialog.getWindow().setAttributes(layoutParams);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            sureLL.setOnClickListener(new SureClickListener(alertOverlayCallback, dialog));
            cancelLL.setOnClickListener(new CancelClickListener(alertOverlayCallback, dialog));

            dialog.show();

            return dialog;
        }
    }

    /**
     * Height in pixels of the default display, used above to offset dialogs upward.
     */
    public static int getScreenHeight(Context context)
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }
}
