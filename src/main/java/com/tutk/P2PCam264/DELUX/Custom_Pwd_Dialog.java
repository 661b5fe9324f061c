/*
 * Prompt dialog showing a message above a text field with OK and Cancel. OK passes the field's
 * current text, possibly empty, to the static listener set through SetDialogListener, then
 * dismisses; Cancel only dismisses and reports nothing.
 */
package com.tutk.P2PCam264.DELUX;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mirovel.p2pcam.prolinkmcam.R;

public class Custom_Pwd_Dialog extends AlertDialog {

    private Context context;

    public Custom_Pwd_Dialog(Context context, String info) {
        super(context);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pwd_dialog, null);
        setView(view);

        TextView textView = (TextView) view.findViewById(R.id.tvText);
        // Final so the OK handler can read the field's text at tap time rather than when the
        // dialog is built.
        final EditText etPwd = (EditText) view.findViewById(R.id.etPwd);
        Button btnOK = (Button) view.findViewById(R.id.btnOK);
        Button btnCancle = (Button) view.findViewById(R.id.btnCancel);

        textView.setText(info);

        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.ok(etPwd.getText().toString());
                }
                dismiss();
            }
        });

        btnCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * One listener for all instances; the last call to SetDialogListener wins, and without one OK
     * just closes the dialog.
     */
    private static PwdDialogListener listener;

    public interface PwdDialogListener {
        void ok(String pwdString);
    }

    public static void SetDialogListener(PwdDialogListener dialogListener) {
        listener = dialogListener;
    }

}
