/*
 * Full-screen prompt that wakes the device and appears over the lock screen, showing a fixed
 * message with OK and Cancel buttons, where OK opens NewMultiViewHanlerActivity.
 */
package com.tutk.P2PCam264.DELUX;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mirovel.p2pcam.prolinkmcam.R;

public class ServiceDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Together these flags show the window over the lock screen, dismiss the keyguard, switch
        // the display on and keep it on, so the prompt appears even on a sleeping, locked device.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                );
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // Has to come before setContentView; requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ok_cancle_dialog);

        TextView textView = (TextView) findViewById(R.id.tvText);
        Button btn_ok = (Button) findViewById(R.id.btnOK);
        Button btn_cancel = (Button) findViewById(R.id.btnCancel);

        // The message is a fixed string here, not taken from the intent.
        textView.setText("XXX");
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // OK opens NewMultiViewHanlerActivity without finishing this dialog, and the cancel button
                // gets no listener.
                startActivity(new Intent(ServiceDialog.this, NewMultiViewHanlerActivity.class));
            }
        });
    }

}
