/*
 * Single-button message dialog with caller-supplied message and button text; a tap reports an int
 * to a static listener, then dismisses. Both constructors build the same view and differ only in
 * the value reported: -1 from the three-argument form, the caller's result from the four-argument
 * one, so a shared listener can tell which dialog closed.
 */
package com.tutk.P2PCam264.DELUX;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mirovel.p2pcam.prolinkmcam.R;

public class Custom_Ok_Dialog extends AlertDialog {

    private Context context;

    public Custom_Ok_Dialog(Context context, String info, String btn) {
        super(context);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.ok_dialog, null);
        setView(view);

        TextView textView = (TextView) view.findViewById(R.id.tvText);
        Button btnOK = (Button) view.findViewById(R.id.btnSingle);

        textView.setText(info);
        btnOK.setText(btn);

        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener is called before dismiss(), while the dialog is still showing.
                    listener.click(-1);
                }
                dismiss();
            }
        });
    }

    /**
     * result is final so the click handler can capture it; it is handed back unchanged.
     */
    public Custom_Ok_Dialog(Context context, String info, String btn, final int result) {
        super(context);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.ok_dialog, null);
        setView(view);

        TextView textView = (TextView) view.findViewById(R.id.tvText);
        Button btnOK = (Button) view.findViewById(R.id.btnSingle);

        textView.setText(info);
        btnOK.setText(btn);

        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.click(result);
                }
                dismiss();
            }
        });
    }

    /**
     * Shared across all instances; registDialogListener replaces any earlier listener, and with
     * none registered the button only dismisses.
     */
    private static DialogListener listener;

    public interface DialogListener {
        void click(int result);
    }

    public static void registDialogListener(DialogListener dialog_listener) {
        listener = dialog_listener;
    }
}
