/*
 * Shows a camera's model, firmware version, vendor and storage, lets the user format its storage,
 * and opens the upgrade screen when a newer firmware is reported. onCreate finds the camera and
 * its DeviceInfo in NewMultiViewHanlerActivity's shared lists by UUID and UID, registers itself as
 * IOTC listener and requests device info. receiveIOCtrlData parses the reply, shows it on the UI
 * thread and starts an HTTP upgrade lookup, whose JSON comes back through callDataCallbackSuc.
 * Session changes, format replies and that JSON all pass through one Handler, which drives
 * reconnects and enables the format and upgrade rows.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import talvevik.CommonUtil;
import talvevik.DialogCallback;
import talvevik.DialogUtil;

import com.mirovel.util.GloableDialogUtil;
import com.mirovel.util.NetworkUtil;
import com.pelmelia.utils.LogUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;
import com.tutk.P2PCam264.DeviceInfo;
import com.tutk.P2PCam264.MyCamera;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoActivity extends Activity implements View.OnClickListener,
        NetworkUtil.CallDataCallback, IRegisterIOTCListener {
    private TextView modelText, versionText, vendorText, storageTotalText,
            storageFreeText, promoteText;
    private Context context;
    private MyCamera camera;
    /**
     * Stays null when no entry matches. The session branch of the handler and reconnectCamera read
     * it without a check.
     */
    private DeviceInfo deviceInfo = null;
    private String uid, uuid;
    /**
     * Counts silent reconnects. It is reset to 0 only once a session reports connected.
     */
    private int retryCount = 0;
    private GloableDialogUtil dialogUtil;
    private RelativeLayout formatLayout, hardVersionLayout;
    /**
     * currentVersion comes from the device reply and latestVersion from the upgrade JSON.
     * upgradeJson holds the raw server text, which is handed to the upgrade screen.
     */
    private String deviceModel,currentVersion,latestVersion, upgradeJson;
    private NetworkUtil networkUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_info);
        context = this;
        dialogUtil = new GloableDialogUtil(context);
        // Both extras are needed: a null uuid or uid throws at the equalsIgnoreCase calls below.
        // If no camera matches both ids, camera stays null and the requests are skipped.
        uuid = getIntent().getStringExtra("dev_uuid");
        uid = getIntent().getStringExtra("dev_uid");
        for (MyCamera cameraTemp : NewMultiViewHanlerActivity.CameraList) {
            if (uuid.equalsIgnoreCase(cameraTemp.getUUID())&&uid.equalsIgnoreCase(cameraTemp.getUID())) {
                camera = cameraTemp;
                // Removed in onDestroy. receiveIOCtrlData moves its work to the UI thread with
                // runOnUiThread or the handler before it touches views.
                camera.registerIOTCListener(this);
                break;
            }
        }

        for (DeviceInfo tempDevice:NewMultiViewHanlerActivity.DeviceList){
            if (uuid.equalsIgnoreCase(tempDevice.UUID)&&uid.equalsIgnoreCase(tempDevice.UID)){
                deviceInfo = tempDevice;
                break;
            }
        }
        modelText = (TextView) findViewById(R.id.txtDeviceModel);
        versionText = (TextView) findViewById(R.id.txtDeviceVersion);
        vendorText = (TextView) findViewById(R.id.txtVenderName);
        storageTotalText = (TextView) findViewById(R.id.txtStorageTotalSize);
        storageFreeText = (TextView) findViewById(R.id.txtStorageFreeSize);
        LinearLayout backLayout = (LinearLayout) findViewById(R.id.searchDeviceBack);
        formatLayout = (RelativeLayout) findViewById(R.id.storageFormatLayout);
        hardVersionLayout = (RelativeLayout) findViewById(R.id.hardVersionLayout);
        promoteText = (TextView) findViewById(R.id.tvPromote);
        // Must come after the findViewById calls, because it writes placeholder text into the five
        // views.
        requestDeviceInfo();
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Stays disabled until the handler gets the device-info message.
        formatLayout.setEnabled(false);
        formatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showDialogOperateConfirm(context,new DialogCallback() {
                    @Override
                    public void onSureClick() {
                        DialogUtil.showProgressDialog(context,getString(R.string.waiting),30000);
                        if (camera!=null) {
                            // The reply comes back as FORMATEXTSTORAGE_RESP and reaches the
                            // handler, which hides the progress dialog and reports the result.
                            camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
                                    AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ,
                                    AVIOCTRLDEFs.SMsgAVIoctrlFormatExtStorageReq.parseContent(0));
                        }
                    }

                    @Override
                    public void onCancelClick() {

                    }
                },getString(R.string.formatDialogTip),null,null);

            }
        });
        hardVersionLayout.setOnClickListener(this);
        // The upgrade hint stays hidden and the row disabled until the upgrade lookup answers.
        promoteText.setVisibility(View.GONE);
        hardVersionLayout.setEnabled(false);
    }

    private void requestDeviceInfo() {
        modelText.setText(getText(R.string.tips_wifi_retrieving));
        versionText.setText(getText(R.string.tips_wifi_retrieving));
        vendorText.setText(getText(R.string.tips_wifi_retrieving));
        storageTotalText.setText(getText(R.string.tips_wifi_retrieving));
        storageFreeText.setText(getText(R.string.tips_wifi_retrieving));
        if (camera != null) {
            camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
                    AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
                    AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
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
    protected void onStart() {
        super.onStart();
        // A new NetworkUtil is made on every onStart. Its callback is detached in onStop.
        networkUtil = new NetworkUtil();
        networkUtil.setCallDataCallback(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        networkUtil.setCallDataCallback(null);
    }

    @Override
    protected void onDestroy() {
        // Drops pending messages and delayed reconnect runnables before the listener is removed,
        // so none of them runs against a destroyed screen.
        handler.removeCallbacksAndMessages(null);
        if (camera != null) {
            camera.unregisterIOTCListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void receiveFrameData(com.tutk.IOTC.Camera camera, int avChannel,
                                 byte[] buf) {
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int i, byte[] bytes, int i1, int i2, byte[] bytes1, boolean b, int i3) {

    }

    @Override
    public void receiveFrameInfo(com.tutk.IOTC.Camera camera, int avChannel,
                                 long bitRate, int frameRate, int onlineNm, int frameCount,
                                 int incompleteFrameCount, int extra) {
    }

    /**
     * The handler treats codes 1 and 2 as a live session and any other code as a lost one.
     */
    private final int sessionStateStart = 1;
    private final int sessionStateReady = 1;
    private final int sessionStateConnected = 2;

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        Message msg = handler.obtainMessage();
        msg.what = HANDLER_SESSION;
        msg.arg1 = resultCode;
        msg.sendToTarget();
    }

    /**
     * Tears down and rebuilds the session: stops the channel, disconnects, registers again,
     * connects by uid and starts the channel with the stored view account and password. The new
     * session code comes back through receiveSessionInfo. Needs camera and deviceInfo to be
     * non-null.
     */
    private void reconnectCamera() {
        DialogUtil.showProgressDialog(context,null,0);
        camera.stop(Camera.DEFAULT_AV_CHANNEL);
        camera.disconnect();
        camera.registerIOTCListener(this);
        camera.connect(uid);
        camera.start(Camera.DEFAULT_AV_CHANNEL, deviceInfo.View_Account, deviceInfo.View_Password);
    }

    private void resetRetryAndRequestInfo() {
        retryCount = 0;
        camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
                AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
                AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
    }

    @Override
    public void receiveChannelInfo(com.tutk.IOTC.Camera camera, int avChannel,
                                   int resultCode) {

    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only format replies carry a "data" bundle. Session messages use arg1 and upgrade
            // messages use obj.
            Bundle data = msg.getData();
            byte[] byteData = data.getByteArray("data");
            // Every message first hides the progress dialog. This closes the format wait and the
            // reconnect wait.
            DialogUtil.hideProgressDialog();
            switch (msg.what) {
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP:
                    // The code reads byte 4 of the reply as the result, and zero takes the success
                    // path. On success, device info is requested again to refresh the storage
                    // figures, and the format row is disabled until that reply arrives.
                    if (byteData[4] == 0) {
                        //格式化成功
                        DialogUtil.showFinishDialog(context,getString(R.string.tips_format_sdcard_success));
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.hideProgressDialog();
                            }
                        },1000);
                        if (camera != null) {
                            camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
                                    AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
                                    AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq
                                            .parseContent());
                            formatLayout.setEnabled(false);
                        }
                    } else {
                        //格式化失败

                        Toast.makeText(context,
                                getText(R.string.tips_format_sdcard_failed).toString(),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP:
                    formatLayout.setEnabled(true);
                    break;
                case HANDLER_SESSION:
                    int sessionState = msg.arg1;
                    // Trace: code 2 takes the connected branch. Code 1 matches neither branch and
                    // does nothing. Any other code, say -1, marks the device offline and, on the
                    // first time, reconnects silently after 500 ms.
                    if (sessionState != sessionStateConnected && sessionState != sessionStateReady) {
                        deviceInfo.Online = false;
                        deviceInfo.statusInt = sessionState;
                        // one silent reconnect attempt before asking the user
                        if (retryCount < 1) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    reconnectCamera();
                                }
                            }, 500);
                            retryCount++;
                        } else {
                            // retryCount is not raised here, so after the one silent retry every
                            // further lost session shows this dialog. Only the reconnect choice
                            // acts.
                            DialogUtil.showSureAndCancelDialog(context, new DialogCallback() {
                                @Override
                                public void onSureClick() {
                                    reconnectCamera();
                                }

                                @Override
                                public void onCancelClick() {

                                }
                            }, getString(R.string.camera_status_lost), getString(R.string.cancel),
                                    getString(R.string.txt_reconnect_camera));
                        }
                    } else if (sessionState == sessionStateConnected) {
                        //连接建立成功
                        DialogUtil.hideProgressDialog();
                        // Reconnected: the silent retry becomes available again and device info is
                        // requested once more.
                        resetRetryAndRequestInfo();
                    }
                    break;
                case 1:
                    upgradeJson = (String) msg.obj;
                    JSONObject jsonObjectNotTrue;
                    try {
                        // Expects a top-level "versionNo" string and a "version" object holding
                        // "upgradeUrl" and "represent". A missing key throws JSONException, which
                        // is only printed, and the hint stays hidden.
                        jsonObjectNotTrue = new JSONObject(upgradeJson);
                        JSONObject jsonObject = jsonObjectNotTrue.getJSONObject("version");
                        String version = (String) jsonObjectNotTrue.get("versionNo");
                        String url = (String) jsonObject.get("upgradeUrl");
                        String describe = (String) jsonObject.get("represent");
                        LogUtil.d("version:"+version +" url:"+url+" represent:"+describe);
                        latestVersion = version;
                        // When compareHardwareVersion(server version, current version) returns
                        // true, the row shows newTips and is enabled. Otherwise it shows
                        // softUpdateLatest and stays disabled.
                        if (CommonUtil.compareHardwareVersion(version,currentVersion)){
                            promoteText.setVisibility(View.VISIBLE);
                            promoteText.setText(getString(R.string.newTips));
                            hardVersionLayout.setEnabled(true);
                        } else {
                            promoteText.setVisibility(View.VISIBLE);
                            promoteText.setText(getString(R.string.softUpdateLatest));
                            hardVersionLayout.setEnabled(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };

    @Override
    public void receiveIOCtrlData(com.tutk.IOTC.Camera camera, int avChannel,
                                  int avIOCtrlMsgType, byte[] data) {
        // Reply layout as read here: model in bytes 0–15 and vendor in bytes 16–31, each cut at
        // the first zero byte, then little-endian ints for the version at 32, the total at 40 and
        // the free space at 44. The payload therefore needs at least 48 bytes.
        if (avIOCtrlMsgType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP) {
            byte[] szModel = new byte[16];
            byte[] szVendor = new byte[16];
            System.arraycopy(data, 0, szModel, 0, 16);
            System.arraycopy(data, 16, szVendor, 0, 16);
            deviceModel = new String(bytesToString(szModel));
            final String vendor = new String(bytesToString(szVendor));
            final int versionCode = Packet.byteArrayToInt_Little(data, 32);
            final int storageFree = Packet.byteArrayToInt_Little(data, 44);
            final int storageTotal = Packet.byteArrayToInt_Little(data, 40);
            // The views and networkUtil are used only inside this UI-thread runnable.
            DeviceInfoActivity.this.runOnUiThread(new Runnable() {
                @SuppressLint("SetTextI18n")
                @Override
                public void run() {
                    currentVersion = CommonUtil.getVersion(versionCode);
                    modelText.setText(deviceModel);
                    versionText.setText(currentVersion);
                    vendorText.setText(vendor);
                    storageFreeText.setText(String.valueOf(storageFree)
                            + " MB");
                    // Shows free over total. For example, free 1024 and total 30000 give "1024
                    // MB/30000 MB".
                    storageTotalText.setText(String.valueOf(storageFree)
                            + " MB" + "/" + String.valueOf(storageTotal)
                            + " MB");
                    // Enables the format row and hides any progress dialog through the handler.
                    handler.sendEmptyMessage(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP);
                    // The lookup uses the URL-encoded model name and the current language. Its
                    // answer arrives in callDataCallbackSuc.
                    String url = "http://upgrade-server.example:8080/ipcserver/upgrade/getUpgrade?softwareName="+Uri.encode(deviceModel)+"&systemName=HardWare&language="+ CommonUtil.getCurrentLauguage();
                    networkUtil.callNetword(context,url);
                }
            });
        }
        // The whole format reply goes to the handler in a bundle under "data", where byte 4 is
        // checked.
        if (avIOCtrlMsgType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP) {
            Bundle bd = new Bundle();
            bd.putInt("sessionChannel", avChannel);
            bd.putByteArray("data", data);
            Message msg = new Message();
            msg.what = avIOCtrlMsgType;
            msg.setData(bd);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void receiveFrameH264Data(Camera camera, int avChannel, byte[] data) {

    }

    /**
     * Chosen as a what value distinct from 1 and from the two IOCTRL types the handler switches
     * on.
     */
    private final static int HANDLER_SESSION = 10000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("返回的值:requestCode->" + requestCode +" resultCode:"+resultCode);
        // Request code 1 is the upgrade screen. Its OK result is passed up and this screen closes.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Collects bytes up to the first zero. For example, {'A','B',0,'C'} gives "AB", and a field
     * with no zero byte is read in full.
     */
    private static String bytesToString(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (data[i] != 0x00)
                buf.append((char) data[i]);
            else
                break;
        }
        return buf.toString();
    }

    @Override
    public void callDataCallbackSuc(String data) {
        LogUtil.d(""+data);
        Message message = this.handler.obtainMessage();
        message.obj = data;
        message.what = 1;
        message.sendToTarget();
    }

    @Override
    public void callDataCallbackFail(String data) {
        LogUtil.d(""+data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.hardVersionLayout:
                // Passes the ids, model, current version and raw upgrade JSON to the upgrade
                // screen. Request code 1 matches the check in onActivityResult.
                Intent intent = new Intent(context,UpdateHardwareActivity.class);
                intent.putExtra("dev_uid",uid);
                intent.putExtra("dev_uuid",uuid);
                intent.putExtra("dev_mode",deviceModel);
                intent.putExtra("currentVersion",currentVersion);
                intent.putExtra("intent_update_url",upgradeJson);
                startActivityForResult(intent,1);
                break;
        }
    }
}
