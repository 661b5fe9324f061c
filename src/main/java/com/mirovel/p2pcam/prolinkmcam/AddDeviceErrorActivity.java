/*
 * Shows why adding a camera failed and where to go next. The message comes from the ERRORS extra.
 * The confirm button picks the next screen from the INTENT_ERROR_PWD flag: password re-entry with
 * the forwarded Wi-Fi details, or the reset guide. The hardware back key asks for confirmation and
 * then closes all registered activities, while the on-screen back button just finishes. The
 * activity registers with ActivityTaskManager in onCreate and removes itself in onStop.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import talvevik.DialogCallback;
import talvevik.DialogUtil;

import com.mirovel.util.ActivityTaskManager;

public class AddDeviceErrorActivity extends Activity implements View.OnClickListener, DialogCallback {
    private Context activityContext;
    /**
     * Extra key whose string, when present, replaces the error message text.
     */
    public static final String ERRORS = "ERRORS";
    private String uid;
    private boolean isSmartLink;
    private String wifiSsid;
    private String wifiPassword;
    private int wifiPasswordType;
    private boolean isPasswordError;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_device_error_activity);
        activityContext = this;
        TextView errorSure = (TextView) findViewById(R.id.errorSure);

        TextView errorMsg = (TextView) findViewById(R.id.errorMsg);
        TextView retry = (TextView) findViewById(R.id.addDeviceRetry);

        LinearLayout backLayout = (LinearLayout) findViewById(R.id.searchLocalBackLayout);
        // 获取跳转数据
        Intent intent = getIntent();
        String errors = intent.getStringExtra(ERRORS);
        uid = intent.getStringExtra("intent_uid");
        isSmartLink = intent.getBooleanExtra("intent_is_smartlink", false);
        isPasswordError = intent.getBooleanExtra("INTENT_ERROR_PWD", false);
        // The Wi-Fi details are read only on the smart-link path. Otherwise they stay null and 0
        // and are forwarded that way by the buttons below.
        if(isSmartLink) {
            wifiSsid = intent.getStringExtra("intent_wifi_ssid");
            wifiPassword = intent.getStringExtra("intent_wifi_pwd");
            wifiPasswordType = intent.getIntExtra("intent_wifi_pwd_type", 0);
        }
        if (errors != null) {
            errorMsg.setText(errors);
            // Hidden in both branches. Its listener would reopen password entry with the
            // smart-link extras, using request code 200.
            retry.setVisibility(View.INVISIBLE);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // retry to add camera
                    Intent intent = new Intent();
                    intent.setClass(activityContext, AddDeviceInputPwdActivity.class);
                    intent.putExtra("intent_uid", uid);
                    intent.putExtra("intent_is_smartlink", true);
                    intent.putExtra("intent_wifi_ssid", wifiSsid);
                    intent.putExtra("intent_wifi_pwd", wifiPassword);
                    intent.putExtra("intent_wifi_pwd_type", wifiPasswordType);
                    startActivityForResult(intent, 200);
                }
            });
        } else {
            // Reads the same intent_uid extra already read above, so uid does not change.
            uid = intent.getStringExtra("intent_uid");
            retry.setVisibility(View.INVISIBLE);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        errorSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // True reopens password entry for the same UID with the smart-link Wi-Fi extras.
                // False sends the user to AddCameraOnClickResetActivity instead.
                if (isPasswordError) {
                    Intent intent = new Intent();
                    intent.setClass(activityContext, AddDeviceInputPwdActivity.class);
                    intent.putExtra("intent_uid", uid);
                    intent.putExtra("intent_is_smartlink", true);
                    intent.putExtra("intent_wifi_ssid", wifiSsid);
                    intent.putExtra("intent_wifi_pwd", wifiPassword);
                    intent.putExtra("intent_wifi_pwd_type", wifiPasswordType);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(activityContext, AddCameraOnClickResetActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Unlike the hardware back key, this button finishes without asking and without involving
        // ActivityTaskManager.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddDeviceErrorActivity.this.finish();
            }
        });

        ActivityTaskManager.getInstance().putActivity(AddDeviceErrorActivity.class.getName(),this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking for repeat count 0 shows the dialog only on the first key-down. Returning true
        // stops back from finishing the activity directly.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            DialogUtil.showSureAndCancelDialog(activityContext, this, getString(R.string.confirm_exit_camera_config));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSureClick() {
        // Confirmation from the back-key dialog hands off to closeAllActivity. onCancelClick
        // leaves the screen as it is.
        ActivityTaskManager.getInstance().closeAllActivity();
    }

    @Override
    public void onCancelClick() {

    }
}
