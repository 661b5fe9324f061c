/*
 * Full-screen dialog that applies the custom full-screen theme, loads add_device_dialog and
 * stretches its window to fill the parent in both directions.
 */
package com.tutk.P2PCam264.DELUX;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;

import com.mirovel.p2pcam.prolinkmcam.R;

public class Add_Device_Dialog extends Dialog {

    public Add_Device_Dialog(Context context) {
        super(context, R.style.ThemeDialogCustomFullScreen);
        setContentView(R.layout.add_device_dialog);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

}
