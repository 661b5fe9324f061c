/*
 * Only shows the portrait live-view layout; no views are looked up or bound.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.os.Bundle;

public class TestLiveActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_view_portrait_hanler);


    }
}
