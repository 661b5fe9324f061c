/*
 * Shows a tips screen with a looping scan animation, and both the back row in the title bar and
 * the OK button simply close it, returning to whichever screen opened it.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 二维码说明 故障排除界面
 */

public class AddBarcodeTipActivity extends Activity implements View.OnClickListener{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_tips);
        ((LinearLayout)findViewById(R.id.llTopBack)).setOnClickListener(this);
        ((TextView)findViewById(R.id.tvTopTitle)).setText(getString(R.string.connection_set_camera));
        ImageView ivScanAnim = (ImageView) findViewById(R.id.ivScanAnim);
        // The resource is set as the background and then read back as an AnimationDrawable, so
        // img_scan_barcode_g2 must be an animation list or the cast fails; start() begins its
        // frame loop.
        ivScanAnim.setBackgroundResource(R.drawable.img_scan_barcode_g2);
        AnimationDrawable anim = (AnimationDrawable) ivScanAnim.getBackground();
        anim.start();
        ((Button)findViewById(R.id.ok)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.llTopBack:
            case R.id.ok:
                finish();
                break;
        }
    }
}
