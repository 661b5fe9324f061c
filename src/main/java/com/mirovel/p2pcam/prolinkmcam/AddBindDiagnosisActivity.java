/*
 * Presents a menu for diagnosing bind problems: tapping a problem row opens the matching diagnosis
 * screen on top, and the title-bar back row finishes this one. The activity implements
 * DialogCallback, but both of those callbacks do nothing.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import talvevik.DialogCallback;

/**
 * 添加设备 绑定问题诊断
 */

public class AddBindDiagnosisActivity extends Activity implements View.OnClickListener, DialogCallback{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_diagnosis);
        ((LinearLayout)findViewById(R.id.llTopBack)).setOnClickListener(this);
        ((TextView)findViewById(R.id.tvTopTitle)).setText(getString(R.string.bind_problem_diagnosis));
        RelativeLayout errorWifi = (RelativeLayout) findViewById(R.id.diagnosis_error_wifi);
        RelativeLayout timeout = (RelativeLayout) findViewById(R.id.diagnosis_timeout);
        RelativeLayout notAbove = (RelativeLayout) findViewById(R.id.diagnosis_not_above);
        // All rows share this activity as their listener, so onClick tells them apart by view id.
        errorWifi.setOnClickListener(this);
        timeout.setOnClickListener(this);
        notAbove.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.llTopBack:
                finish();
                break;
            case R.id.diagnosis_error_wifi:
                // Diagnosis screens are pushed without finishing this one, so backing out of a
                // diagnosis returns to this menu.
                startActivity(new Intent(this,AddDiagnosisWifiFirstActivity.class));
                break;
            case R.id.diagnosis_timeout:
                startActivity(new Intent(this,AddDiagnosisWifiOutTimeActivity.class));
                break;
            case R.id.diagnosis_not_above:
                startActivity(new Intent(this,AddDiagnosisWifiFourActivity.class));
                break;

        }
    }

    /**
     * Dialog confirm and cancel are accepted and ignored, since this activity opens no dialog of
     * its own.
     */
    @Override
    public void onSureClick() {

    }

    @Override
    public void onCancelClick() {

    }


}
