/*
 * Takes the Wi-Fi password for a network chosen earlier and asks the camera to join that network.
 * onCreate resolves the selected entry of SetWiFiActivity.arySSID and the matching camera and
 * device records; the camera listener is registered in onStart and removed in onStop. Confirming
 * validates the password and sends a set-Wi-Fi IO control request. receiveIOCtrlData forwards each
 * reply to the handler, which on success returns the SSID in "intent_wifi_ssid". The handler also
 * reacts to message 1, a timeout check, and message 200, LAN search results, which reconnect the
 * camera when its uid reappears; both share the timer, retryCount and searching state.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import talvevik.DialogCallback;
import talvevik.DialogUtil;

import com.pelmelia.utils.LogUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.st_LanSearchInfo;
import com.tutk.Kalay.settings.SetWiFiActivity;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;
import com.tutk.P2PCam264.DeviceInfo;
import com.tutk.P2PCam264.MyCamera;

import java.io.UnsupportedEncodingException;
import java.util.Timer;

public class SettingWifiInputActivity extends Activity implements View.OnClickListener, IRegisterIOTCListener {

    private EditText pwdEdit;
    private EditText uidEdit;
    private Context context;
    /**
     * Entry taken from SetWiFiActivity.arySSID at the intent position; its getWifiAp() fields fill
     * the set-Wi-Fi request.
     */
    private SetWiFiActivity.Wifis selectedWifi;
    private String ssid;
    private String uid;
    private DeviceInfo deviceInfo;
    private MyCamera camera;
    /**
     * onActivityResult acts only on results that carry this code.
     */
    private final int requestCode = 100;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("onCreate");
        context = this;
        setContentView(R.layout.setting_wifi_input_activity);
        Button addDeviceBtn = (Button) findViewById(R.id.addDeviceSure);
        LinearLayout backLayout = (LinearLayout) findViewById(R.id.addDeviceBackLayout);
        uid = getIntent().getStringExtra("intent_uid");
        String uuid = getIntent().getStringExtra("intent_uuid");
        // The key is spelled "intent_positioin" and must match the sender; a missing extra selects
        // index 0. The position must lie inside arySSID, or get throws.
        int position = getIntent().getIntExtra("intent_positioin", 0);
        selectedWifi = SetWiFiActivity.arySSID.get(position);
        ssid = selectedWifi.getName();
        // Both uuid and uid extras must be present, since equalsIgnoreCase is called on them. If
        // nothing matches, camera stays null, so no listener is registered and confirming sends
        // nothing.
        for (MyCamera _camera : NewMultiViewHanlerActivity.CameraList) {
            if (uuid.equalsIgnoreCase(_camera.getUUID()) && uid.equalsIgnoreCase(_camera.getUID())) {
                this.camera = _camera;
                break;
            }
        }
        for (DeviceInfo _deviceInfo : NewMultiViewHanlerActivity.DeviceList) {
            if (uuid.equalsIgnoreCase(_deviceInfo.UUID) && uid.equalsIgnoreCase(_deviceInfo.UID)) {
                deviceInfo = _deviceInfo;
                break;
            }
        }
        pwdEdit = (EditText) findViewById(R.id.addCameraPwd);
        uidEdit = (EditText) findViewById(R.id.addCameraUid);
        // The field bound to addCameraUid shows the chosen network's SSID; the string
        // concatenation turns a null name into the text "null".
        uidEdit.setText("" + ssid);

        backLayout.setOnClickListener(this);
        addDeviceBtn.setOnClickListener(this);
    }

    /**
     * Shared by cases 1 and 200 of the handler. A retryCount of 30 or more marks the search as
     * timed out, and searching lets only the first matching LAN result trigger a reconnect.
     */
    private Timer timer;
    private int retryCount;
    private boolean searching;
    /**
     * Created in a field initializer while the activity is built on the main thread, so it runs on
     * the main looper. Its callbacks can therefore touch views and finish the activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The reply reaches here through receiveIOCtrlData, which posts to this handler.
                // If the camera reports a failure, the dialog is closed and the user stays here.
                // Otherwise, after a 2-second delay, the dialog is closed and RESULT_OK (-1) is
                // returned with the chosen SSID.
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP: {
                    LogUtil.d("设置wifi回调");
                    byte[] respData = msg.getData().getByteArray("data");
                    // The first four payload bytes are read as a little-endian int. For example,
                    // 01 00 00 00 gives 1, which counts as failure. A null payload or one shorter
                    // than four bytes is treated as success.
                    if (respData != null && respData.length >= 4
                            && Packet.byteArrayToInt_Little(respData, 0) != 0) {
                        DialogUtil.hideProgressDialog();
                        break;
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.hideProgressDialog();
                                Intent intent = new Intent();
                                intent.putExtra("intent_wifi_ssid", ssid);
                                setResult(RESULT_OK, intent);
                                finish();
                        }
                    }, 2000);
                    break;
                }
                // The message is ignored until retryCount reaches 30. From then on it ends the
                // search, cancels the timer, and shows the timeout dialog, whose OK opens
                // NewMultiViewHanlerActivity while cancel does nothing.
                case 1: {
                    if (retryCount < 30) {
                        return;
                    }
                    searching = false;
                    timer.cancel();
                    DialogUtil.hideProgressDialog();
                    DialogUtil.showDialogOperateConfirm(context, new DialogCallback() {
                        @Override
                        public void onSureClick() {
                            Intent intent = new Intent(context, NewMultiViewHanlerActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    }, getString(R.string.ap_connect_outtime),getString(R.string.ok));
                    break;
                }

                case 200: {
                    // Results that arrive after the 30-try bound are ignored, the same bound that
                    // case 1 uses.
                    if (retryCount >= 30) break;
                    // msg.obj is cast to the LAN search result array; when it is null, the case
                    // ends without checking anything.
                    st_LanSearchInfo[] g_LanSearchInfo = (st_LanSearchInfo[]) msg.obj;
                    if (g_LanSearchInfo != null) {
                        for (int i = 0; i < g_LanSearchInfo.length; i++) {
                            // This local variable shadows the field, which is why the comparison
                            // below uses SettingWifiInputActivity.this.uid. If decoding throws, it
                            // stays null, and equals(null) is false, so that entry cannot match.
                            String uid = null;
                            try {
                                // Each LAN result's raw UID bytes are decoded as UTF-8, trimmed of
                                // padding, and compared exactly, case included, with this screen's uid.
                                uid = new String(g_LanSearchInfo[i].UID, "utf-8").trim();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            LogUtil.d("返回的uid:" + uid);
                            if (SettingWifiInputActivity.this.uid.equals(uid) && searching) {
                                // the device was found again on the LAN, so reconnect to it
                                searching = false;
                                timer.cancel();
                                timer = null;
                                // Channel 0 is stopped and the session dropped before reconnecting
                                // with the stored UID and restarting the channel with the device's
                                // view account and password. After a 2-second delay the dialog
                                // closes and the SSID is returned, as in the set-Wi-Fi reply path.
                                camera.stop(0);
                                camera.disconnect();
                                camera.connect(deviceInfo.UID);
                                camera.start(0, deviceInfo.View_Account, deviceInfo.View_Password);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtil.hideProgressDialog();
                                        Intent intent = new Intent();
                                        intent.putExtra("intent_wifi_ssid", ssid);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                }, 2000);
                                // This break leaves only the for loop; the outer break then ends
                                // the case.
                                break;
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

    };

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with removal in onStop, so IO control replies reach the handler
        // only while the screen is started.
        if (camera != null) {
            camera.registerIOTCListener(this);
        }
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
        if (camera != null) {
            camera.unregisterIOTCListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addDeviceSure:
                // The password is trimmed before the checks, so leading and trailing spaces never
                // count toward the 8-character minimum.
                String pwd = pwdEdit.getText().toString().trim();
                if (pwd.length() == 0) {
                    Toast.makeText(context, getText(R.string.tips_dev_security_code), Toast.LENGTH_LONG)
                            .show();
                    return;
                } else {
                    // Example: "abc1234" has 7 characters and is rejected, while "abc12345"
                    // passes.
                    if (pwd.length() < 8) {
                        Toast.makeText(context, getText(R.string.WifiInputPwdLength), Toast.LENGTH_LONG)
                                .show();
                        return;
                    }
                    if (camera != null) {
                        // Sent on the default AV channel. parseContent packs the access point's
                        // ssid, the password bytes in the platform default charset, and the access
                        // point's mode and enctype. The progress dialog opened next stays up until
                        // a handler path hides it.
                        camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ,
                                AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.parseContent(
                                        selectedWifi.getWifiAp().ssid,
                                        pwd.getBytes(),
                                        selectedWifi.getWifiAp().mode, selectedWifi.getWifiAp().enctype));
                        // Only the SSID and encryption type are logged; the password is masked.
                        LogUtil.d("ssid:" + selectedWifi.getWifiAp().ssid + " password.getBytes():***" + " wifi.enctype:" + (int) selectedWifi.getWifiAp().enctype);
                        DialogUtil.showProgressDialog(context, null);
                    }
                }

                break;
            case R.id.addDeviceBackLayout:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("resultCode:" + resultCode);
        // A matching OK result is passed on with its extras unchanged as this activity's own
        // result. data must be non-null here, since getExtras is called on it.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * The frame, session and channel callbacks are required by IRegisterIOTCListener and are left
     * empty here.
     */
    @Override
    public void receiveFrameData(Camera camera, int avChannel, byte[] buf) {

    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length,
                                              int columnCount, byte[] header, boolean packetFlag, int sampleType) {

    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate,
                                 int onlineNm, int frameCount, int incompleteFrameCount, int extra) {

    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {

    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        LogUtil.d(">>>receiveIOCtrlData:sessionChannel:" + avChannel + "  avIOCtrlMsgType:" + avIOCtrlMsgType);
        // Identity comparison: callbacks from any Camera object other than the one resolved in
        // onCreate are dropped.
        if (this.camera == camera) {
            Bundle bundle = new Bundle();
            bundle.putInt("sessionChannel", avChannel);
            bundle.putByteArray("data", data);
            Message message = new Message();
            // The IO control type becomes msg.what, so the handler's cases line up with
            // AVIOCTRLDEFs types. The payload travels under "data" and the channel under
            // "sessionChannel".
            message.what = avIOCtrlMsgType;
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    @Override
    public void receiveFrameH264Data(Camera camera, int channel, byte[] buf) {

    }

}
