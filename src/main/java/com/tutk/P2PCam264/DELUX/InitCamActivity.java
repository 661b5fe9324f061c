package com.tutk.P2PCam264.DELUX;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mirovel.p2pcam.prolinkmcam.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.P2PCam264.DeviceInfo;
import com.tutk.P2PCam264.MyCamera;

import java.util.ArrayList;
import java.util.List;

import general.DatabaseManager;

/**
 * Base of the camera list screen and home of the device lists every screen reads: CameraList
 * and DeviceList hold the same devices at the same indexes. onCreate fills them from the
 * database; the camera replies the list screen acts on reach the protected hooks on the UI thread.
 */
public class InitCamActivity extends Activity {
    public static final ArrayList<MyCamera> CameraList = new ArrayList<MyCamera>();
    public static final ArrayList<DeviceInfo> DeviceList = new ArrayList<DeviceInfo>();
    /** Set by a screen that already runs a camera's stream, so live view attaches without restarting it. */
    public static boolean mStartShowWithoutIOCtrl;
    public static boolean mSupportBaidu;

    /** UIDs of the devices, comma-separated, as the push server takes them. */
    protected String ipcDeviceIdList = "";

    private final Handler replyHandler = new Handler(Looper.getMainLooper());

    private final IRegisterIOTCListener replyListener = new IRegisterIOTCListener() {
        @Override
        public void receiveIOCtrlData(final Camera camera, int avChannel, final int ioType, final byte[] data) {
            replyHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchReply((MyCamera) camera, ioType, data);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadCameraList(this);
        List<String> uids = new ArrayList<String>();
        for (DeviceInfo info : DeviceList) {
            uids.add(info.UID);
        }
        ipcDeviceIdList = TextUtils.join(",", uids);
        INIT_CAMERA_LIST_OK();
    }

    /** Listens to every listed camera again, which also covers cameras added while this screen was away. */
    @Override
    protected void onResume() {
        super.onResume();
        for (MyCamera camera : CameraList) {
            camera.unregisterIOTCListener(replyListener);
            camera.registerIOTCListener(replyListener);
        }
    }

    @Override
    protected void onDestroy() {
        for (MyCamera camera : CameraList) {
            camera.unregisterIOTCListener(replyListener);
        }
        super.onDestroy();
    }

    /** Replaces both lists with the devices stored in the database, each not yet connected. */
    static void loadCameraList(Context context) {
        CameraList.clear();
        DeviceList.clear();
        DatabaseManager db = DatabaseManager.getInstance(context);
        db.open();
        Cursor cursor = db.queryAllDevices();
        try {
            while (cursor.moveToNext()) {
                String nickName = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseManager.DEV_NICKNAME));
                String uid = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseManager.DEV_UID));
                String viewAcc = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseManager.VIEW_ACC));
                String viewPwd = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseManager.VIEW_PWD));
                MyCamera camera = new MyCamera(nickName, uid, viewAcc, viewPwd);
                camera.LastAudioMode = 1;
                DeviceInfo info = new DeviceInfo(cursor.getLong(cursor.getColumnIndexOrThrow(DatabaseManager.ID)), camera.getUUID(),
                        nickName, uid, viewAcc, viewPwd, context.getString(R.string.connstus_connecting),
                        cursor.getInt(cursor.getColumnIndexOrThrow(DatabaseManager.EVENT_NOTIFICATION)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(DatabaseManager.CAMERA_CHANNEL)), null);
                info.statusInt = 1;
                info.ShowTipsForFormatSDCard = cursor.getInt(cursor.getColumnIndexOrThrow(DatabaseManager.ASK_FORMAT_SDCARD)) != 0;
                CameraList.add(camera);
                DeviceList.add(info);
            }
        } finally {
            cursor.close();
            db.close();
        }
    }

    private void dispatchReply(MyCamera camera, int ioType, byte[] data) {
        DeviceInfo info = null;
        for (DeviceInfo candidate : DeviceList) {
            if (candidate.UUID.equalsIgnoreCase(camera.getUUID())) {
                info = candidate;
                break;
            }
        }
        if (info == null) {
            return;
        }
        if (ioType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP) {
            IOTYPE_USER_IPCAM_DEVINFO_RESP(camera, info, data);
        } else if (ioType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_EVENT_REPORT) {
            IOTYPE_USER_IPCAM_EVENT_REPORT(info, data);
        } else if (ioType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP) {
            IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP(data);
        }
    }

    /** Called at the end of onCreate, once both lists are filled. */
    protected void INIT_CAMERA_LIST_OK() {
    }

    protected void IOTYPE_USER_IPCAM_DEVINFO_RESP(MyCamera camera, DeviceInfo deviceInfo, byte[] data) {
    }

    protected void IOTYPE_USER_IPCAM_EVENT_REPORT(DeviceInfo deviceInfo, byte[] data) {
    }

    protected void IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP(byte[] data) {
    }

    /**
     * Display name of an event type: the camera's event list uses 0 full-time recording and
     * 1 motion; its alarms 2 call, 3 passer-by, 4 motion, 5 sound, 6 low battery; the event
     * screens 18 full-time, 19 snapshot and 20 phone recording.
     */
    public static String getEventType(Context context, int eventType, boolean unused) {
        switch (eventType) {
            case 0:
            case 18:
                return context.getString(R.string.evttype_fulltime_recording);
            case 1:
                return context.getString(R.string.evttype_motion_detection);
            case 2:
                return context.getString(R.string.msg_open_device_call);
            case 3:
                return context.getString(R.string.msg_open_device_pir);
            case 4:
                return context.getString(R.string.msg_open_device_move1);
            case 5:
                return context.getString(R.string.msg_open_device_sound);
            case 6:
                return context.getString(R.string.msg_open_device_low_power);
            case 19:
                return context.getString(R.string.eventSnapPic);
            case 20:
                return context.getString(R.string.eventLocalRecord);
            default:
                return "Event " + eventType;
        }
    }
}
