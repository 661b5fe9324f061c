/*
 * Waits up to a visible 60-second countdown for a new camera to come online during setup. With a
 * UID it connects at once; without one it listens to the DatagramThread singleton until a JSON
 * reply supplies the UID. Session results, channel results and countdown ticks from the Timer
 * thread all reach messageHandler, so they are handled on the main thread. A failure code or an
 * expired countdown opens AddDeviceScanErrorActivity, while a channel result of 2 nudges the
 * camera and hands the still-connected static camera on to AddAlterCameraPwdActivity.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import talvevik.DialogCallback;
import talvevik.DialogUtil;

import com.mirovel.dao.ISocketDataCallback;
import com.mirovel.util.ActivityTaskManager;
import com.mirovel.util.DatagramThread;
import com.mirovel.util.NetworkUtil;
import com.pelmelia.utils.LogUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;
import com.tutk.P2PCam264.DeviceInfo;
import com.tutk.P2PCam264.MyCamera;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCameraWaitConnectActivity extends Activity implements DialogCallback,ISocketDataCallback,NetworkUtil.CallNetworkCallback,IRegisterIOTCListener {
    private Timer countdownTimer;
    /**
     * Countdown length in seconds; onCreate copies it into countdown, which the timer lowers by
     * one per tick.
     */
    private int totalSeconds = 60;
    int countdown;
    /**
     * Cleared in onStop so that timer ticks arriving after the screen stops no longer change
     * countdown or post updates.
     */
    private boolean active;
    private ImageView searchImage;
    private LinearLayout backLayout;
    //当前UID
    private String uid;
    /**
     * Static and public, so the connection outlives this activity instance; connectCamera reuses
     * it when it is already set.
     */
    public static Camera camera;
    //网络接口
    private NetworkUtil networkUtil;
    private String deviceName;
    private TextView counterView;
    private Context context;
    private DatagramThread datagramThread;
    /**
     * Static flag that decides whether onStop tears the camera down. It is false while a
     * connection attempt is pending and true once the session is up and the password screen is
     * about to take over, so leaving for that screen keeps the camera connected.
     */
    private static boolean enteredAlterPwdView = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_camera_wait_connect_activity);
        context = this;
        // Set true before any connection exists, so stopping this screen before connectCamera runs
        // skips the teardown in onStop.
        enteredAlterPwdView = true;
        // A null UID selects the datagram search path in onStart; any non-null value goes straight
        // to connectCamera.
        uid = getIntent().getStringExtra("intent_uid");
        LogUtil.d("连接的uid:"+uid);
        counterView = (TextView) findViewById(R.id.counterTime);
        backLayout = (LinearLayout) findViewById(R.id.searchBackLayout);
        searchImage = (ImageView) findViewById(R.id.searchDeviceImg);
        AnimationDrawable animation = (AnimationDrawable) searchImage.getBackground();
        animation.setOneShot(false);
        animation.start();
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        networkUtil = new NetworkUtil();
        networkUtil.setCallNetworkCallback(this);
        ActivityTaskManager.getInstance().putActivity(AddCameraWaitConnectActivity.class.getName(), this);
    }
    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.d("=======onStart:===="+uid);
        // Each start begins a search or a connection attempt below, and its countdown with it.
        countdown = totalSeconds;
        active = true;
        countdownTimer = new Timer();
        // The first tick fires immediately, so the label shows 59s right away and reaches 0s about
        // 59 seconds later.
        countdownTimer.schedule(new CountdownTask(), 0, 1000);
        if(uid==null) {
            //如果是扫码的
            datagramThread = DatagramThread.getInstance();
            // Attaches this activity as the receiver of socketDataCallback; onPause detaches it
            // again with init(null).
            datagramThread.init(this);
            int size = datagramThread.getArraySize();
            LogUtil.d("=======onStart=========" + size);
            // The search thread is started only when getArraySize is zero; otherwise the callback
            // is just re-attached.
            if (size == 0) {
                new Thread(datagramThread).start();
            }
        }
        else{
            connectCamera();
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (datagramThread != null) {
            datagramThread.init(null);
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.d("===========onStop==============");
        active = false;
        // A cancelled Timer cannot be reused, so onStart schedules a new one.
        countdownTimer.cancel();
        // Teardown runs only while a connection attempt is pending; after a successful session the
        // flag is true and the camera is left connected.
        if (camera != null && !enteredAlterPwdView) {
            LogUtil.d("isEnterAlterPwdView:"+enteredAlterPwdView);
            camera.unregisterIOTCListener(this);
            camera.stop(0);
            camera.disconnect();
            camera = null;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Resets the handoff flag and resolves a display name, then connects and starts channel 0 with
     * the fixed admin credentials. The results arrive later through receiveSessionInfo and
     * receiveChannelInfo.
     */
    private void connectCamera() {
        enteredAlterPwdView = false;
        deviceName = context.getString(R.string.default_name);
        if (uid != null) {
            // The nickname of a matching saved device replaces the default name; the comparison
            // ignores case, so a lower-case UID still matches an upper-case saved entry.
            for (DeviceInfo info : NewMultiViewHanlerActivity.DeviceList) {
                if (uid.equalsIgnoreCase(info.UID)) {
                    deviceName = info.NickName;
                    break;
                }
            }
        }
        if (camera == null) {
            LogUtil.d("camera is new");
            camera = new MyCamera(deviceName, uid, "admin", "CAMERA_DEFAULT_PASSWORD");
        }
        camera.registerIOTCListener(this);
        LogUtil.d("连接的UUID为:" + uid);
        camera.connect(uid);
        camera.start(0, "admin", "CAMERA_DEFAULT_PASSWORD");
    }
    //倒计时，每秒通知界面刷新
    class CountdownTask extends TimerTask {
        public void run() {
            // Runs on the Timer thread and only changes the counter here; the UI update is posted
            // as message 3 to the main-thread handler.
            if (active) {
                countdown--;
                messageHandler.obtainMessage(3).sendToTarget();
            }
        }
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, byte[] imgData) {

    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {

    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {

    }

    @Override
    public void receiveFrameH264Data(Camera camera, int avChannel, byte[] data) {

    }
    /**
     * Forwards the channel result to the main thread as message 2, with the code in arg1;
     * receiveSessionInfo does the same as message 1.
     */
    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
        LogUtil.d("Channel状态:" + resultCode + "avChannel:" + avChannel);
        Message msg = messageHandler.obtainMessage();
        msg.what = 2;
        msg.arg1 = resultCode;
        msg.sendToTarget();
    }
    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        LogUtil.d(" Session状态:" + resultCode + "avChannel:" + camera);
        Message msg = messageHandler.obtainMessage();
        msg.what = 1;
        msg.arg1 = resultCode;
        msg.sendToTarget();
    }
    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount, int extraInfo) {
    }
    /**
     * Dispatches by what: 1 is a session result, 2 a channel result and 3 a countdown tick. The
     * handler is created with the activity on the main thread, so every case touches the views and
     * the camera there.
     */
    Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A result queued before onStop or an earlier failure released the camera is stale.
            if ((msg.what == 1 || msg.what == 2) && camera == null) return;
            switch (msg.what) {
                case 1:
                    int infotype = msg.arg1;
                    //连接失败的状态
                    if ((infotype == 3)
                            || (infotype == 4)
                            || (infotype == 8)
                            || (infotype == 6)
                            || (infotype == 9)) {
                        DialogUtil.hideProgressDialog();
                        camera.unregisterIOTCListener(AddCameraWaitConnectActivity.this);
                        camera.stop(0);
                        camera.disconnect();
                        camera = null;
                        Intent intent = new Intent(context, AddDeviceScanErrorActivity.class);
                        intent.putExtra("ERRORS", getString(R.string.add_device_error_fail) + "(A" + infotype + ")");
                        intent.putExtra("intent_uid", uid);
                        startActivity(intent);
                    }
                    break;
                case 2:
                    int sessioninfotype = msg.arg1;
                    //连接失败的状态
                    if ((sessioninfotype == 3)
                            || (sessioninfotype == 4)
                            || (sessioninfotype == 8)
                            || (sessioninfotype == 6)
                            || (sessioninfotype == 9)) {
                        DialogUtil.hideProgressDialog();
                        camera.unregisterIOTCListener(AddCameraWaitConnectActivity.this);
                        camera.stop(0);
                        camera.disconnect();
                        camera = null;
                        Intent intent = new Intent(context, AddDeviceScanErrorActivity.class);
                        intent.putExtra("ERRORS", getString(R.string.add_device_error_fail) + "(B" + sessioninfotype + ")");
                        intent.putExtra("intent_uid", uid);
                        startActivity(intent);
                    }
                    //已连接
                    if (sessioninfotype == 2) {
                        //移动一下
                        enteredAlterPwdView = true;
                        camera.sendIOCtrl(0, 38441, AVIOCTRLDEFs.SMsgAVIoctrlSendMoveReq.parseContent(0, 1));
                        // After 2000 ms only the listener is removed, so the camera stays
                        // connected. The password screen receives the name, the UID, the default
                        // password and INTENT_WHICH set to true.
                        messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                camera.unregisterIOTCListener(AddCameraWaitConnectActivity.this);
                                Intent intent = new Intent(context, AddAlterCameraPwdActivity.class);
                                intent.putExtra("INTENT_NAME", deviceName);
                                intent.putExtra("INTENT_UID", uid);
                                intent.putExtra("INTENT_PWD", "CAMERA_DEFAULT_PASSWORD");
                                intent.putExtra("INTENT_WHICH", true);
                                startActivity(intent);
                            }
                        }, 2000);
                    }
                    break;
                case 3:
                    counterView.setText(countdown + "s");
                    // Once the counter reaches zero, the error screen opens without a code suffix
                    // and with intent_is_smartlink set to false.
                    if (countdown <= 0) {
                        Intent intent = new Intent(context, AddDeviceScanErrorActivity.class);
                        intent.putExtra("intent_uid", uid);
                        intent.putExtra("ERRORS", getString(R.string.add_device_error_fail));
                        intent.putExtra("intent_is_smartlink", false);
                        startActivity(intent);
                    }
                default:
                    break;
            }
        }
    };
    @Override
    public void socketDataCallback(String dataJson) {
        LogUtil.d("接收数据:"+dataJson);
        // The reply is handed to the UI thread, so connectCamera runs there just as it does from
        // the handler cases.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(dataJson!=null){
                    //解析json中的uid并连接
                    try {
                        // A reply that is invalid JSON or lacks a "uid" key throws a
                        // JSONException, which is only printed, so no connection starts and the
                        // countdown carries on.
                        JSONObject json = new JSONObject(dataJson);
                        uid = json.getString("uid");
                        connectCamera();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    @Override
    public void callNetworkSuc(int cmd, String response) {
        LogUtil.d("注册推送成功"+cmd);
    }
    @Override
    public void callNetworkFail(int cmd, String response) {
        LogUtil.d("注册推送失败"+cmd);
    }

    /**
     * Confirming a dialog closes every activity registered with ActivityTaskManager.
     */
    @Override
    public void onSureClick() {
        ActivityTaskManager.getInstance().closeAllActivity();
    }
    @Override
    public void onCancelClick() {

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


}
