/*
 * Lets the user pick how to add a device: the smart-link button opens AddDeviceQcodeActivity, and
 * the scan button opens AddDeviceStartActivity set to enter scanning. The activity registers
 * itself in ActivityTaskManager so that closeAllActivity can close it with the rest of the add
 * flow, and its title-bar back button finishes it.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mirovel.util.ActivityTaskManager;
import com.mirovel.view.MyAppTitle;

/**
 * 添加设备 选择步骤界面，是否需要二维码扫描
 */

public class AddChooseStepActivity extends Activity implements View.OnClickListener{
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_choosestep_activity);
        // initTitle runs before context is assigned, which works because initTitle uses only this
        // activity's own methods.
        initTitle();
        context = this;
        Button smartLink = (Button) findViewById(R.id.btnSmartLink);
        Button scanQcode = (Button) findViewById(R.id.btnScanQcode);
        smartLink.setOnClickListener(this);
        scanQcode.setOnClickListener(this);
        ActivityTaskManager.getInstance().putActivity(AddChooseStepActivity.class.getName(), this);
    }
    private void initTitle(){
        MyAppTitle myAppTitle 			= (MyAppTitle) findViewById(R.id.myNewAppTitle);
        myAppTitle.initViewsVisible(true, true, false, false);
        myAppTitle.setAppTitle(getString(R.string.add_sel_net_mode_title));
        myAppTitle.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {
            @Override
            public void onLeftButtonClick(View v) {
                AddChooseStepActivity.this.finish();
            }
        });
        myAppTitle.setOnRightButtonClickListener(new MyAppTitle.OnRightButtonClickListener() {

            @Override
            public void OnRightButtonClick(View v) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both buttons push the next screen without finishing this one, so pressing back returns
        // here to choose again.
        switch (v.getId()){
            case R.id.btnSmartLink:
                Intent smartIntent = new Intent();
                smartIntent.setClass(context, AddDeviceQcodeActivity.class);
                startActivity(smartIntent);
                break;
            case R.id.btnScanQcode:
                Intent qcode = new Intent(context, AddDeviceStartActivity.class);
                // Unlike the smart-link path, this intent carries extras: intent_uid and
                // INTENT_ENTER_SCAN set to true.
                qcode.putExtra("intent_uid","");
                qcode.putExtra("INTENT_ENTER_SCAN",true);
                startActivity(qcode);
                break;
        }
    }
}
