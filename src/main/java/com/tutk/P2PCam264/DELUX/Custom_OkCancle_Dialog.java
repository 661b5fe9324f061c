/*
 * Confirmation dialog showing a caller-supplied message with OK and Cancel buttons; each button
 * first dismisses the dialog and then calls ok() or cancel() on the listener registered through
 * SetDialogListener.
 */
package com.tutk.P2PCam264.DELUX;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mirovel.p2pcam.prolinkmcam.R;

public class Custom_OkCancle_Dialog extends AlertDialog {

    private Context context;

    public Custom_OkCancle_Dialog(Context context, String info) {
        super(context);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.ok_cancle_dialog, null);
        setView(view);

        TextView textView = (TextView) view.findViewById(R.id.tvText);
        Button btnOK = (Button) view.findViewById(R.id.btnOK);
        Button btnCancle = (Button) view.findViewById(R.id.btnCancel);

        textView.setText(info);

        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissal comes before the callback here, the reverse of the order used in
                // Custom_Ok_Dialog and Custom_Pwd_Dialog.
                dismiss();
                if (listener != null) {
                    listener.ok();
                }
            }
        });

        btnCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.cancel();
                }
            }
        });

    }

    /**
     * Static, so one listener serves every instance: the most recently registered one receives the
     * result from whichever dialog is open, and with none set the buttons only dismiss.
     */
    private static OkCancelDialogListener listener;

    public interface OkCancelDialogListener {
        void ok();

        void cancel();
    }

    public static void SetDialogListener(OkCancelDialogListener dialogListener) {
        listener = dialogListener;
    }

}
