/*
 * Shows a single switch for alarm notifications and saves every change to it straight away. The
 * switch starts from the saved value, and the title's left button closes the screen.
 */
package com.tutk.P2PCam264.DELUX;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.mirovel.p2pcam.prolinkmcam.R;
import com.mirovel.view.MyAppTitle;
import com.pelmelia.utils.LogUtil;

import talvevik.ConstantUtil;

/**
 * Turns alarm notifications on or off; the choice is the boolean ConstantUtil.PREF_PUSH_BAIDU in
 * ConstantUtil.PREF_PUSH_FILENAME, off by default.
 */
public class PushSettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_setting);

        MyAppTitle myAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
        myAppTitle.initViewsVisible(true, true, false, false);
        myAppTitle.setAppTitle(getString(R.string.push_title));
        myAppTitle.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {
            @Override
            public void onLeftButtonClick(View v) {
                finish();
            }
        });

        final SharedPreferences prefs = getSharedPreferences(ConstantUtil.PREF_PUSH_FILENAME, MODE_PRIVATE);
        Switch pushSwitch = (Switch) findViewById(R.id.pushSwitch);
        // The saved value is set before the listener is attached, so showing it does not write the
        // preference back.
        pushSwitch.setChecked(prefs.getBoolean(ConstantUtil.PREF_PUSH_BAIDU, false));
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtil.d("push settings:" + isChecked);
                // apply() updates the in-memory value at once and writes it to disk in the
                // background; any reader of the same file sees the new value right away.
                prefs.edit().putBoolean(ConstantUtil.PREF_PUSH_BAIDU, isChecked).apply();
            }
        });
    }
}
