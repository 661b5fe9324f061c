/*
 * Collects a camera UID and password, test-connects to the camera through the TUTK IOTC camera
 * object, and routes the user by the result. Pressing the confirm button validates the UID and
 * connects the shared static camera, with this activity registered as its listener. The session
 * and channel callbacks become messages 1 and 2 on the handler, so the screen changes run on the
 * main thread. A failing result tears the camera down and opens the error screen. A good channel
 * result goes either to the password-change screen or, after push registration and a two-second
 * delay, to live view.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import talvevik.CommonUtil;
import talvevik.DialogCallback;
import talvevik.DialogUtil;

import com.mirovel.util.ActivityTaskManager;
import com.mirovel.util.NetworkUtil;
import com.pelmelia.utils.LogUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;
import com.tutk.P2PCam264.DeviceInfo;
import com.tutk.P2PCam264.MyCamera;

public class AddDeviceInputPwdActivity extends Activity implements View.OnClickListener, DialogCallback, DialogUtil.DialogTimeOutCallback, NetworkUtil.CallNetworkCallback, IRegisterIOTCListener {
    /**
     * Static, so the connection is shared and outlives this instance; every teardown path in this
     * class sets it back to null, and connectCamera reuses it whenever it is not null.
     */
    public static MyCamera camera;
    private Context context;
    private String cameraUid;
    private String deviceUid;
    private String cameraPwd;
    private EditText uidInput;
    private EditText pwdInput;
    /**
     * Set in connectCamera, either to the default name string or to the nickname of the matching
     * DeviceList entry.
     */
    private String deviceName;
    private NetworkUtil networkUtil;
    private boolean isSmartLink;
    /**
     * The three Wi-Fi fields are read from the intent only in the smart-link flow and are passed
     * on unchanged to the error screen.
     */
    private String wifiSsid;
    private String wifiPwd;
    private int wifiPwdType;
    /**
     * Created on the main thread, so handleMessage runs there. what = 1 carries a session result
     * and what = 2 a channel result, each in arg1, posted by receiveSessionInfo and
     * receiveChannelInfo.
     */
    Handler handler = new Handler() {// 处理信息
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int info = msg.arg1;
            switch (msg.what) {
                case 1:// 连接
                    // Results that arrive after the camera was released are dropped.
                    if (camera == null) {
                        break;
                    }
                    // Session codes 3, 4, 6, 8 and 9 end the attempt. Any other session code
                    // leaves the progress dialog up and waits for the channel result.
                    if (info == 3 || info == 4 || info == 8 || info == 6 || info == 9) {
                        DialogUtil.hideProgressDialog();
                        camera.stop(0);
                        camera.unregisterIOTCListener(AddDeviceInputPwdActivity.this);
                        camera.disconnect();
                        camera = null;
                        // The error screen gets deviceUid from the launching intent, not the UID
                        // typed in the box, so it may be empty when the user typed the UID.
                        Intent errorIntent = new Intent(AddDeviceInputPwdActivity.this.context, AddDeviceErrorActivity.class);
                        errorIntent.putExtra("ERRORS", getString(R.string.add_device_error_fail));
                        errorIntent.putExtra("intent_uid", deviceUid);
                        if (isSmartLink) {
                            errorIntent.putExtra("intent_is_smartlink", true);
                            errorIntent.putExtra("intent_wifi_ssid", wifiSsid);
                            errorIntent.putExtra("intent_wifi_pwd", wifiPwd);
                            errorIntent.putExtra("intent_wifi_pwd_type", wifiPwdType);
                        }
                        AddDeviceInputPwdActivity.this.startActivity(errorIntent);
                    }
                    break;
                case 2:
                    if (camera == null) {
                        break;
                    }
                    // Same failure set as case 1. Only the channel result can also end in the
                    // wrong-password or success branches below.
                    if (info == 3 || info == 4 || info == 8 || info == 6 || info == 9) {
                        DialogUtil.hideProgressDialog();
                        camera.unregisterIOTCListener(AddDeviceInputPwdActivity.this);
                        camera.stop(0);
                        camera.disconnect();
                        camera = null;
                        Intent errorIntent = new Intent(AddDeviceInputPwdActivity.this.context, AddDeviceErrorActivity.class);
                        errorIntent.putExtra("ERRORS", getString(R.string.add_device_error_fail));
                        errorIntent.putExtra("intent_uid", deviceUid);
                        if (isSmartLink) {
                            errorIntent.putExtra("intent_is_smartlink", true);
                            errorIntent.putExtra("intent_wifi_ssid", wifiSsid);
                            errorIntent.putExtra("intent_wifi_pwd", wifiPwd);
                            errorIntent.putExtra("intent_wifi_pwd_type", wifiPwdType);
                        }
                        AddDeviceInputPwdActivity.this.startActivity(errorIntent);
                    } else if (info == 5) {// 密码错误
                        DialogUtil.hideProgressDialog();
                        camera.unregisterIOTCListener(AddDeviceInputPwdActivity.this);
                        camera.stop(0);
                        camera.disconnect();
                        camera = null;
                        Intent errorIntent = new Intent(AddDeviceInputPwdActivity.this.context, AddDeviceErrorActivity.class);
                        errorIntent.putExtra("ERRORS", getString(R.string.add_device_error_wrongpwd));
                        errorIntent.putExtra("intent_uid", deviceUid);
                        // Marks this error as a wrong password, which the general failure intents
                        // above do not carry.
                        errorIntent.putExtra("INTENT_ERROR_PWD", true);
                        if (isSmartLink) {
                            errorIntent.putExtra("intent_is_smartlink", true);
                            errorIntent.putExtra("intent_wifi_ssid", wifiSsid);
                            errorIntent.putExtra("intent_wifi_pwd", wifiPwd);
                            errorIntent.putExtra("intent_wifi_pwd_type", wifiPwdType);
                        }
                        AddDeviceInputPwdActivity.this.startActivity(errorIntent);
                    } else if (info == 2) {// 密码正确
                        DialogUtil.hideProgressDialog();
                        // The password "mirovel" sends the user to change it first; push
                        // registration and live view are then left to that screen.
                        if (cameraPwd.equals("mirovel")) {
                            // This branch neither releases the camera nor opens live view, so the
                            // static camera stays connected and registered.
                            Intent intent = new Intent(context, AddAlterCameraPwdActivity.class);
                            intent.putExtra("INTENT_NAME", deviceName);
                            intent.putExtra("INTENT_UID", cameraUid);
                            intent.putExtra("INTENT_PWD", cameraPwd);
                            AddDeviceInputPwdActivity.this.startActivity(intent);
                        } else {
                            // The push registration result only reaches callNetworkSuc or
                            // callNetworkFail, which just log it, so live view opens whether or
                            // not it succeeded.
                            CommonUtil.registerPush(context, cameraUid, networkUtil, deviceName);
                            // parseContent(0, 1) builds the payload for IOCTRL type 38441. Its
                            // reply, type 38442, is only logged in receiveIOCtrlData.
                            byte[] data = AVIOCTRLDEFs.SMsgAVIoctrlSendMoveReq.parseContent(0, 1);
                            camera.sendIOCtrl(0, 38441, data);// 打开摄像机的推送
                            // The camera is torn down 2000 ms after the IOCTRL is sent.
                            // releaseCamera removes this pending runnable, and the null check
                            // covers a camera already cleared by another path.
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (camera == null) {
                                        return;
                                    }
                                    camera.unregisterIOTCListener(AddDeviceInputPwdActivity.this);
                                    camera.stop(0);
                                    camera.disconnect();
                                    camera = null;
                                    openLiveView(deviceName, cameraUid, cameraPwd);
                                }
                            }, 2 * 1000);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("==============onCreate=======================");
        setContentView(R.layout.add_device_add_activity);
        this.context = this;
        Bundle bundle = getIntent().getExtras();
        // An empty UID leaves the field editable; a non-empty one is shown and locked below.
        deviceUid = bundle.getString("intent_uid", "");
        isSmartLink = bundle.getBoolean("intent_is_smartlink", false);
        if (isSmartLink) {
            wifiSsid = bundle.getString("intent_wifi_ssid");
            wifiPwd = bundle.getString("intent_wifi_pwd");
            wifiPwdType = bundle.getInt("intent_wifi_pwd_type");
        }
        LinearLayout backLayout = (LinearLayout) findViewById(R.id.addDeviceBackLayout);
        uidInput = (EditText) findViewById(R.id.addCameraUid);
        pwdInput = (EditText) findViewById(R.id.addCameraPwd);
        Button addSure = (Button) findViewById(R.id.addDeviceSure);
        if (deviceUid != null && !"".equals(deviceUid)) {
            uidInput.setText(deviceUid);
            // A null key listener makes the prefilled UID read-only while the field still receives
            // clicks.
            uidInput.setKeyListener(null);
        }
        backLayout.setOnClickListener(this);
        uidInput.setOnClickListener(this);
        addSure.setOnClickListener(this);
        this.networkUtil = new NetworkUtil();
        networkUtil.setCallNetworkCallback(this);
        // Registered under its class name so that closeAllActivity in onSureClick can finish it.
        ActivityTaskManager.getInstance().putActivity(AddDeviceInputPwdActivity.class.getName(), this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Undoes the dialogTimeout assignment made in connectCamera. The camera is not stopped
        // here, only detached from this listener, and the network callback is cleared only when a
        // camera exists.
        DialogUtil.dialogTimeout = null;
        if (camera != null) {
            camera.unregisterIOTCListener(this);
            networkUtil.setCallNetworkCallback(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addDeviceBackLayout:// 返回
                // The on-screen back control releases the camera and finishes at once, while the
                // hardware back key asks for confirmation first.
                releaseCamera();
                finish();
                break;
            case R.id.addDeviceSure:// 完成
                connectCamera();
                break;
        }
    }

    /**
     * Validates the UID and, if it passes, connects the static camera with account admin and the
     * typed password. The outcome arrives later through the listener callbacks.
     */
    private void connectCamera() {
        deviceName = context.getString(R.string.default_name);
        // The nickname lookup matches deviceUid from the intent, ignoring case, and not the typed
        // UID. With no intent UID the default name is kept.
        if (deviceUid != null && !"".equals(deviceUid)) {
            for (DeviceInfo deviceInfo : NewMultiViewHanlerActivity.DeviceList) {
                if (deviceUid.equalsIgnoreCase(deviceInfo.UID)) {
                    deviceName = deviceInfo.NickName;
                    break;
                }
            }
        }
        cameraUid = uidInput.getText().toString().trim();
        cameraPwd = pwdInput.getText().toString().trim();
        // Checks run in order and stop at the first failure: empty, then any length other than 20,
        // then any non-alphanumeric character. A 19-character UID gets the length tip, and a
        // 20-character UID containing a dash gets the special-character tip.
        if (cameraUid.length() == 0) {
            Toast.makeText(context, getText(R.string.tips_dev_uid), Toast.LENGTH_LONG).show();
        } else if (cameraUid.length() != 20) {
            Toast.makeText(context, getText(R.string.tips_dev_uid_character), Toast.LENGTH_LONG).show();
        } else if (!cameraUid.matches("[a-zA-Z0-9]+")) {
            Toast.makeText(context, getText(R.string.tips_dev_uid_special_characters), Toast.LENGTH_LONG).show();
        } else {
            // The timeout is 5 * 8 * 1000 = 40000 ms. The handler hides the dialog on each final
            // result.
            DialogUtil.showProgressDialog(context, getString(R.string.dialog_progress), 5 * 8 * 1000);
            // An existing camera object is reused rather than rebuilt. The newly typed UID and
            // password reach it only through connect and start below.
            if (camera == null) {
                camera = new MyCamera(deviceName, cameraUid, "admin", cameraPwd);
                camera.stop(0);
                camera.disconnect();
            }
            DialogUtil.dialogTimeout = this;
            // The listener is registered before connect and start, so callbacks raised by those
            // calls reach this activity.
            camera.registerIOTCListener(this);
            LogUtil.d("连接的UUID为:" + cameraUid);
            camera.connect(cameraUid);
            camera.start(0, "admin", cameraPwd);
        }
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, byte[] bytes) {
        LogUtil.d(">>>>receiveFrameData");
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bitmap) {
        LogUtil.d(">>>>receiveFrameData");
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] frameData, int frameSize, int infoSize, byte[] frameInfo, boolean keyFrame, int codecId) {
        LogUtil.d(">>>>receiveFrameDataForMediaCodec");
    }

    @Override
    public void receiveFrameH264Data(Camera camera, int avChannel, byte[] bytes) {

    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineCount, int frameCount, int incompleteFrameCount, int extra) {
        LogUtil.d(">>>>receiveFrameInfo");
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        // The camera parameter shadows the static field, so this null check is on the argument.
        if (camera != null) {
            MyCamera mCamera = (MyCamera) camera;
            LogUtil.d("Session状态: resultCode:" + resultCode + " " + camera);
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.arg1 = resultCode;
            msg.sendToTarget();
        }
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int result) {
        LogUtil.d("Channel状态:" + result + "avChannel:" + avChannel);
        // Unlike the session callback, this posts whatever the argument is; the handler checks the
        // static field instead.
        Message msg = handler.obtainMessage();
        msg.what = 2;
        msg.arg1 = result;
        msg.sendToTarget();
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] bytes) {
        LogUtil.d("receiveChannelInfo-->" + avIOCtrlMsgType);
        if (avIOCtrlMsgType == 38442) {// 接收到打开摄像机的推送成功
            LogUtil.d("打开摄像机的的推送成功");
        }
    }

    /**
     * Confirm in the exit dialog: releases the camera, then finishes every activity registered
     * with ActivityTaskManager, this one included.
     */
    @Override
    public void onSureClick() {
        releaseCamera();
        ActivityTaskManager.getInstance().closeAllActivity();
    }

    private void releaseCamera() {
        // Clearing the queue first discards pending results and the delayed live-view runnable, so
        // none of them run after the release.
        handler.removeCallbacksAndMessages(null);
        if (camera != null) {
            camera.unregisterIOTCListener(this);
            camera.stop(0);
            camera.disconnect();
            camera = null;
        }
    }

    @Override
    public void onCancelClick() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is intercepted. Returning true stops the default finish and
        // leaves the choice to the dialog.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            DialogUtil.showSureAndCancelDialog(context, this, this.getString(R.string.confirm_exit_camera_config));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void callNetworkSuc(int operation, String str) {
        LogUtil.d("注册推送成功" + operation);
    }

    @Override
    public void callNetworkFail(int operation, String code) {
        LogUtil.d("注册推送失败" + operation);
    }

    @Override
    public void dialogTimeout() {

    }

    private void openLiveView(String nickName, String UID, String camPwd) {
        // isAdd is true when CameraList already holds the UID, compared ignoring case, which gives
        // enterType 1; an unknown UID gives enterType 2.
        boolean isAdd = false;
        for (MyCamera c : NewMultiViewHanlerActivity.CameraList) {
            if (UID.equalsIgnoreCase(c.getUID())) {
                isAdd = true;
                break;
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("dev_nickname", nickName);
        bundle.putString("dev_uid", UID);
        // dev_name and dev_pwd are sent empty. The password travels as view_pwd with account
        // admin.
        bundle.putString("dev_name", "");
        bundle.putString("dev_pwd", "");
        bundle.putString("view_acc", "admin");
        bundle.putString("view_pwd", camPwd);
        bundle.putInt("video_quality", 0);
        bundle.putInt("camera_channel", 0);
        if (isAdd) {
            bundle.putBoolean("isadd", true);
            bundle.putInt("enterType", 1);
        } else {
            bundle.putBoolean("isadd", false);
            bundle.putInt("enterType", 2);
        }
        Intent intent = new Intent(context, NewMultiViewHanlerActivity.class);
        intent.putExtras(bundle);
        // CLEAR_TOP with SINGLE_TOP reuses a NewMultiViewHanlerActivity already in the task. It
        // finishes the activities above it and delivers this intent through onNewIntent instead of
        // creating a second instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
