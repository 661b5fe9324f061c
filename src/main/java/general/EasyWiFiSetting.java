package general;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mirovel.p2pcam.prolinkmcam.R;
import com.mirovel.util.WifiAdmin;
import com.pelmelia.utils.LogUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.DELUX.Custom_Ok_Dialog;
import com.tutk.P2PCam264.MyCamera;

/**
 * Puts a camera on the home Wi-Fi from its own access point: joins the camera's AP, connects to
 * the camera, sends it the home network, then returns the phone to the home network. The outcome
 * is a Custom_Ok_Dialog on the activity whose choice is 0 on success and 1 on failure.
 */
public class EasyWiFiSetting {
    private static final long JOIN_AP_DELAY_MS = 5000;
    private static final long TIMEOUT_MS = 60000;

    private final Context context;
    private final Activity activity;
    private final String devName;
    private final String uid;
    private final String devPwd;
    private final String apSsid;
    private final String apPwd;
    private final String wifiSsid;
    private final String wifiPwd;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final WifiAdmin wifiAdmin;
    private MyCamera camera;
    private boolean done;

    private final IRegisterIOTCListener listener = new IRegisterIOTCListener() {
        @Override
        public void receiveSessionInfo(Camera cam, int resultCode) {
            if (isFailure(resultCode)) {
                finish(false);
            }
        }

        @Override
        public void receiveChannelInfo(Camera cam, int avChannel, int resultCode) {
            if (resultCode == 2) {
                byte encType = (byte) (wifiPwd.isEmpty() ? 1 : 3);
                cam.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ,
                        AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.parseContent(wifiSsid.getBytes(), wifiPwd.getBytes(),
                                (byte) 0, encType));
            } else if (isFailure(resultCode)) {
                finish(false);
            }
        }

        @Override
        public void receiveIOCtrlData(Camera cam, int avChannel, int ioType, byte[] data) {
            if (ioType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP) {
                finish(Packet.byteArrayToInt_Little(data, 0) == 0);
            }
        }
    };

    public EasyWiFiSetting(Context context, Activity activity, String devName, String uid, String devPwd,
                           String apSsid, String apPwd, String wifiSsid, String wifiPwd) {
        this.context = context.getApplicationContext();
        this.activity = activity;
        this.devName = devName;
        this.uid = uid;
        this.devPwd = devPwd;
        this.apSsid = apSsid;
        this.apPwd = apPwd == null ? "" : apPwd;
        this.wifiSsid = wifiSsid;
        this.wifiPwd = wifiPwd == null ? "" : wifiPwd;
        wifiAdmin = new WifiAdmin(this.context);
    }

    public void startSetWiFi() {
        joinNetwork(apSsid, apPwd);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                camera = new MyCamera(devName, uid, "admin", devPwd);
                camera.registerIOTCListener(listener);
                camera.connect(uid);
                camera.start(Camera.DEFAULT_AV_CHANNEL, "admin", devPwd);
            }
        }, JOIN_AP_DELAY_MS);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish(false);
            }
        }, TIMEOUT_MS);
    }

    public void unregisterIOTCListener() {
        if (camera != null) {
            camera.unregisterIOTCListener(listener);
        }
    }

    public void release() {
        if (camera != null && !done) {
            camera.stop(Camera.DEFAULT_AV_CHANNEL);
            camera.disconnect();
        }
    }

    public void stopHandler() {
        handler.removeCallbacksAndMessages(null);
    }

    private static boolean isFailure(int resultCode) {
        return resultCode != 1 && resultCode != 2;
    }

    private void finish(boolean success) {
        if (done) {
            return;
        }
        done = true;
        LogUtil.d("EasyWiFiSetting", uid + " Wi-Fi set: " + success);
        handler.removeCallbacksAndMessages(null);
        if (camera != null) {
            camera.unregisterIOTCListener(listener);
            camera.stop(Camera.DEFAULT_AV_CHANNEL);
            camera.disconnect();
        }
        joinNetwork(wifiSsid, wifiPwd);
        if (!activity.isFinishing()) {
            new Custom_Ok_Dialog(activity, activity.getString(success ? R.string.wifi_config_success : R.string.dialog_setting_fail),
                    activity.getString(R.string.ok), success ? 0 : 1).show();
        }
    }

    private void joinNetwork(String ssid, String pwd) {
        wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(context, ssid, pwd, pwd.isEmpty() ? 1 : 3));
    }
}
