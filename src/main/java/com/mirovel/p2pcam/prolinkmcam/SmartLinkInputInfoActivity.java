/*
 * Collects the Wi-Fi name and password a camera should join, and fills the name in from the
 * phone's current connection. Each time the screen becomes visible, onStart reads the connection
 * and the scan results, shows the SSID read-only and clears the password. The confirm button saves
 * the pair and a password-type code to the "Push Setting" preferences. It then opens either a
 * QR-code screen or a device-search screen, forwarding the uid received from the previous screen.
 * The back key and the back layout both ask first, and on confirmation close every activity
 * registered with ActivityTaskManager.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import talvevik.DialogCallback;
import talvevik.DialogUtil;

import com.mirovel.util.ActivityTaskManager;
import com.pelmelia.utils.LogUtil;

import java.util.List;

public class SmartLinkInputInfoActivity extends Activity implements View.OnClickListener, DialogCallback {

    /**
     * Holds the SSID with its surrounding quotes removed; if Wi-Fi is off it keeps its previous
     * value, which is null on the first start.
     */
    private String ssid;
    private String authMode;
    /**
     * Set by loadWifiInfo from the capabilities of a scan result with the same SSID, from 0 for
     * open through 14 for mixed WPA/WPA2 with both TKIP and CCMP.
     */
    private byte authModeType;

    private Context context;
    private EditText ssidInput;
    private EditText passwordInput;
    private CheckBox passwordEyeCheckBox;

    //是否扫码添加摄像机，
    private boolean addWithScan;
    //上个页面传过来的uid
    private String deviceUid;
    //wifimanager
    private WifiManager wifiManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smartlink_inputinfo_activity);
        context = SmartLinkInputInfoActivity.this;
        Intent intent = getIntent();
        // Defaults to false, so without the extra the flow continues to the device-search screen.
        addWithScan = intent.getBooleanExtra("addDeviceWithScan", false);
        //获取上个页面传过来的uid
        deviceUid = intent.getStringExtra("intent_uid");

        ssidInput = (EditText) findViewById(R.id.smartLinkSSID);
        passwordInput = (EditText) findViewById(R.id.smartLinkPwd);
        Button SureBtn = (Button) findViewById(R.id.smartLinkSure);
        passwordEyeCheckBox = (CheckBox) findViewById(R.id.cbPasswordEye);
        LinearLayout stepBackLayout = (LinearLayout) findViewById(R.id.stepBackLayout);

        SureBtn.setOnClickListener(this);
        stepBackLayout.setOnClickListener(this);
        passwordEyeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Changing the input type can move the caret, so the caret is put back at the
                    // end afterwards.
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordEyeCheckBox.setButtonDrawable(R.drawable.ic_eye_on);
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordEyeCheckBox.setButtonDrawable(R.drawable.ic_eye_close);
                }
                moveCursorToEnd();
            }
        });

        // Registering here lets closeAllActivity in onSureClick finish this screen along with the
        // rest of the flow.
        ActivityTaskManager.getInstance().putActivity(SmartLinkInputInfoActivity.class.getName(), this);
    }

    //将光标放在输入框最后面
    private void moveCursorToEnd() {
        Editable edit = passwordInput.getText();
        // A collapsed selection at the text length puts the caret after the last character: for
        // "abc" the selection is 3..3.
        Selection.setSelection(edit, edit.length());
    }

    @Override
    protected void onStart() {
        // onStart runs on every return to this screen, so the SSID is read again and any typed
        // password is wiped each time.
        super.onStart();
        //加载wifi信息
        loadWifiInfo();
        ssidInput.setText(ssid);           //显示Wi-Fi名称
        //把键盘关掉
        ssidInput.setKeyListener(null);
        passwordInput.setText("");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.stepBackLayout:
                //询问是否退出配置摄像机
                DialogUtil.showSureAndCancelDialog(context, SmartLinkInputInfoActivity.this, getString(R.string.confirm_exit_camera_config));
                break;
            case R.id.smartLinkSure:
                final String password = passwordInput.getText().toString();
                final String ssidText = ssidInput.getText().toString();
                // An empty password needs an explicit confirmation; cancelling leaves the user on
                // this screen to type one.
                if (password.equals("")) {
                    //提示用户无密码，让用户点确认
                    DialogUtil.showSureAndCancelDialog(context, new DialogCallback() {
                        @Override
                        public void onSureClick() {
                            saveAndGoNext(ssidText, password);
                        }

                        @Override
                        public void onCancelClick() {
                            //不作操作，关闭即可
                        }
                    }, getString(R.string.tips_wifi_no_password_prompt));
                } else {
                    saveAndGoNext(ssidText, password);
                }
                break;
        }
    }

    private void saveAndGoNext(String ssidText, String password)
    {
        // 2 marks an empty password and 3 any non-empty one; it is stored as the string "2" or "3"
        // and passed on as an int.
        int pwdType = 3;
        if ("".equals(password)) //表示无密码
        {
            pwdType = 2;
        } else //表示有密码
        {
            pwdType = 3;
        }

        LogUtil.d("是否有密码:" + pwdType);

        // Mode 0 is MODE_PRIVATE; each of the three edits is committed synchronously on its own.
        SharedPreferences settings = context.getSharedPreferences("Push Setting", Context.MODE_PRIVATE);
        settings.edit().putString("pref_ssid_pwd", password).commit();
        settings.edit().putString("pref_ssid", ssidText).commit();
        settings.edit().putString("pref_ssid_encypt", String.valueOf(pwdType)).commit();

        Intent intent;
        //判断是否用扫描二维码添加摄像机
        if (addWithScan) {
            // The QR path also receives the SSID, password and pwdType joined by newlines in the
            // "qcodeContent" extra.
            intent = new Intent(context, AddGennerateQcodeActivity.class);

            //拼成字符串ssid\npassword\npwdType
            String qcodeContent = ssidText + "\n" + password + "\n" + pwdType;
            intent.putExtra("qcodeContent", qcodeContent);
        } else {
            //启动搜索去配置用户名密码界面
            intent = new Intent(context, AddDeviceSearchActivity.class);
        }

        //把uid传过去
        intent.putExtra("intent_uid", deviceUid);
        //传递ssid
        intent.putExtra("intent_wifi_ssid", ssidText);
        //传递pwd
        intent.putExtra("intent_wifi_pwd", password);
        //传递pwdType
        intent.putExtra("intent_wifi_pwd_type", pwdType);

        // This activity is not finished, so it stays on the back stack beneath the next screen.
        startActivity(intent);
    }

    /**
     * 加载Wi-Fi信息
     */
    private void loadWifiInfo() {
        // 获取WifiManager
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi off nothing is read, and authMode and authModeType keep their earlier values.
        if (!wifiManager.isWifiEnabled()) {
            return;
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddr = wifiInfo.getIpAddress();
        String broadcast = ((ipAddr & 0xff) + "." + ((ipAddr >> 8) & 0xff) + "." + ((ipAddr >> 16) & 0xff) + ".255");
        ssid = wifiInfo.getSSID();
        // getSSID may return the name wrapped in double quotes, for example "\"HomeNet\"", which
        // becomes HomeNet below.
        int length = ssid.length();

        // An empty SSID returns early, before the scan results are searched.
        if (length < 1) {
            return;
        }
        if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, length - 1);
        }

        List<ScanResult> results = wifiManager.getScanResults();
        int resultCount = results.size();

        // Takes the first scan result with this SSID that has some security; open entries continue
        // the loop, so a secured access point with the same name later in the list wins, and
        // "OPEN" remains only when every match is open.
        for (int i = 0; i < resultCount; i++) {
            ScanResult res = results.get(i);
            if (res.SSID.equals(ssid)) {
                LogUtil.d("当前手机的wifi模式:" + res.capabilities);
                boolean is_wpa_psk_tkip = res.capabilities.contains("WPA-PSK");
                boolean is_wpa2_psk_aes_tkip = res.capabilities.contains("WPA2-PSK");
                boolean is_wpa_eap_tkip = res.capabilities.contains("WPA-EAP");
                boolean is_wpa2_eap_tkip = res.capabilities.contains("WPA2-EAP");
                boolean is_tkip = res.capabilities.contains("TKIP");
                boolean is_aes = res.capabilities.contains("CCMP");

                // WEP is tested first, and then the combinations run from most to least specific.
                // For example, "[WPA2-PSK-CCMP][ESS]" sets only the WPA2-PSK and CCMP flags and
                // falls through to type 9, while "[WPA-PSK-CCMP+TKIP][WPA2-PSK-CCMP+TKIP]" sets
                // all four and gives 14. "WPA-PSK" is not a substring of "WPA2-PSK", so the two
                // flags are independent.
                if (res.capabilities.contains("WEP")) {
                    authMode = "OPEN-WEP";
                    authModeType = 1;
                } else if (is_wpa_psk_tkip && is_wpa2_psk_aes_tkip && is_aes && is_tkip) {
                    authMode = "WPA-PSK WPA2-PSK TKIP AES";
                    authModeType = 14;
                } else if (is_wpa_psk_tkip && is_wpa2_psk_aes_tkip && is_tkip) {
                    authMode = "WPA-PSK WPA2-PSK TKIP";
                    authModeType = 13;
                } else if (is_wpa_psk_tkip && is_wpa2_psk_aes_tkip && is_aes) {
                    authMode = "WPA-PSK WPA2-PSK AES";
                    authModeType = 12;
                } else if (is_wpa2_psk_aes_tkip && is_aes && is_tkip) {
                    authMode = "WPA2-PSK TKIP";
                    authModeType = 11;
                } else if (is_wpa2_psk_aes_tkip && is_tkip) {
                    authMode = "WPA2-PSK TKIP";
                    authModeType = 10;
                } else if (is_wpa2_psk_aes_tkip && is_aes) {
                    authMode = "WPA2-PSK AES";
                    authModeType = 9;
                } else if (is_wpa_psk_tkip && is_aes && is_tkip) {
                    authMode = "WPA-PSK TKIP";
                    authModeType = 8;
                } else if (is_wpa_psk_tkip && is_tkip) {
                    authMode = "WPA-PSK TKIP";
                    authModeType = 7;
                } else if (is_wpa_psk_tkip && is_aes) {
                    authMode = "WPA-PSK AES";
                    authModeType = 6;
                } else if (is_wpa_eap_tkip && is_wpa2_eap_tkip) {
                    authMode = "WPA-EAP WPA2-EAP";
                    authModeType = 5;
                } else if (is_wpa2_eap_tkip) {
                    authMode = "WPA2-EAP";
                    authModeType = 4;
                } else if (is_wpa_eap_tkip) {
                    authMode = "WPA-EAP";
                    authModeType = 3;
                } else {
                    authMode = "OPEN";
                    authModeType = 0;
                    //无加密时继续检查同名的其他热点
                    continue;
                }
                // Stops at the first secured match; only the open branch skips this break.
                break;
            }
        }

        LogUtil.d("当前wifi的连接模式Auth Mode  = " + authMode);
    }

    @Override
    public void onSureClick() {
        // Only the exit dialogs use this activity as their callback, because the empty-password
        // dialog has its own, so confirming here ends the whole configuration flow.
        ActivityTaskManager.getInstance().closeAllActivity();
    }

    @Override
    public void onCancelClick() {
        //不作操作
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking for a repeat count of 0 means holding the key shows a single dialog; returning
        // true keeps the default back action from finishing the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            //弹出对话框，是否确实退出配置摄像机操作。
            DialogUtil.showSureAndCancelDialog(context, SmartLinkInputInfoActivity.this, getString(R.string.confirm_exit_camera_config));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
