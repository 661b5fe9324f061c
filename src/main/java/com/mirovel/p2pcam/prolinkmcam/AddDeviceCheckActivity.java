/*
 * Takes the device and Wi-Fi details passed in the intent, builds an EasyWiFiSetting from them and
 * starts Wi-Fi configuration straight away in onCreate. While the screen is resumed, it registers
 * itself as the Custom_Ok_Dialog listener. onPause unregisters the IOTC listener and stops the
 * setting's handler. The dialog's choice becomes this activity's result code, and then the
 * activity finishes.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.tutk.P2PCam264.DELUX.Custom_Ok_Dialog;

import general.EasyWiFiSetting;

public class AddDeviceCheckActivity extends Activity implements Custom_Ok_Dialog.DialogListener {
    private String deviceUid;
    private String devicePassword;
    private String deviceName;
    private String wifiSsid;
    private String wifiPassword;
    private String apName;
    private String apPassword;
    private EasyWiFiSetting wifiSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar bar = getActionBar();
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setCustomView(R.layout.titlebar);
        ((TextView) findViewById(R.id.bar_text)).setText(getText(R.string.dialog_AddCamera));

        setContentView(R.layout.add_device_check_wifi_setting);

        // 获取所有跳转数据
        Intent intent = getIntent();
        deviceName = intent.getStringExtra("name");
        deviceUid = intent.getStringExtra("uid");
        devicePassword = intent.getStringExtra("pwd");
        wifiSsid = intent.getStringExtra("ssid");
        wifiPassword = intent.getStringExtra("wifi_pwd");
        apName = intent.getStringExtra("ap");
        apPassword = intent.getStringExtra("ap_pwd");

        // 构造对象,进行wifi配置
        wifiSetting = new EasyWiFiSetting(this, this, deviceName, deviceUid,
                devicePassword, apName, apPassword,
                wifiSsid, wifiPassword);
        // Configuration starts only here; onPause stops it and onResume does not start it again.
        wifiSetting.startSetWiFi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on every resume so that the dialog's click reaches this instance.
        Custom_Ok_Dialog.registDialogListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        wifiSetting.unregisterIOTCListener();
        wifiSetting.stopHandler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        wifiSetting.release();
    }

    @Override
    public void click(int choice) {
        // Choice 0 finishes with result code 80 and any other choice with 0, which is what the
        // starting activity receives.
        if (choice == 0) {
            setResult(80);
        } else
            setResult(0);
        finish();
    }
}
