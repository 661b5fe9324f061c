/*
 * Reads and sets a camera's motion-detection level through six radio buttons and returns a text
 * label for the chosen level. On creation it sends command 806, and the 807 reply checks the
 * button that matches the current level. The radio listener turns the checked button into a number
 * from 0 to 5, and confirm sends that number with command 804. When the 805 reply arrives, a
 * finish dialog and then the return to the caller are scheduled on the handler.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import talvevik.DialogUtil;

import com.pelmelia.utils.LogUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;
import com.tutk.P2PCam264.DeviceInfo;
import com.tutk.P2PCam264.MyCamera;

public class SettingAlertIntervalActivity extends Activity implements View.OnClickListener,
        IRegisterIOTCListener {
    private LinearLayout backLayout, confirmLayout;
    private RadioButton radio0Button, radio5Button, radio10Button, radio20Button, radio35Button, radio50Button;
    /**
     * Level sent with 804, kept in 0..5 by the radio listener. It stays 0 until a button is
     * checked.
     */
    private int sensitivity;
    private Context context;
    private String uuid, uid;
    private MyCamera camera;
    private DeviceInfo deviceInfo;

    /**
     * Receives replies that receiveIOCtrlData posts, keyed by command type, on the thread that
     * created the activity.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bd = msg.getData();
            byte[] data = bd.getByteArray("data");
            switch (msg.what) {
                // set motion detect response
                case 805: {
                    // With the reply at time t, the finish dialog opens at t+2s, and at t+3s the
                    // progress dialog is hidden and the result is returned.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.showFinishDialog(context, null);
                        }
                    }, 2000);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.hideProgressDialog();
                            returnSensitivityResult();
                        }
                    }, 3000);
                }
                break;
                // get motion detect response
                case 807: {
                    // The level is a little-endian int at offset 4 and needs bytes 4 to 7, so a
                    // shorter payload only dismisses the progress dialog.
                    if (data == null || data.length < 8) {
                        DialogUtil.hideProgressDialog();
                        break;
                    }
                    int Result_SensitivityLevel = Packet.byteArrayToInt_Little(data, 4);

                    LogUtil.d(">>>返回的灵敏度mSensitivity:" + Result_SensitivityLevel);
                    // Levels 5, 4, 3, 2 and 1 map to radio0, radio5, radio10, radio20 and radio35.
                    // Level 0 and any other value check radio50. Checking a button also fires the
                    // group listener, so the field takes the loaded level.
                    if (Result_SensitivityLevel == 5) {
                        radio0Button.setChecked(true);
                    } else if (Result_SensitivityLevel == 1) {
                        radio35Button.setChecked(true);
                    } else if (Result_SensitivityLevel == 2) {
                        radio20Button.setChecked(true);
                    } else if (Result_SensitivityLevel == 3) {
                        radio10Button.setChecked(true);
                    } else if (Result_SensitivityLevel == 4) {
                        radio5Button.setChecked(true);
                    } else {
                        radio50Button.setChecked(true);
                    }
                    DialogUtil.hideProgressDialog();
                }
                break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_alert_interval_activity);
        context = this;
        uuid = this.getIntent().getStringExtra("intent_uuid");
        uid = this.getIntent().getStringExtra("intent_uid");
        for (MyCamera item : NewMultiViewHanlerActivity.CameraList) {
            if (uuid.equalsIgnoreCase(item.getUUID()) && uid.equalsIgnoreCase(item.getUID())) {
                camera = item;
                break;
            }
        }
        for (DeviceInfo device : NewMultiViewHanlerActivity.DeviceList) {
            if (uuid.equalsIgnoreCase(device.UUID) && uid.equalsIgnoreCase(device.UID)) {
                deviceInfo = device;
                break;
            }
        }
        // Registered here rather than in onStart; onRestart adds it again after onStop
        // unregisters it, when the screen comes back.
        if (camera != null) {
            camera.registerIOTCListener(this);
        }
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radio0Button = (RadioButton) findViewById(R.id.radio_one0Id);
        radio5Button = (RadioButton) findViewById(R.id.radio_one5Id);
        radio10Button = (RadioButton) findViewById(R.id.radio_one10Id);
        radio20Button = (RadioButton) findViewById(R.id.radio_one20Id);
        radio35Button = (RadioButton) findViewById(R.id.radio_one35Id);
        radio50Button = (RadioButton) findViewById(R.id.radio_one50Id);
        confirmLayout = (LinearLayout) findViewById(R.id.confirmLayout);
        backLayout = (LinearLayout) findViewById(R.id.searchDeviceBackLayout);
        // Like the register call above, this is skipped when no camera or device matched.
        if (camera != null && deviceInfo != null) {
            // Asks for the current level on channel 0. The reply comes back as 807.
            camera.sendIOCtrl(0, 806,
                    AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(deviceInfo.ChannelIndex));
        }
        // Reverses the mapping used for the 807 reply. For example radio20 gives 2 and radio50
        // (the final else) gives 0.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == radio0Button.getId()) {
                    sensitivity = 5;
                } else if (checkedId == radio5Button.getId()) {
                    sensitivity = 4;
                } else if (checkedId == radio10Button.getId()) {
                    sensitivity = 3;
                } else if (checkedId == radio20Button.getId()) {
                    sensitivity = 2;
                } else if (checkedId == radio35Button.getId()) {
                    sensitivity = 1;
                } else {
                    sensitivity = 0;
                }
            }
        });
        confirmLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchDeviceBackLayout:
                finish();
                break;
            case R.id.confirmLayout:
                // The progress dialog stays open until the 805 handler hides it 3 s after the
                // reply.
                DialogUtil.showProgressDialog(context, getString(R.string.interval_wait));
                LogUtil.d("设置的灵敏度是:" + sensitivity);
                if (sensitivity >= 0 && camera != null && deviceInfo != null)
                    camera.sendIOCtrl(0, 804,
                            AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent(deviceInfo.ChannelIndex, sensitivity));
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (camera != null) {
            camera.registerIOTCListener(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (camera != null) {
            camera.unregisterIOTCListener(this);
        }
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, byte[] imgData) {

    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf,
                                              int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {

    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate,
                                 int onlineNm, int frameCount, int incompleteFrameCount, int reserve3) {

    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {

    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

    }

    /**
     * Passes each command reply to the handler, with the payload under "data" and the channel
     * under "sessionChannel".
     */
    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int type, byte[] data) {
        Bundle bd = new Bundle();
        bd.putInt("sessionChannel", avChannel);
        bd.putByteArray("data", data);

        Message msg = handler.obtainMessage();
        msg.what = type;
        msg.setData(bd);
        handler.sendMessage(msg);
    }

    @Override
    public void receiveFrameH264Data(Camera camera, int avChannel, byte[] buf) {

    }

    /**
     * Levels 0 and 1 give the high label, 2 and 3 the middle label, 4 and 5 the low label, and any
     * other value an empty string. The label goes back under "name" with RESULT_OK and the
     * activity finishes.
     */
    private void returnSensitivityResult() {
        String sensitivityStr = "";
        if (sensitivity == 1
                || sensitivity == 0) {
            sensitivityStr = getString(R.string.sen_high);
        }
        if (sensitivity == 3
                || sensitivity == 2) {
            sensitivityStr = getString(R.string.sen_middle);
        }
        if (sensitivity == 5
                || sensitivity == 4) {
            sensitivityStr = getString(R.string.sen_low);
        }
        Intent intent = new Intent();
        intent.putExtra("name", sensitivityStr);
        setResult(RESULT_OK, intent);
        finish();
    }
}
