/*
 * Main device-list screen of the camera app. It keeps the inherited DeviceList and CameraList
 * aligned by index, so the DeviceInfo at position i always describes the MyCamera at position i;
 * every add, remove and sort below preserves that pairing. Connection callbacks from the IOTC
 * camera layer are turned into Messages for cameraStatusHandler, which updates each row's status
 * text, statusInt and Online flag and schedules a list redraw. mainHandler handles UI-only
 * messages: the upgrade check started in onStart, the end of pull-to-refresh, the no-network
 * banner and firmware checks. Results from the add, settings and live-view screens change both
 * lists, the database and the per-device push preferences, and a four-view mode lets the user tick
 * up to four devices for PlayFourActivity.
 */
package com.tutk.P2PCam264.DELUX;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import talvevik.CommonMethod;
import talvevik.CommonUtil;
import talvevik.ConstantUtil;
import talvevik.DialogCallback;
import talvevik.DialogUtil;
import talvevik.MySharedPreferenceUtil;
import talvevik.ToastUtil;

import com.dalnotro.netmonitorlibrary.netStateLib.NetChangeObserver;
import com.dalnotro.netmonitorlibrary.netStateLib.NetStateReceiver;
import com.dalnotro.netmonitorlibrary.netStateLib.NetUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.okhttplib.HttpInfo;
import com.okhttplib.OkHttpUtil;
import com.mirovel.p2pcam.prolinkmcam.AddDeviceQcodeActivity;
import com.mirovel.p2pcam.prolinkmcam.DeviceMoreActivity;
import com.mirovel.p2pcam.prolinkmcam.FAQActivity;
import com.mirovel.p2pcam.prolinkmcam.LiveViewHanderActivity;
import com.mirovel.p2pcam.prolinkmcam.MemuSupportActivity;
import com.mirovel.p2pcam.prolinkmcam.PlayFourActivity;
import com.mirovel.p2pcam.prolinkmcam.R;
import com.mirovel.util.ActivityTaskManager;
import com.mirovel.util.DatagramThread;
import com.mirovel.util.NetworkUtil;
import com.mirovel.util.PrefUtil;
import com.pelmelia.utils.LogUtil;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Monitor;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.Custom_Dialog_Edit;
import com.tutk.P2PCam264.DeviceInfo;
import com.mirovel.p2pcam.prolinkmcam.EventStickyDisplayHandlerActivity;
import com.tutk.P2PCam264.MyCamera;
import com.tutk.P2PCam264.onDropbox.LinkDropBoxActivity;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;

import general.DatabaseManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMultiViewHanlerActivity extends InitCamActivity implements SwipeRefreshLayout.OnRefreshListener , View.OnClickListener, CommonUtil.NetworkStatusCallback, NetChangeObserver, NetworkUtil.CallDataCallback, IRegisterIOTCListener, Custom_OkCancle_Dialog.OkCancelDialogListener, Custom_popupWindow.On_PopupWindow_click_Listener {
    public static final int CAMERA_MAX_LIMITS = 100;
    public static final int CLEAR_ALL = -1;
    public static final int MODE_EVENT = 0;
    public static final int MODE_GALLERY = 1;
    /**
     * Request code for AddDeviceQcodeActivity; the first branch of onActivityResult matches it to
     * append or update a device.
     */
    public static final int REQUEST_CODE_CAMERA_ADD = 0;
    public static final boolean SupportOnDropbox = true;
    public static final boolean SupportDeviceOnCloud = false;

    public static int nRDT_ID;

    private RelativeLayout btnExit;
    private LayoutInflater inflater;
    private Context context;
    private WifiManager wifiManager;
    /**
     * Set when onRefresh queues a reconnect and cleared by mainHandler message 3, so further pull
     * gestures are ignored until the reconnect pass has finished.
     */
    private boolean refreshing;
    private RelativeLayout btnFaq;
    private TextView updateTipView;
    private ListView deviceList;
    private MainDeviceAdater deviceAdapter;
    private RelativeLayout titleLayout;
    private LinearLayout noNetworkLayout;
    private NetworkUtil networkUtil;
    /**
     * Raw text of the last upgrade-server response; the About screen receives it as the
     * intent_flag extra.
     */
    private String serverResponse;
    private NotificationManager notificationManager;
    /**
     * Maps a device UID to the device-side time, in milliseconds, of the last event notification
     * shown for it; IOTYPE_USER_IPCAM_EVENT_REPORT reads it to enforce the per-device interval.
     */
    private final HashMap<String, Long> lastEventNotice = new HashMap<>();
    private LinearLayout fourViewButtons;
    /**
     * Only element 0 is read here, as the channel passed to stopShow when removeCamera tears a
     * camera down.
     */
    public int[] arrSelectedChannel = new int[4];
    private LinearLayout barBtn = null;// 标题栏左边抽屉按钮
    private ImageButton btnPlus = null;
    private ImageButton addDevice=null;
    private LinearLayout addDeviceLayout;
    private boolean editMode = false;// 编辑模式
    private enum ViewMode {
        VIEW, LIST
    }
    /**
     * Only assigned here in this class, so deleteDeviceFromIntent and toggleEditMode always take
     * their VIEW branches.
     */
    private ViewMode viewMode = ViewMode.VIEW;
    /**
     * Screen width in pixels, read once in onCreate; the adapter sizes every thumbnail to 9/16 of
     * it.
     */
    private int screenWidth;
    /**
     * True while the user is picking devices for the four-way view: rows show check boxes, tapping
     * a thumbnail toggles its tick instead of opening live view, and the title bar shows the
     * confirm and cancel buttons.
     */
    private boolean fourViewMode;
    private SlidingMenu slidingMenu;
    private SwipeRefreshLayout swipeRefresh;
    private RelativeLayout btnEvent;
    private Button btnGallery;
    private Button btnRecording;
    private Button btnPush;
    private RelativeLayout btnAbout;
    /**
     * Sort key that reconnectCameras gives to connected devices (statusInt 2); every other device
     * gets 0.
     */
    private final int modeOne = 1;
    private final int gridCount = 4;
    private final int statusFive = 5;

    private final int permissionRequestCode = 101;

    /**
     * Message what codes for cameraStatusHandler: stateOne carries channel results from
     * receiveChannelInfo, stateTwo carries session results from receiveSessionInfo.
     */
    private final int stateOne = 1;
    private final int stateTwo = 2;
    private final int stateThree = 3;

    /**
     * Bundle keys shared by the two IOTC callbacks that build status messages and by
     * cameraStatusHandler, which reads them back.
     */
    private final String requestDeviceKey = "requestDevice";
    private final String deviceUidKey = "DEVICE_UID";
    private final String resultCodeKey = "resultCode";
    private Button fourViewSure;
    private Button fourViewCancel;
    private boolean firstLoad = true;
    /**
     * Set just before the settings or live-view screen is opened and reset in onStart.
     */
    private boolean awaitingResult = false;
    private HashMap<String, Integer> statusMap = new HashMap<String, Integer>();

    /**
     * SwipeRefreshLayout calls this for each pull. The reconnect pass is posted to mainHandler
     * rather than run inline, and the refreshing flag makes a second pull a no-op until message 3
     * arrives at the end of reconnectCameras.
     */
    @Override
    public void onRefresh() {
        LogUtil.d("下拉刷新:"+refreshing);
        if (!refreshing) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        reconnectCameras();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            refreshing = true;
        }
    }

    /**
     * Handles a relaunch with extras. enterType 1 replaces the stored password of a known device
     * and reconnects it; 2 adds a new device to both lists and the database and connects it; 3 and
     * 4 just start a connection for dev_uid through Start; any other value, including a missing
     * key, which getInt reads as 0, returns without doing anything.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ActivityTaskManager.getInstance().closeAllActivity();
        Bundle delta = intent.getExtras();
        LogUtil.d("onNewIntent:"+delta);
        if (delta != null) {
            int intent_flag = delta.getInt("enterType");
            LogUtil.d("onNewIntent:"+intent_flag);
            switch (intent_flag) {
                case 1:
                    long db_id = delta.getLong("db_id");
                    String dev_nickname = delta.getString("dev_nickname");
                    String dev_uid = delta.getString("dev_uid");
                    String camera_view_acc = delta.getString("view_acc");
                    String camera_view_pwd = delta.getString("view_pwd");
                    int camera_channel = delta.getInt("camera_channel");
                    MyCamera cameratemp = null;
                    DeviceInfo devinfo = null;
                    // This loop has no break, so when several cameras share the UID the last one
                    // is used, while the DeviceList loop below stops at the first match.
                    for (MyCamera camera : CameraList) {
                        if (dev_uid.equalsIgnoreCase(camera.getUID())) {
                            cameratemp = camera;
                        }
                    }
                    for (DeviceInfo info : DeviceList) {
                        if (dev_uid.equalsIgnoreCase(info.UID)) {
                            devinfo = info;
                            break;
                        }
                    }
                    // Only the password is taken from the extras; nickname, account, notification
                    // mode and channel are written back with the values already held in the
                    // DeviceInfo.
                    devinfo.View_Password = camera_view_pwd;
                    DatabaseManager databaseManager = DatabaseManager.getInstance(context);
                    databaseManager.open();
                    databaseManager.updateDeviceInfoByDBID(devinfo.DBID, devinfo.UID, devinfo.NickName, "", "", devinfo.View_Account, devinfo.View_Password, devinfo.EventNotification, devinfo.ChannelIndex);
                    databaseManager.close();
                    // Disconnect, re-register this activity as listener, connect by UID and start
                    // channel 0: the reconnect order used in several places in this class.
                    cameratemp.disconnect();
                    cameratemp.registerIOTCListener(this);
                    cameratemp.connect(dev_uid);
                    cameratemp.start(0, camera_view_acc, camera_view_pwd);
                    return;
                case 2:
                    String dev_nickname2 = delta.getString("dev_nickname");
                    String dev_uid2 = delta.getString("dev_uid");
                    String camera_view_acc2 = delta.getString("view_acc");
                    String camera_view_pwd2 = delta.getString("view_pwd");
                    int camera_channel2 = delta.getInt("camera_channel");
                    // The new camera and its DeviceInfo are appended to the ends of both lists in
                    // the same step, which keeps the index pairing that the adapter and
                    // cameraStatusHandler depend on.
                    MyCamera camera = new MyCamera(dev_nickname2, dev_uid2, camera_view_acc2, camera_view_pwd2);
                    camera.LastAudioMode = 1;
                    DeviceInfo tempInfo = new DeviceInfo(0, camera.getUUID(), dev_nickname2, dev_uid2, camera_view_acc2, camera_view_pwd2, "", 3, camera_channel2, null);
                    // statusInt 1 makes the row draw as connecting with the offline badge until a
                    // real channel or session result arrives.
                    tempInfo.statusInt = 1;
                    tempInfo.Online = false;
                    //添加到列表显示
                    DeviceList.add(tempInfo);
                    CameraList.add(camera);

                    //添加到数据库
                    DatabaseManager databaseManager5 = DatabaseManager.getInstance(context);
                    databaseManager5.open();
                    // The database row id is known only after the insert, so it is copied into the
                    // DeviceInfo that is already in the list.
                    tempInfo.DBID = databaseManager5.addDevice(dev_nickname2, dev_uid2, "", "", "admin", camera_view_pwd2, 3, camera_channel2);
                    databaseManager5.close();
                    deviceAdapter.notifyDataSetChanged();
                    camera.disconnect();
                    camera.registerIOTCListener(this);
                    camera.connect(dev_uid2);
                    camera.start(0, camera_view_acc2, camera_view_pwd2);
                    // Announces the added UID under the add action; a delete action with the UID
                    // is sent when a device is removed through the settings screen.
                    Intent i=new Intent("com.example.broadcasttest.add");
                    i.putExtra("uid",dev_uid2);
                    sendBroadcast(i);
                    break;
                case 3:
                case 4:
                    break;
                default:
                    return;
            }
            // Reached only for enterType 3 and 4; the first matching DeviceInfo and the last
            // matching camera for dev_uid are passed to Start.
            String dev_uid3 = delta.getString("dev_uid");
            MyCamera cameratemp3 = null;
            DeviceInfo devinfo3 = null;
            for (MyCamera camera : CameraList) {
                if (dev_uid3.equalsIgnoreCase(camera.getUID())) {
                    cameratemp3 = camera;
                }
            }
            for (DeviceInfo info : DeviceList) {
                if (dev_uid3.equalsIgnoreCase(info.UID)) {
                    devinfo3 = info;
                    break;
                }
            }
            Start(cameratemp3, devinfo3, 0);
        }
    }

    /**
     * Each time the screen becomes visible, the leftover update package is removed, the awaiting
     * and add flags are reset and a new NetworkUtil queries the upgrade server on a background
     * thread. The reply comes back through callDataCallbackSuc, and onStop detaches the callback
     * again.
     */
    @Override
    public void onStart() {
        super.onStart();
        File oldUpdateFile = new File(ConstantUtil.UpdateFileUrl, "Acme.apk");
        if (oldUpdateFile.exists()) {
            oldUpdateFile.delete();
        }
        awaitingResult = false;
        ConstantUtil.addType = false;
        networkUtil = new NetworkUtil();
        networkUtil.setCallDataCallback(this);
        new Thread(new NetworkRefreshTask()).start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen always drops four-view selection, so the list returns in normal mode
        // with every tick cleared.
        exitFourViewMode();
        networkUtil.setCallDataCallback(null);
    }

    /**
     * Forwards the upgrade reply to mainHandler as message 1, so the version parse and the
     * update-tip change run on the handler's thread, and keeps the raw text for the About screen.
     */
    @Override
    public void callDataCallbackSuc(String response) {
        Message message = mainHandler.obtainMessage();
        message.what = 1;
        message.obj = response;
        message.sendToTarget();
        serverResponse = response;
    }

    @Override
    public void callDataCallbackFail(String response) {
    }

    /**
     * Runs on the thread started in onStart: it builds the upgrade query with the current language
     * and hands it to NetworkUtil, whose callbacks are this activity.
     */
    class NetworkRefreshTask implements Runnable {

        @Override
        public void run() {
            String url = "http://ipcserver.example:8080/ipcserver/upgrade/getUpgrade?softwareName=Acme&systemName=Android&language=" + CommonUtil.getCurrentLauguage();
            networkUtil.callNetword(context, url);

        }
    }

    public static final int REQUEST_CODE_CAMERA_VIEW = 1;
    public static final int REQUEST_CODE_CAMERA_EDIT = 2;

    /**
     * Result codes, compared against resultCode rather than requestCode, so
     * REQUEST_CODE_CAMERA_EDIT_DELETE_OK sharing the value 1 with REQUEST_CODE_CAMERA_VIEW does
     * not collide.
     */
    public static final int REQUEST_CODE_CAMERA_EDIT_DELETE_OK = 1;
    public static final int REQUEST_CODE_CAMERA_EDIT_DATA_OK = 5;
    public static final int REQUEST_CODE_LOGIN = 7;
    public static final int REQUEST_CODE_LOGIN_QUIT = 8;
    public static final int REQUEST_CODE_PUSH_SETTINGS = 9;

    /**
     * Posts the stored push token and the inherited ipcDeviceIdList to the push server
     * asynchronously; success and failure are only logged and nothing in this screen waits on the
     * result.
     */
    private void syncPushAccount() {
        String d2 = PrefUtil.getString(context, "aliyun_device_id", "");
        String url = "http://pushserver.example:8080/acmepushserver/cleanIpc";
        HttpInfo.Builder infoBuilder = new HttpInfo.Builder().setUrl(url);
        infoBuilder.addParam("appTokenId", d2);
        infoBuilder.addParam("ipcDeviceIdList", ipcDeviceIdList);
        HttpInfo info = infoBuilder.build();
        OkHttpUtil.getDefault().doPostAsync(info, new com.okhttplib.callback.Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                LogUtil.d("同步当前帐号push成功:" + info.getRetDetail());
            }

            @Override
            public void onFailure(HttpInfo info) {
                LogUtil.d("同步当前帐号push失败:" + info.getRetDetail());
            }
        });
    }

    /**
     * Returns the versionNo field of the JSON reply and also stores it under
     * pref_soft_version_code; if the text is not JSON or the key is missing, getString throws and
     * the method returns null. Example: a reply of {"versionNo":"1.2.3"} returns "1.2.3".
     */
    private String parseVersionNo(String serverResponse) {
        String versionNo = null;
        try {
            JSONObject object1 = new JSONObject(serverResponse);
            versionNo = object1.getString("versionNo");
            MySharedPreferenceUtil.putString(context, "pref_soft_version_code", versionNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return versionNo;
    }

    /**
     * UI message handler. 1 parses the upgrade reply, 3 ends a pull-to-refresh, 4 shows and 5
     * hides the no-network banner, and the device-info response code runs the firmware check;
     * other what values are ignored.
     */
    Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String versionNo = parseVersionNo((String) msg.obj);
                    if (versionNo != null && !"".equals(versionNo)) {
                        LogUtil.d("当前的版本号:" + versionNo);
                        // The drawer's update tip is shown when compareHardwareVersion returns
                        // true for the server version and the installed version name, and hidden
                        // otherwise; a null or empty versionNo leaves the tip as it was.
                        if (CommonUtil.compareHardwareVersion(versionNo, CommonUtil.getVersionName(context))) {
                            updateTipView.setVisibility(View.VISIBLE);
                        } else {
                            updateTipView.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 3:
                    deviceAdapter.notifyDataSetChanged();
                    swipeRefresh.setRefreshing(false);
                    refreshing = false;
                    break;
                case 4:
                    if (noNetworkLayout.getVisibility() == View.GONE) {
                        noNetworkLayout.setVisibility(LinearLayout.VISIBLE);
                    }
                    break;
                case 5:
                    if (noNetworkLayout.getVisibility() == View.VISIBLE) {
                        noNetworkLayout.setVisibility(LinearLayout.GONE);
                    }
                    break;
                // Firmware check for a camera that has just connected: cameraStatusHandler
                // requests device info, and receiveIOCtrlData forwards the reply here.
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP:
                    Bundle bundle817 = msg.getData();
                    byte[] data817 = bundle817.getByteArray("data");

                    // The firmware version is the little-endian int at bytes 32 to 35, so the
                    // reply must be at least 36 bytes long.
                    byte[] result = new byte[4];
                    System.arraycopy(data817, 32, result, 0, 4);
                    int firmwareVersion = Packet.byteArrayToInt_Little(result, 0);
                    MyCamera camera = (MyCamera) msg.obj;

                    String version = CommonUtil.getVersion(firmwareVersion);
                    // The dotted version text is joined into one number by dropping the dots; for
                    // example "2.1.5" becomes 215, which is below 20111 and counts as outdated.
                    String[] vsplit = version.split("\\.");
                    String realVersion = "";
                    for (int i = 0; i < vsplit.length; i++) {
                        realVersion += vsplit[i];
                    }
                    try {
                        int version2 = Integer.valueOf(realVersion);
                        // onCreate sets this flag to true on every launch and the first outdated
                        // camera clears it, so the must-update dialog appears at most once per
                        // launch however many cameras report old firmware.
                        boolean isFrist = MySharedPreferenceUtil.getBoolean(context, "pref_first_enter_app", false);
                        LogUtil.d("显示的版本:" + version2 + " localVersion:" + version + " " + isFrist);
                        if (version2 < 20111 && isFrist) {
                            MySharedPreferenceUtil.putBoolean(context, "pref_first_enter_app", false);
                            DialogUtil.showDialogOperateConfirm(context, new DialogCallback() {
                                @Override
                                public void onSureClick() {
                                }

                                @Override
                                public void onCancelClick() {

                                }
                            }, getString(R.string.main_update_version_must), getString(R.string.ok));
                        }
                    } catch (Exception e) {
                        LogUtil.d("版本转换失败");
                    }
                    break;
            }
        }
    };

    /**
     * Snapshot bitmaps decoded once per UID. The adapter fills it lazily from
     * <screenFileUrl><UID>.png, and a live-view return replaces the entry, so the thumbnail
     * changes without decoding on every getView.
     */
    private HashMap<String,Bitmap> bitmapCache = new HashMap<String, Bitmap>();

    /**
     * Sets up the list, the drawer, the four-view controls, storage permission and the first
     * network check. barBtn and btnPlus are looked up before initViews because initViews attaches
     * the drawer listener to barBtn, and exitFourViewMode and the btnPlus handler need
     * addDeviceLayout, which initViews creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i("--------------onCreate----------------");
        setContentView(R.layout.newmulti_view_handler_activity);
        DatagramThread d = DatagramThread.getInstance();
        new Thread(d).start();
        // The second argument is 50 * 1024 = 51200, the size limit passed with the log path.
        AVAPIs.AV_Set_Log_Path(ConstantUtil.CrashUrl + "av_log.txt", 50 * 1024);
        inflater = LayoutInflater.from(this);
        context = this;
        fourViewMode = false;
        // Arms the one-time outdated-firmware dialog for this launch; the device-info case of
        // mainHandler clears it.
        MySharedPreferenceUtil.putBoolean(context, "pref_first_enter_app", true);
        screenWidth = CommonUtil.getScreenWidth(context);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        btnPlus = (ImageButton) this.findViewById(R.id.btn_plus1);
        barBtn = (LinearLayout) this.findViewById(R.id.bar_btn1);

        fourViewButtons = (LinearLayout) findViewById(R.id.fourViewButton);
        fourViewSure = (Button) findViewById(R.id.fourViewSure);
        fourViewCancel = (Button) findViewById(R.id.fourViewCancel);
        fourViewSure.setOnClickListener(new PlayFourClickListener());
        fourViewCancel.setOnClickListener(new ExitFourViewListener());
        initViews();
        initSlidingMenu();
        // With more than 4 devices, the plus button toggles tick selection, because at most 4 can
        // be played together; with 4 or fewer it plays all of them at once. Example: 3 devices
        // play indices 0, 1, 2 directly, while 5 devices enter selection mode.
        btnPlus.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                if (CameraList.size() > 4) {
                    if (!fourViewMode) {
                        fourViewMode = true;
                        barBtn.setVisibility(LinearLayout.GONE);
                        btnPlus.setVisibility(View.GONE);
                        addDeviceLayout.setVisibility(View.INVISIBLE);
                        fourViewButtons.setVisibility(View.VISIBLE);
                    } else {
                        exitFourViewMode();
                    }
                    deviceAdapter.notifyDataSetChanged();
                } else {
                    startPlayFour(false);
                }
            }
        });
        // When storage access is already granted the app directories are created now; otherwise
        // they are created in getCameraYes once the user grants request 101.
        if (AndPermission.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE
                ,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            createAppDirectories();
        }else {
            AndPermission.with(this)
                    .requestCode(permissionRequestCode)
                    .permission(Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .send();
        }
        int conectType = CommonUtil.isConnectType(context);
        // Connect type 1 shows a mobile-data warning and 0 offers network settings; any other
        // value hides the progress dialog and keeps the Wi-Fi's name and security (haveNetwork).
        if (1 == conectType) {
            DialogUtil.hideProgressDialog();
            DialogUtil.showDialogOperateConfirm(context, new DialogCallback() {
                @Override
                public void onSureClick() {

                }

                @Override
                public void onCancelClick() {

                }
            }, getString(R.string.live_mobile_network), getString(R.string.ok));
        } else if (conectType == 0) {
            DialogUtil.hideProgressDialog();
            DialogUtil.showDialogOperateConfirm(context, new DialogCallback() {
                @Override
                public void onSureClick() {
                    // On Android 6 and later, without the system write-settings grant, the user is
                    // sent to that grant page with request 0xC0DE; onActivityResult opens the
                    // settings page only after the grant is present.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.System.canWrite(context)) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                    Uri.parse("package:" + getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivityForResult(intent, 0xC0DE);
                        } else {
                            openWirelessSettings();
                        }
                    } else {
                        openWirelessSettings();
                    }
                }

                @Override
                public void onCancelClick() {
                }
            }, getString(R.string.live_no_network)
                    , getString(R.string.cancel)
                    , getString(R.string.live_no_network_setting));
        } else {
            DialogUtil.hideProgressDialog();
            haveNetwork();
        }
        // Registers for connectivity changes; onNetConnected and onNetDisConnect hide and show the
        // no-network banner, and onDestroy unregisters.
        NetStateReceiver.registerObserver(this);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted, including event notifications left from a
        // previous run.
        notificationManager.cancelAll();
        syncPushAccount();
    }
    /**
     * Collects DeviceList positions: only ticked rows when checkButton is true, otherwise every
     * row. An empty or oversized list only shows a toast. Otherwise PlayFourActivity receives the
     * positions, which are indices into DeviceList and so depend on its current order. Example:
     * ticks on rows 0 and 3 send [0, 3].
     */
    private void startPlayFour(boolean checkButton) {
        //四分屏播放所有设备
        List<Integer> lstBean = new ArrayList<>();
        if (checkButton) {
            for (int i = 0; i < DeviceList.size(); i++) {
                if (DeviceList.get(i).isFourViewShow()) {
                    LogUtil.d("选择的摄像机:" + DeviceList.get(i).UID);
                    LogUtil.d("拣择的摄像机:" + i);
                    lstBean.add(i);
                }
            }
        } else {
            for (int i = 0; i < DeviceList.size(); i++) {
                LogUtil.d("选择的摄像机:" + DeviceList.get(i).UID);
                lstBean.add(i);
            }
        }
        if (lstBean.size() == 0) {
            ToastUtil.showTips(context, R.string.playFour_no_camera_sel, 2000);
        } else if (lstBean.size() > 4) {
            ToastUtil.showTips(context, R.string.playFour_upper_max_support, 2000);
        } else {
            Intent intent = new Intent();
            // The cast is needed because putExtra takes a Serializable and the variable's type is
            // List; the object is an ArrayList.
            intent.putExtra("lstBean", (Serializable) lstBean);
            intent.setClass(context, PlayFourActivity.class);
            startActivity(intent);
        }
    }

    //退出四分屏模式
    private void exitFourViewMode() {
        fourViewMode = false;
        barBtn.setVisibility(LinearLayout.VISIBLE);
        btnPlus.setVisibility(View.VISIBLE);
        fourViewButtons.setVisibility(View.GONE);
        addDeviceLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < DeviceList.size(); i++) {
            DeviceList.get(i).setFourViewShow(fourViewMode);
        }
        deviceAdapter.notifyDataSetChanged();
    }
    private void openWirelessSettings() {
        // Above API 10 the general settings page opens, otherwise the wireless settings page.
        if (android.os.Build.VERSION.SDK_INT > 10) {
            startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
        } else {
            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }

    /**
     * Creates the crash-log, update-download and screenshot directories when missing; the
     * screenshot directory holds the <UID>.png files that the adapter shows as thumbnails.
     */
    private void createAppDirectories(){
        File crashFile = new File(ConstantUtil.CrashUrl);
        if (!crashFile.exists()) {
            crashFile.mkdirs();
            LogUtil.w("创建文件成功" + crashFile.getAbsolutePath());
        }
        File upGradeFile = new File(ConstantUtil.UpdateFileUrl);
        if (!upGradeFile.exists()) {
            upGradeFile.mkdirs();
            LogUtil.w("创建文件成功:" + upGradeFile.getAbsolutePath());
        }
        File screenShotDir = new File(ConstantUtil.screenFileUrl);
        if (!screenShotDir.exists()) {
            screenShotDir.mkdirs();
            LogUtil.w("创建文件成功" + screenShotDir.getAbsolutePath());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.i("onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i("onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i("onDestroy");
        // logoutAndExit ends by killing the process, so the network observer has to be
        // unregistered before it.
        NetStateReceiver.unRegisterNetworkStateReceiver(this);
        logoutAndExit();
    }

    /**
     * Builds the device list with the add-device footer and wires the drawer and add buttons. One
     * second later it starts a connection for every camera, pairing CameraList and DeviceList by
     * index, so DeviceList must hold at least as many entries as CameraList.
     */
    private void initViews() {
        swipeRefresh = (SwipeRefreshLayout) this.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        titleLayout = (RelativeLayout) findViewById(R.id.rlMainTitle);
        noNetworkLayout = (LinearLayout) findViewById(R.id.noNetworkRelative);
        this.deviceList = (ListView) this.findViewById(R.id.mainDeviceList);
        View footerView = inflater.inflate(R.layout.main_footer_vew, null, false);
        addDevice = (ImageButton) footerView.findViewById(R.id.addDevice);
        addDeviceLayout = (LinearLayout) footerView.findViewById(R.id.addDeviceLayout);
        deviceList.addFooterView(footerView);
        deviceAdapter = new MainDeviceAdater();
        deviceList.setAdapter(deviceAdapter);
        barBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer cannot be opened while edit mode is on.
                if (!editMode) {
                    slidingMenu.toggle();
                }
            }
        });
        addDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(NewMultiViewHanlerActivity.this, AddDeviceQcodeActivity.class);
                startActivityForResult(intent, REQUEST_CODE_CAMERA_ADD);
            }
        });
        cameraStatusHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (CameraList != null && CameraList.size() > 0) {
                    for (int i = 0; i < CameraList.size(); i++) {
                        MyCamera camera = CameraList.get(i);
                        DeviceInfo info = DeviceList.get(i);
                        LogUtil.i(">>>>添加的设备id列表: uid:" + info.UID);
                        Start(camera, info, 0);
                    }
                }
            }
        }, 1000);
        sendBroadcast(new Intent("com.example.broadcasttest.init"));//队列初始化
    }

    /**
     * 重连断开连接的摄像机
     */
    private void reconnectCameras() throws InterruptedException {
        if (DeviceList.size() > 0) {
            for (int i = 0; i < DeviceList.size(); i++) {
                DeviceInfo deviceInfo = DeviceList.get(i);
                if (deviceInfo.statusInt == stateTwo) {
                    deviceInfo.setSortArray(modeOne);
                    for (int j = 0; j < CameraList.size(); j++) {
                        if (deviceInfo.UID.equals(CameraList.get(j).getUID()) && deviceInfo.UUID.equals(CameraList.get(j).getUUID())) {
                            CameraList.get(j).setSortArray(modeOne);
                        }
                    }
                } else {
                    deviceInfo.setSortArray(0);
                    for (int j = 0; j < CameraList.size(); j++) {
                        if (deviceInfo.UID.equals(CameraList.get(j).getUID()) && deviceInfo.UUID.equals(CameraList.get(j).getUUID())) {
                            CameraList.get(j).setSortArray(0);
                        }
                    }
                }
            }

            LogUtil.d("====camera:" + DeviceList);
            LogUtil.d("====camera2:" + CameraList);
            //重新排序
            Collections.sort(DeviceList);
            Collections.sort(CameraList);
        }

        if (CameraList.size() > 0) {
            for (int i = 0; i < CameraList.size(); i++) {
                MyCamera camera = CameraList.get(i);
                DeviceInfo deviceInfo = DeviceList.get(i);
                // Status 1 and 2 mean a connection is already in progress or up, so those cameras
                // are left alone; failed, disconnected and wrong-password entries are retried.
                if (camera != null && deviceInfo.statusInt != 1 && deviceInfo.statusInt != 2) {
                    LogUtil.d("重新连接:" + deviceInfo.UID);
                    camera.disconnect();
                    camera.registerIOTCListener(this);
                    camera.connect(deviceInfo.UID);
                    camera.start(0, deviceInfo.View_Account, deviceInfo.View_Password);
                }
            }
        }
        // Message 3 redraws the list, ends the refresh indicator and clears the refreshing flag.
        mainHandler.sendEmptyMessage(3);
    }

    /**
     * Description:移除多视播放的摄像机
     */
    private void removeCamera(MyCamera camera, DeviceInfo deviceInfo) {
        camera.stopShow(arrSelectedChannel[0]);
        camera.stop(0);
        camera.disconnect();
        camera.unregisterIOTCListener(this);
        CameraList.remove(camera);
        DatabaseManager databaseManager = DatabaseManager.getInstance(this);
        databaseManager.open();
        databaseManager.removeDeviceByUID(deviceInfo.UID);
        databaseManager.close();
        DeviceList.remove(deviceInfo);
        Toast.makeText(this, this.getText(R.string.tips_remove_camera_ok), Toast.LENGTH_SHORT).show();
    }

    //设备信息
    public void btn_set_click(MyCamera camera, DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putString("dev_uid", deviceInfo.UID);
            bundle.putString("dev_uuid", deviceInfo.UUID);
            bundle.putString("dev_nickname", deviceInfo.NickName);
            bundle.putString("conn_status", deviceInfo.Status);
            bundle.putString("view_acc", deviceInfo.View_Account);
            bundle.putString("view_pwd", deviceInfo.View_Password);
            bundle.putInt("camera_channel", deviceInfo.ChannelIndex);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            LogUtil.d("" + deviceInfo);
            awaitingResult = true;
            intent.setClass(NewMultiViewHanlerActivity.this, DeviceMoreActivity.class);
            startActivityForResult(intent, REQUEST_CODE_CAMERA_EDIT);
        }
    }

    //直接跳转播放界面
    private void openLiveView(MyCamera camera, DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            awaitingResult = true;
            Bundle bundle = new Bundle();
            bundle.putString("dev_uid", deviceInfo.UID);
            bundle.putString("dev_uuid", deviceInfo.UUID);
            bundle.putString("dev_nickname", deviceInfo.NickName);
            bundle.putString("conn_status", deviceInfo.Status);
            bundle.putString("view_acc", deviceInfo.View_Account);
            bundle.putString("view_pwd", deviceInfo.View_Password);
            bundle.putInt("camera_channel", deviceInfo.ChannelIndex);
            bundle.putString("OriginallyUID", deviceInfo.UID);
            bundle.putInt("OriginallyChannelIndex", deviceInfo.ChannelIndex);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(NewMultiViewHanlerActivity.this, LiveViewHanderActivity.class);
            startActivityForResult(intent, REQUEST_CODE_CAMERA_VIEW);
        }
    }

    private void initSlidingMenu() {
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset_left);
        slidingMenu.setMode(SlidingMenu.LEFT);
        // The second call overrides the first, so the content touch mode ends up as
        // TOUCHMODE_MARGIN.
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        slidingMenu.setMenu(R.layout.slide_menu);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        // The drawer buttons are looked up only after setMenu and attachToActivity, since they
        // belong to the slide_menu layout.
        btnEvent = (RelativeLayout) findViewById(R.id.btnEvent);
        btnGallery = (Button) findViewById(R.id.btnGallery);
        btnRecording = (Button) findViewById(R.id.btnRecording);
        btnPush = (Button) findViewById(R.id.btnPush);
        btnAbout = (RelativeLayout) findViewById(R.id.btnAbout);
        btnExit = (RelativeLayout) findViewById(R.id.btnExit);
        btnFaq = (RelativeLayout) findViewById(R.id.btnFQA);
        updateTipView = (TextView) findViewById(R.id.aboutImgUpdate);
        btnEvent.setOnClickListener(this);
        btnGallery.setOnClickListener(this);
        btnRecording.setOnClickListener(this);
        btnPush.setOnClickListener(this);
        btnAbout.setOnClickListener(this);
        btnExit.setOnClickListener(this);
        btnFaq.setOnClickListener(this);
    }

    private void cancelNotifications() {
        LogUtil.d("stopOnGoingNotification");
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 is the id that showEventNotification posts under, so this removes any event
        // notification still showing.
        notificationManager.cancel(0);
        notificationManager.cancel(1);
    }

    /**
     * Posts an event notification for a device. Tapping it opens EventStickyDisplayHandlerActivity
     * with the device's identity, credentials and the event's channel. Every event uses
     * notification id 1 and PendingIntent request code 0 with FLAG_UPDATE_CURRENT, so a newer
     * event replaces the shown one and the tap target carries the newest device's extras.
     */
    private void showEventNotification(DeviceInfo deviceInfo, int channel, int event, long timestamp) {
        LogUtil.d("------------showNotification--------------------");
        try {
            NotificationManager notificationMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            Bundle bundle = new Bundle();
            bundle.putString("dev_uuid", deviceInfo.UUID);
            bundle.putString("dev_uid", deviceInfo.UID);
            bundle.putString("dev_nickname", deviceInfo.NickName);
            bundle.putString("conn_status", deviceInfo.Status);
            bundle.putInt("camera_channel", channel);
            bundle.putString("view_acc", deviceInfo.View_Account);
            bundle.putString("view_pwd", deviceInfo.View_Password);
            Intent intent = new Intent(this, EventStickyDisplayHandlerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtras(bundle);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getDefault());
            calendar.setTimeInMillis(timestamp);
            calendar.add(Calendar.MONTH, 0);

            Notification.Builder builder = new Notification.Builder(this);

            builder.setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_launcher_s)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher_s))
                    .setTicker(String.format(getText(R.string.ntfIncomingEvent).toString(), deviceInfo.NickName))
                    .setAutoCancel(true)
                    .setContentTitle(String.format(getText(R.string.ntfIncomingEvent).toString(), deviceInfo.NickName))
                    .setContentText(String.format(getText(R.string.ntfLastEventIs).toString(), getEventType(this, event, false)))
                    .setWhen(calendar.getTimeInMillis());
            Notification notification = builder.build();
            // FLAG_NO_CLEAR keeps it from being removed by a clear-all action; setAutoCancel still
            // removes it when it is tapped.
            notification.flags |= Notification.FLAG_NO_CLEAR;

            // EventNotification picks the alert style: 0 lights, 1 sound, 2 vibration, any other
            // value all defaults.
            if (deviceInfo.EventNotification == 0) {
                notification.defaults = Notification.DEFAULT_LIGHTS;
            } else if (deviceInfo.EventNotification == 1) {
                notification.defaults = Notification.DEFAULT_SOUND;
            } else if (deviceInfo.EventNotification == 2) {
                notification.defaults = Notification.DEFAULT_VIBRATE;
            } else {
                notification.defaults = Notification.DEFAULT_ALL;
            }
            notificationMgr.notify(1, notification);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks whether to format the camera's SD card. Both buttons save the check box state as the
     * device's ShowTipsForFormatSDCard, and IOTYPE_USER_IPCAM_DEVINFO_RESP shows this dialog again
     * only while that value is true. Only the format button sends the format request on channel 0,
     * and its answer arrives in IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP.
     */
    private void showFormatSdCardDialog(Camera camera, DeviceInfo deviceInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();
        dialog.setTitle(R.string.dialog_FormatSDCard);
        dialog.setIcon(android.R.drawable.ic_menu_more);
        LayoutInflater inflater = dialog.getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.format_sdcard, null);
        dialog.setView(dialoglayout);

        CheckBox showTipsCheck = (CheckBox) dialoglayout.findViewById(R.id.chbShowTipsFormatSDCard);

        Button btnFormatSDCard = (Button) dialoglayout.findViewById(R.id.btnFormatSDCard);
        Button btnClose = (Button) dialoglayout.findViewById(R.id.btnClose);
        btnFormatSDCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ,
                        AVIOCTRLDEFs.SMsgAVIoctrlFormatExtStorageReq.parseContent(0));
                deviceInfo.ShowTipsForFormatSDCard = showTipsCheck.isChecked();
                DatabaseManager databaseManager = DatabaseManager.getInstance(context);
                databaseManager.open();
                databaseManager.updateDeviceAskFormatSDCardByUID(deviceInfo.UID, deviceInfo.ShowTipsForFormatSDCard);
                databaseManager.close();
                dialog.dismiss();
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceInfo.ShowTipsForFormatSDCard = showTipsCheck.isChecked();
                DatabaseManager databaseManager = DatabaseManager.getInstance(context);
                databaseManager.open();
                databaseManager.updateDeviceAskFormatSDCardByUID(deviceInfo.UID, deviceInfo.ShowTipsForFormatSDCard);
                databaseManager.close();
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * 字节数组转bitmap
     *
     * @param b The bytes of jpeg image
     * @return bitmap The bitmap of jpeg image
     */
    public Bitmap Bytes2Bimap(byte[] b) {
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        }
        return null;
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, byte[] imgFrame) {
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
    }

    /**
     * Applies camera results on the handler's thread. The row is found by UUID and UID, and
     * messages for unknown devices are dropped. Each known code sets the status text, statusInt
     * and Online flag, and every code from 3 upward also disconnects the camera; codes with no
     * branch change nothing. The list redraws 500 ms later only when the status differs from the
     * old one.
     */
    Handler cameraStatusHandler = new Handler() {
        int oldStatus = -1;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String requestDevice = bundle.getString(requestDeviceKey);
            String objDeviceUID = bundle.getString(deviceUidKey);
            int resultCode = bundle.getInt(resultCodeKey);
            LogUtil.d("状态信息: uid:" + objDeviceUID + " 状态:" + resultCode + " 通道:" + msg.what);
            int location = -1;
            for (int i = 0; i < DeviceList.size(); i++) {
                if (requestDevice.equalsIgnoreCase(DeviceList.get(i).UUID)
                        && objDeviceUID.equalsIgnoreCase(DeviceList.get(i).UID)) {
                    location = i;
                    break;
                }
            }
            if (location == -1) {
                LogUtil.e("===========位置返回-1, 退出============");
                return;
            }
            // oldStatus is a field of the handler, overwritten by each message before the switch,
            // so it always holds the previous status of the device being handled.
            oldStatus = DeviceList.get(location).statusInt;
            MyCamera camera = CameraList.get(location);
            switch (msg.what) {
                case stateOne:
                    // Channel codes: 2 connected, 1 connecting, 3 and 6 disconnected, 4 and 8
                    // connection failed, 5 wrong password. Online becomes true only for 2, and
                    // that flag decides whether tapping a row opens live view.
                    if (resultCode == 2) {
                        DeviceList.get(location).setStatus(getText(R.string.connstus_connected).toString());
                        DeviceList.get(location).statusInt = resultCode;
                        DeviceList.get(location).Online = true;
                        // 获取设备信息
                        mainHandler.sendEmptyMessage(5);
                        camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());

                    } else if (resultCode == 1) {
                        DeviceList.get(location).statusInt = resultCode;
                        DeviceList.get(location).Status = getText(R.string.connstus_connecting).toString();
                        DeviceList.get(location).Online = false;

                    } else if (resultCode == 3) {
                        DeviceList.get(location).setStatus(getText(R.string.connstus_disconnect).toString());
                        DeviceList.get(location).statusInt = resultCode;
                        DeviceList.get(location).Online = false;
                        camera.disconnect();

                    } else if (resultCode == 4) {
                        DeviceList.get(location).setStatus(getText(R.string.connstus_connection_failed).toString());
                        DeviceList.get(location).statusInt = resultCode;
                        DeviceList.get(location).Online = false;
                        camera.disconnect();

                    } else if (resultCode == 5) {
                        DeviceList.get(location).setStatus(getText(R.string.connstus_wrong_password).toString());
                        DeviceList.get(location).statusInt = resultCode;
                        DeviceList.get(location).Online = false;
                        camera.disconnect();

                    } else if (resultCode == 6) {
                        DeviceList.get(location).setStatus(getText(R.string.connstus_disconnect).toString());
                        DeviceList.get(location).statusInt = resultCode;
                        DeviceList.get(location).Online = false;
                        camera.disconnect();

                    } else if (resultCode == 8) {
                        DeviceList.get(location).statusInt = resultCode;
                        DeviceList.get(location).setStatus(getText(R.string.connstus_connection_failed).toString());
                        DeviceList.get(location).Online = false;
                        camera.disconnect();
                    }
                    break;
                case stateTwo:
                    // Session codes mirror the channel codes, except that 1 shows the
                    // initialization text and there is no connected case, because Online is only
                    // set from a channel result.
                    if (resultCode == 1) {
                        DeviceList.get(location).statusInt = resultCode;
                        DeviceList.get(location).Status = getText(R.string.connect_status_initialization).toString();
                        DeviceList.get(location).Online = false;
                    } else if (resultCode == 3) {
                        DeviceList.get(location).setStatus(getText(R.string.connstus_disconnect).toString());
                        DeviceList.get(location).statusInt = resultCode;
                        DeviceList.get(location).Online = false;
                        camera.disconnect();
                    } else if (resultCode == 4) {
                        DeviceList.get(location).setStatus(getText(R.string.connstus_connection_failed).toString());
                        DeviceList.get(location).statusInt = resultCode;
                        DeviceList.get(location).Online = false;
                        camera.disconnect();
                    } else if (resultCode == 5) {
                        DeviceList.get(location).setStatus(getText(R.string.connstus_wrong_password).toString());
                        DeviceList.get(location).statusInt = resultCode;
                        DeviceList.get(location).Online = false;
                        camera.disconnect();
                    } else if (resultCode == 6) {
                        DeviceList.get(location).setStatus(getText(R.string.connstus_disconnect).toString());
                        DeviceList.get(location).statusInt = resultCode;
                        DeviceList.get(location).Online = false;
                        camera.disconnect();
                    } else if (resultCode == 8) {
                        DeviceList.get(location).statusInt = resultCode;
                        DeviceList.get(location).setStatus(getText(R.string.connstus_connection_failed).toString());
                        DeviceList.get(location).Online = false;
                        camera.disconnect();
                    }
                    break;


            }

            LogUtil.d("摄像机的状态,之前:" + oldStatus + " 之后:" + resultCode);
            if (oldStatus != resultCode) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        deviceAdapter.notifyDataSetChanged();
                    }
                }, 500);
            }
        }

    };

    /**
     * IOTC callback for channel results. The matching DeviceInfo is found by UUID, so the camera
     * must be in DeviceList. A result equal to the current statusInt is dropped, and any other is
     * sent to cameraStatusHandler as a stateOne message, so list state changes only on that
     * handler's thread.
     */
    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
        LogUtil.d("===receiveChannelInfo:sessionChannel:" + avChannel + " resultCode:" + resultCode);
        MyCamera cameraTemp = (MyCamera) camera;
        DeviceInfo deviceInfo = null;
        for (int i = 0; i < DeviceList.size(); i++) {
            if (DeviceList.get(i).UUID.equalsIgnoreCase(cameraTemp.getUUID())) {
                deviceInfo = DeviceList.get(i);
                break;
            }
        }
        if (deviceInfo.statusInt == resultCode) {
            return;
        }
        Bundle data = new Bundle();
        data.putString(requestDeviceKey, ((MyCamera) camera).getUUID());
        data.putString(deviceUidKey, ((MyCamera) camera).getUID());
        data.putInt(resultCodeKey, resultCode);
        Message msg = cameraStatusHandler.obtainMessage();
        msg.what = stateOne;
        msg.setData(data);
        cameraStatusHandler.sendMessage(msg);
    }

    /**
     * Same path as receiveChannelInfo for session results, sent with what stateTwo.
     */
    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        LogUtil.d(">>> receiveSessionInfo:" + camera + " resultCode:" + resultCode);
        MyCamera cameraTemp = (MyCamera) camera;
        DeviceInfo deviceInfo = null;
        for (int i = 0; i < DeviceList.size(); i++) {
            if (DeviceList.get(i).UUID.equalsIgnoreCase(cameraTemp.getUUID())) {
                deviceInfo = DeviceList.get(i);
                break;
            }
        }
        if (deviceInfo.statusInt == resultCode) {
            return;
        }
        Bundle data = new Bundle();
        data.putString(deviceUidKey, ((MyCamera) camera).getUID());
        data.putString(requestDeviceKey, ((MyCamera) camera).getUUID());
        data.putInt(resultCodeKey, resultCode);
        Message msg = cameraStatusHandler.obtainMessage();
        msg.what = stateTwo;
        msg.setData(data);
        cameraStatusHandler.sendMessage(msg);
    }

    /**
     * Only the format-storage and device-info replies are forwarded to mainHandler, each with the
     * channel and bytes in the bundle and the camera in obj; other IO control types are only
     * logged.
     */
    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        LogUtil.d("receiveIOCtrlData数据" + Integer.toHexString(avIOCtrlMsgType));
        if (avIOCtrlMsgType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP) {
            Bundle bundle = new Bundle();
            bundle.putInt("sessionChannel", avChannel);
            bundle.putByteArray("data", data);
            Message msg = new Message();
            msg.what = avIOCtrlMsgType;
            msg.setData(bundle);
            msg.obj = camera;
            mainHandler.sendMessage(msg);
        }
        if (avIOCtrlMsgType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP) {
            Bundle bundle = new Bundle();
            bundle.putInt("sessionChannel", avChannel);
            bundle.putByteArray("data", data);
            Message msg = new Message();
            msg.what = avIOCtrlMsgType;
            msg.setData(bundle);
            msg.obj = camera;
            mainHandler.sendMessage(msg);
        }
    }

    /**
     * Reverse of Start: the listener is removed first, so no status callbacks arrive while the
     * camera disconnects and stops.
     */
    public void Stop(MyCamera camera, DeviceInfo deviceInfo, int pos) {
        camera.unregisterIOTCListener(this);
        camera.disconnect();
        camera.stop(pos);
    }

    /**
     * Connects by the device's UID and always starts channel 0 with the stored account and
     * password; this activity is registered first so the connection results reach the status
     * handler.
     */
    public void Start(MyCamera camera, DeviceInfo deviceInfo, int pos) {
        LogUtil.d("建立摄像机连接: " + deviceInfo.UID);
        camera.registerIOTCListener(this);
        camera.connect(deviceInfo.UID);
        camera.start(0, deviceInfo.View_Account, deviceInfo.View_Password);
    }

    /**
     * Dispatches on requestCode first and then on resultCode; extras are read without a null
     * check, so every handled result must come back with data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("返回的值:requestCode->" + requestCode + " resultCode:" + resultCode);
        if (requestCode == REQUEST_CODE_CAMERA_ADD) {
            switch (resultCode) {

                case RESULT_OK:
                    LogUtil.d("=======================添加摄像机================== ");
                    Bundle bd = data.getExtras();

                    // isadd true means the device already exists, so only its stored password is
                    // rewritten; false appends a new camera and DeviceInfo pair to the ends of
                    // both lists.
                    boolean isadd = bd.getBoolean("isadd", false);
                    LogUtil.d("========列表中是否存在(true是存在,false不存在)============:" + isadd);
                    long db_id = bd.getLong("db_id");
                    String dev_nickname = bd.getString("dev_nickname");
                    String dev_uid = bd.getString("dev_uid");
                    String camera_view_acc = bd.getString("view_acc");
                    String camera_view_pwd = bd.getString("view_pwd");
                    int camera_channel = bd.getInt("camera_channel");
                    // add new camera
                    MyCamera camera = new MyCamera(dev_nickname, dev_uid, camera_view_acc, camera_view_pwd);
                    DeviceInfo tempInfo = new DeviceInfo(db_id, camera.getUUID(), dev_nickname, dev_uid, camera_view_acc, camera_view_pwd, "", 3, camera_channel, null);
                    if (!isadd) {
                        camera.LastAudioMode = 1;
                        tempInfo.statusInt = 1;
                        tempInfo.Online = false;
                        DeviceList.add(tempInfo);
                        CameraList.add(camera);

                    } else {
                        DatabaseManager databaseManager = DatabaseManager.getInstance(context);
                        databaseManager.open();
                        tempInfo.View_Password = camera_view_pwd;
                        databaseManager.updateDeviceInfoByDBID(tempInfo.DBID, tempInfo.UID, tempInfo.NickName, "", "", tempInfo.View_Account, tempInfo.View_Password, tempInfo.EventNotification, tempInfo.ChannelIndex);
                        databaseManager.close();
                    }
                    deviceAdapter.notifyDataSetChanged();
                    final MyCamera cp=camera;
                    // The connection starts 1000 ms after the result is handled, on mainHandler,
                    // using the credentials from the returned extras.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cp.disconnect();
                            cp.registerIOTCListener(NewMultiViewHanlerActivity.this);
                            cp.connect(dev_uid);
                            cp.start(0, camera_view_acc, camera_view_pwd);
                        }
                    }, 1000);

                    break;
                default:
                    break;
            }
        } else if (requestCode == REQUEST_CODE_CAMERA_VIEW) {
            switch (resultCode) {
                case RESULT_OK:
                    Bundle bd = data.getExtras();
                    String dev_uuid = bd.getString("dev_uuid");
                    String dev_uid = bd.getString("dev_uid");

                    // Camera and DeviceInfo share index i, so the match found in CameraList also
                    // selects the DeviceInfo row whose snapshot is reloaded.
                    for (int i = 0; i < CameraList.size(); i++) {
                        MyCamera camera = CameraList.get(i);
                        if (dev_uuid.equalsIgnoreCase(camera.getUUID())
                                && dev_uid.equalsIgnoreCase(camera.getUID())) {
                            boolean bl=DeviceList.get(i).isChangImgbg();
                            LogUtil.d("刷新背景图:"+bl);
                            DeviceList.get(i).setChangImgbg(!bl);
                            // Decodes the fresh <UID>.png at 640 x 480 and replaces the cached
                            // bitmap, so the row shows the latest snapshot on the next redraw.
                            Bitmap bm = CommonUtil.decodeSampledBitmapFromPath(ConstantUtil.screenFileUrl + DeviceList.get(i).UID + ".png", 640, 480);
                            bitmapCache.put(DeviceList.get(i).UID, bm);
                            deviceAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    break;
                case REQUEST_CODE_CAMERA_EDIT_DELETE_OK:
                    deleteDeviceFromIntent(data);
                    deviceAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        } else if (requestCode == REQUEST_CODE_CAMERA_EDIT) {
            switch (resultCode) {
                case RESULT_OK:
                    deleteDeviceFromIntent(data);
                    deviceAdapter.notifyDataSetChanged();
                    break;
                // When the settings screen reports a password change, the camera is stopped,
                // disconnected, re-registered and restarted with the account and password already
                // held in the DeviceList entry.
                case REQUEST_CODE_CAMERA_EDIT_DATA_OK:
                    Bundle bd5 = data.getExtras();

                    //修改密码配置
                    if (Boolean.valueOf(bd5.getBoolean("PWDChange"))) {

                        String dev_uuid = bd5.getString("dev_uuid");
                        String dev_uid = bd5.getString("dev_uid");

                        DeviceInfo deviceInfoTemp = null;
                        for (DeviceInfo info : DeviceList) {
                            if (dev_uuid.equalsIgnoreCase(info.UUID)
                                    && dev_uid.equalsIgnoreCase(info.UID)) {
                                deviceInfoTemp = info;
                                break;
                            }
                        }


                        MyCamera cameraTemp = null;
                        for (MyCamera camera : CameraList) {
                            if (dev_uuid.equalsIgnoreCase(camera.getUUID())
                                    && dev_uid.equalsIgnoreCase(camera.getUID())) {
                                cameraTemp = camera;
                                break;
                            }
                        }


                        if (deviceInfoTemp != null && cameraTemp != null) {
                            cameraTemp.stop(0);
                            cameraTemp.disconnect();
                            cameraTemp.unregisterIOTCListener(this);
                            cameraTemp.registerIOTCListener(this);
                            cameraTemp.connect(dev_uid);
                            cameraTemp.start(0, deviceInfoTemp.View_Account, deviceInfoTemp.View_Password);
                        }
                    }
                    break;
                // Deletion from the settings screen: broadcasts the UID under the delete action,
                // shuts the camera down, deletes the snapshot files recorded for the UID, removes
                // its snapshot and device rows and push preferences, drops the DeviceInfo, then
                // shows the finish dialog and hides the progress dialog 1 s later.
                case REQUEST_CODE_CAMERA_EDIT_DELETE_OK:
                    Bundle bd2 = data.getExtras();
                    String dev_uuid = bd2.getString("dev_uuid");
                    String dev_uid = bd2.getString("dev_uid");
                    DeviceInfo deviceInfoTemp = null;
                    for (DeviceInfo info : DeviceList) {
                        if (dev_uuid.equalsIgnoreCase(info.UUID)
                                && dev_uid.equalsIgnoreCase(info.UID)) {
                            deviceInfoTemp = info;
                            break;
                        }
                    }
                    MyCamera cameraTemp = null;
                    for (MyCamera camera : CameraList) {
                        if (dev_uuid.equalsIgnoreCase(camera.getUUID())
                                && dev_uid.equalsIgnoreCase(camera.getUID())) {
                            cameraTemp = camera;
                            break;
                        }
                    }
                    for (int i=0;i<DeviceList.size();i++) {
                        if(deviceInfoTemp.equals(DeviceList.get(i))){

                        }
                    }
                    if (deviceInfoTemp != null && cameraTemp != null) {
                        //发送广播通知，停止任务
                        Intent i=new Intent("com.example.broadcasttest.delete");
                        i.putExtra("uid",deviceInfoTemp.UID);
                        sendBroadcast(i);
                        cameraTemp.stop(0);
                        cameraTemp.disconnect();
                        cameraTemp.unregisterIOTCListener(this);
                        CameraList.remove(cameraTemp);

                        DatabaseManager databaseManager = DatabaseManager.getInstance(context);
                        databaseManager.open();
                        //删除图片

                        Cursor cursor=databaseManager.queryCamSnapshot(deviceInfoTemp.UID);
                        while (cursor.moveToNext()){
                            // Column 2 of the snapshot query holds the file path; files already
                            // gone are skipped.
                            String path=cursor.getString(2);
                            File del=new File(path);
                            if(del.exists()){
                                del.delete();
                            }
                        }
                        cursor.close();
                        databaseManager.removeSnapshotByUID(deviceInfoTemp.UID);
                        databaseManager.removeDeviceByUID(deviceInfoTemp.UID);
                        clearPushPreferences(deviceInfoTemp.UID);
                        databaseManager.close();
                        DeviceList.remove(deviceInfoTemp);
                        DialogUtil.showFinishDialog(context,context.getString(R.string.deleteCamSuccess));
                        cameraStatusHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.hideProgressDialog();
                            }
                        },1000);
                        deviceAdapter.notifyDataSetChanged();
                    }

                    break;
                // Result 10 reconnects, 1000 ms later, the first camera whose UID matches the
                // returned one, using the returned account and password.
                case 10:
                    LogUtil.d("-------------添加摄像机.-------------------");
                    Bundle bd10 = data.getExtras();
                    long db_id = bd10.getLong("db_id");
                    String dev_nickname = bd10.getString("dev_nickname");
                    final String addedUid = bd10.getString("dev_uid");
                    final String addedViewAcc = bd10.getString("view_acc");
                    final String addedViewPwd = bd10.getString("view_pwd");
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            for (MyCamera cam : CameraList) {
                                if(addedUid.equalsIgnoreCase(cam.getUID())){
                                    cam.disconnect();
                                    cam.registerIOTCListener(NewMultiViewHanlerActivity.this);
                                    cam.connect(addedUid);
                                    cam.start(0, addedViewAcc, addedViewPwd);
                                    break;
                                }
                            }
                        }
                    },1000);
                    break;
            }
        }else if (requestCode == REQUEST_CODE_LOGIN) {
            switch (resultCode) {
                case 8:
                    logoutAndExit();
                    break;
            }
        } else if (requestCode == 0xC0DE && Settings.System.canWrite(this)) {
            openWirelessSettings();
        }
    }
    private void clearPushPreferences(String deleteDeviceUid) {
        SharedPreferences preferences = getSharedPreferences("Push Setting", Context.MODE_PRIVATE);
        // Removes only the entries for deleteDeviceUid, so other devices and the app-wide push
        // and Wi-Fi entries keep their values.
        preferences.edit().remove(deleteDeviceUid + "_VIDEO_SIZE").remove(deleteDeviceUid + "_PIC_SIZE").commit();
        // The Interval entry keyed by the bare UID is the one IOTYPE_USER_IPCAM_EVENT_REPORT reads
        // for notification throttling.
        preferences = getSharedPreferences("pref_alert_limit", Context.MODE_PRIVATE);
        preferences.edit().remove(deleteDeviceUid + "_week").commit();
        preferences = getSharedPreferences("Interval", Context.MODE_PRIVATE);
        preferences.edit().remove(deleteDeviceUid).commit();
    }

    /**
     * Description:设备配置页删除后移除设备
     */
    private void deleteDeviceFromIntent(Intent data) {
        if (viewMode == ViewMode.VIEW) {
            Bundle bd2 = data.getExtras();
            String devUUID = bd2.getString("dev_uuid");
            String devUid = bd2.getString("dev_uid");
            DeviceInfo targetDevice = null;
            for (DeviceInfo info : DeviceList) {
                if (devUUID.equalsIgnoreCase(info.UUID) && devUid.equalsIgnoreCase(info.UID)) {
                    targetDevice = info;
                    break;
                }
            }
            LogUtil.d("<<<<设置完成返回2");
            MyCamera tempCamera = null;
            for (MyCamera camera : CameraList) {
                if (devUUID.equalsIgnoreCase(camera.getUUID()) && devUid.equalsIgnoreCase(camera.getUID())) {
                    tempCamera = camera;
                    break;
                }
            }
            for (int i=0;i<DeviceList.size();i++) {
                if(targetDevice.equals(DeviceList.get(i))){

                }
            }
            LogUtil.d("<<<<设置完成返回3");
            if (targetDevice != null && tempCamera != null) {
                tempCamera.stop(0);
                tempCamera.disconnect();
                tempCamera.unregisterIOTCListener(this);
                CameraList.remove(tempCamera);
                DatabaseManager databaseManager = DatabaseManager.getInstance(context);
                databaseManager.open();

                Cursor cursor=databaseManager.queryCamSnapshot(targetDevice.UID);
                while (cursor.moveToNext()){
                    String path=cursor.getString(2);
                    File del=new File(path);
                    if(del.exists()){
                        del.delete();
                    }
                }
                cursor.close();
                databaseManager.removeSnapshotByUID(targetDevice.UID);
                databaseManager.removeDeviceByUID(targetDevice.UID);

                clearPushPreferences(targetDevice.UID);
                databaseManager.close();
                DeviceList.remove(targetDevice);
                DialogUtil.showFinishDialog(context,context.getString(R.string.deleteCamSuccess));
                cameraStatusHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.hideProgressDialog();
                    }
                },1000);
            }
        }
    }

    /**
     * Cancels the event notifications, disconnects and unregisters every camera, releases the
     * camera library with MyCamera.uninit, finishes and then kills the process, so no statement
     * after a call to this method runs.
     */
    private void logoutAndExit() {
        cancelNotifications();
        for (MyCamera camera : CameraList) {
            camera.disconnect();
            camera.unregisterIOTCListener(this);
        }
        MyCamera.uninit();
        setResult(RESULT_OK);
        this.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first leaves edit mode, then closes an open drawer; otherwise
                // moveTaskToBack(false) sends the task to the background only when this activity
                // is the root of its task, and the activity is not finished.
                if (!editMode) {
                    if (slidingMenu.isMenuShowing()) {
                        slidingMenu.toggle();
                    } else {
                        this.moveTaskToBack(false);
                    }
                } else {
                    toggleEditMode();
                }
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    //滑动父级菜单点击监听
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnEvent:
                Intent intent = new Intent(this,MemuSupportActivity.class);
                startActivity(intent);
                break;
            case R.id.bar_btn:
                if (!editMode) {
                    if (slidingMenu.isMenuShowing()) {
                        slidingMenu.toggle();
                    }
                }
                break;
            case R.id.btnGallery:
                Intent gallIntent = new Intent(this, NicknameListActivity.class);
                gallIntent.putExtra("mode", MODE_GALLERY);
                startActivity(gallIntent);
                break;
            case R.id.btnRecording:
                intent = new Intent();
                intent.setClass(NewMultiViewHanlerActivity.this, LinkDropBoxActivity.class);
                startActivityForResult(intent, 6);
                break;
            case R.id.btnPush:
                Intent intent2 = new Intent(NewMultiViewHanlerActivity.this, PushSettingActivity.class);
                startActivityForResult(intent2, REQUEST_CODE_PUSH_SETTINGS);
                break;
            case R.id.btnFQA:
                Intent intent4 = new Intent(this, FAQActivity.class);
                startActivity(intent4);
                break;
            case R.id.btnAbout:
                Intent intent3 = new Intent(this, AboutActivity.class);
                intent3.putExtra("intent_flag", serverResponse);
                startActivity(intent3);
                break;
            case R.id.btnExit:
                logoutAndExit();
                break;
        }
    }


    @Override
    protected void INIT_CAMERA_LIST_OK() {

    }

    /**
     * Hook for a device-info reply. When the little-endian int at byte 40 is -1, the camera
     * reports SD-card format support on channel 0 and the user has not turned the prompt off, the
     * format dialog is shown.
     */
    @Override
    protected void IOTYPE_USER_IPCAM_DEVINFO_RESP(MyCamera camera, DeviceInfo deviceInfo, byte[] data) {
        int size_sd = Packet.byteArrayToInt_Little(data, 40);// SDSIZE
        if (size_sd == -1) {
            if (camera != null && camera.getSDCardFormatSupported(0)) {
                if (deviceInfo != null && deviceInfo.ShowTipsForFormatSDCard) {
                    showFormatSdCardDialog(camera, deviceInfo);
                }
            }
        }
    }

    /**
     * Hook for an event report. The device time is in bytes 0 to 7, the channel is the
     * little-endian int at byte 12 and the event type is the one at byte 16.
     */
    @Override
    protected void IOTYPE_USER_IPCAM_EVENT_REPORT(DeviceInfo deviceInfo, byte[] data) {
        byte[] timeTmp = new byte[8];
        System.arraycopy(data, 0, timeTmp, 0, 8);
        AVIOCTRLDEFs.STimeDay tempTimeDay = new AVIOCTRLDEFs.STimeDay(timeTmp);
        int channel = Packet.byteArrayToInt_Little(data, 12);
        int event = Packet.byteArrayToInt_Little(data, 16);
        SharedPreferences interval_settings = getSharedPreferences("Interval", Context.MODE_PRIVATE);
        int interval = interval_settings.getInt(deviceInfo.UID, -1);
        // SettingIntervalActivity stores the position of its choice: no limit, 1, 10 or 30 minutes between notifications.
        Long last = lastEventNotice.get(deviceInfo.UID);
        // The interval is checked to lie between 1 and 3 before it indexes the minute table, so -1
        // and 0 never reach the array. Example: interval 2 allows 10 * 60000 = 600000 ms, so an
        // event 300000 ms after the last notice is suppressed.
        boolean b1 = interval < 1 || interval > 3 || last == null || tempTimeDay.getTimeInMillis() - last >= new int[]{0, 1, 10, 30}[interval] * 60000L;

        boolean b4 = event != 4;
        boolean b6 = event !=6;
        // No notification is shown within this device's interval of the last one, or when the event
        // type is 4 or 6; a device with no stored interval reads as -1.
        boolean n= b1&&b4&&b6;
        if (n) {
            // The time is recorded only when a notification is actually shown, so suppressed
            // events do not extend the quiet window.
            lastEventNotice.put(deviceInfo.UID, tempTimeDay.getTimeInMillis());
            showEventNotification(deviceInfo, channel, event, tempTimeDay.getTimeInMillis());
        }
    }

    @Override
    protected void IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP(byte[] data) {
        // Byte 4 of the reply is the result: zero shows the success toast, any other value the
        // failure toast.
        if (data[4] == 0x00) {
            Toast.makeText(this, getText(R.string.tips_format_sdcard_success).toString(),
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getText(R.string.tips_format_sdcard_failed).toString(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    // 切换显示编辑模式/视看模式
    private void toggleEditMode() {
        if (!editMode) {// 当前是视看模式
            editMode = true;
            barBtn.setEnabled(false);
            if (viewMode == ViewMode.VIEW) {
                MultiViewFragment.showDelelteLayout();
            }
        } else {// 当前是编辑模式
            editMode = false;
            barBtn.setEnabled(true);
            if (viewMode == ViewMode.VIEW) {
                MultiViewFragment.hideDelelteLayout();
            }
        }
    }

    @Override
    public void btn_infomation_click(PopupWindow window) {
    }

    @Override
    public void btn_log_in_out_click(PopupWindow window) {
    }

    @Override
    public void btn_onDropbox_click(PopupWindow window) {
        Intent intent = new Intent();
        intent.setClass(NewMultiViewHanlerActivity.this, LinkDropBoxActivity.class);
        startActivityForResult(intent, 6);
    }

    /**
     * Description:从多视中移除设备
     */
    public static void removeFromMultiView(String uuid, String uid) {
        MultiViewFragment.removeFromMultiView(uuid, uid);
    }

    @Override
    public void btn_change_ch(int ch) {

    }

    @Override
    public void btn_change_quality(int quality) {
    }

    @Override
    public void btn_change_env(int env) {

    }

    @Override
    public void btn_add_monitor(HashMap<Integer, Boolean> map, int channel) {
    }

    @Override
    public void btn_photo(int uid) {
    }

    /**
     * Both the ok and cancel callbacks of the dialog just toggle edit mode; the two viewMode
     * branches do the same thing.
     */
    @Override
    public void ok() {
        if (viewMode == ViewMode.VIEW) {
            toggleEditMode();
        } else {
            toggleEditMode();
        }
    }

    @Override
    public void cancel() {
        toggleEditMode();
    }

    /**
     * Hides the no-network banner and saves the current Wi-Fi name, and, when Wi-Fi is on, the
     * converted security type of the scan result with the same SSID, both in the Push Setting
     * preferences. When several scan results share the SSID, the last one's value is kept. getSSID
     * must not return null.
     */
    @Override
    public void haveNetwork() {
        mainHandler.sendEmptyMessage(5);
        LogUtil.i("==============当前有外网");
        String ssid = CommonUtil.getSSID(context);
        LogUtil.d(":" + ssid);
        SharedPreferences sharedPreferences = context.getSharedPreferences("Push Setting", Context.MODE_PRIVATE);

        // Scan results carry the bare SSID, so surrounding quotes are removed before saving and
        // before the equals match below; for example "\"Home\"" is stored as Home.
        if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);

            sharedPreferences.edit().putString("pref_ssid", ssid).commit();
        } else {
            sharedPreferences.edit().putString("pref_ssid", ssid).commit();
        }
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {//wifiManager.getWifiState() 这个方法获得是 wifimanager的状态。
            List<ScanResult> scanResult = wifiManager.getScanResults();
            for (int i = 0; i < scanResult.size(); i++) {
                if (ssid.equals(scanResult.get(i).SSID)) {

                    String r = CommonUtil.convertPwdType(scanResult.get(i).capabilities);
                    sharedPreferences.edit().putString("pref_ssid_encypt", r).commit();
                }
            }
        }
    }

    @Override
    public void noNetwork() {
        LogUtil.i("=========当前网络不正常==============");
        mainHandler.sendEmptyMessage(4);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AndPermission.onRequestPermissionsResult(NewMultiViewHanlerActivity.this, requestCode, permissions, grantResults);
    }

    @PermissionYes(permissionRequestCode)
    private void getCameraYes(List<String> grantedPermissions) {
        createAppDirectories();
    }

    @PermissionNo(permissionRequestCode)
    private void getCameraNo(List<String> deniedPermissions) {
         // Only when the user has permanently denied the permission is the system settings dialog
         // offered, with request code 10; an ordinary denial does nothing.
         if (AndPermission.hasAlwaysDeniedPermission(NewMultiViewHanlerActivity.this, deniedPermissions)) {
            AndPermission.defaultSettingDialog(NewMultiViewHanlerActivity.this, 10).show();
        }
    }

    @Override
    public void onNetConnected(NetUtils.NetType type) {
        LogUtil.d("============网络恢复正常==============");
        mainHandler.sendEmptyMessage(5);
    }


    @Override
    public void onNetDisConnect() {
        LogUtil.d("============网络出错==============");
        mainHandler.sendEmptyMessage(4);
    }

    /**
     * Builds a comma-led list from String.valueOf of each camera, so two cameras give ",a,b", and
     * sends the GET on a new thread without waiting; any exception is only printed.
     */
    public void reviewIpc() {
        String deviceIds = "";
        if (CameraList != null && CameraList.size() > 0) {
            for (int i = 0; i < CameraList.size(); i++) {
                deviceIds = deviceIds + "," + String.valueOf(CameraList.get(i));
            }
        }
        final String url = "http://pushserver.example:8080/acmepushserver/cleanByappMac?ipcDeviceIdList=" + deviceIds
                + "&appMac=" + ("".equals("02:00:00:00:00:00") ? null : "");
        Log.i("reviewIpc", url);
        new Thread() {
            @Override
            public void run() {
                String requestUrl = url;
                HttpGet get = new HttpGet(requestUrl);
                HttpClient client = new DefaultHttpClient();
                try {
                    client.execute(get);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    class PlayFourClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            startPlayFour(true);
        }
    }

    class ExitFourViewListener implements View.OnClickListener{

        @Override
        public void onClick(android.view.View view) {
            exitFourViewMode();
        }
    }

    /**
     * List adapter that draws DeviceList directly and takes the camera at the same position from
     * CameraList, so both lists must be the same length whenever the list redraws.
     */
    class MainDeviceAdater extends BaseAdapter {
        private Bitmap cachedBitmap;
        GridItemView holder = null;

        public MainDeviceAdater() {
        }

        @Override
        public int getCount() {
            return InitCamActivity.DeviceList.size();
        }

        @Override
        public Object getItem(int position) {
            return InitCamActivity.DeviceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new GridItemView();
                convertView = inflater.inflate(R.layout.item_cam_handler_list, null);
                holder.refresh_img = (ImageView) convertView.findViewById(R.id.refresh_img);
                holder.tvPromote = (TextView) convertView.findViewById(R.id.tvPromote);
                holder.refresh_help = (TextView) convertView.findViewById(R.id.refresh_help);
                holder.right_text = (TextView) convertView.findViewById(R.id.right_text);
                holder.left_text = (TextView) convertView.findViewById(R.id.left_text);
                holder.item_image = (ImageView) convertView.findViewById(R.id.item_image);
                holder.item_sel = (CheckBox) convertView.findViewById(R.id.item_sel);

                holder.animationIV = (ImageView) convertView.findViewById(R.id.animationIV);
                holder.cameraSetting = (LinearLayout) convertView.findViewById(R.id.cameraSetting);
                holder.rl_notline = (LinearLayout) convertView.findViewById(R.id.rl_notline);
                convertView.setTag(holder);
            } else {
                holder = (GridItemView) convertView.getTag();
            }
            //设置图片高度为屏幕宽度的9/16
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth * 9 / 16);
            holder.item_image.setLayoutParams(layoutParams);
            DeviceInfo deviceInfo = InitCamActivity.DeviceList.get(position);
            MyCamera myCamera = InitCamActivity.CameraList.get(position);
            holder.left_text.setText(deviceInfo.NickName);
            holder.refresh_help.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            int status = deviceInfo.statusInt;
            // The animationIV background must be an AnimationDrawable or this cast throws; it is
            // restarted on every bind.
            AnimationDrawable anim = (AnimationDrawable) holder.animationIV.getBackground();
            anim.start();
            // New listeners are created on each bind, so after reconnectCameras reorders the
            // lists, the redraw from message 3 also refreshes which camera each row's click
            // targets.
            holder.cameraSetting.setOnClickListener(new On_Click_Listener(position));
            holder.item_image.setOnClickListener(new On_Click_Listener(position));
            if(fourViewMode){
                holder.item_sel.setVisibility(View.VISIBLE);
                holder.item_sel.setChecked(InitCamActivity.DeviceList.get(position).isFourViewShow);
            }else{
                holder.item_sel.setVisibility(View.INVISIBLE);
            }
            // Status 1 and 2 hide the offline overlay and use the offline and online badges; 3, 4,
            // 6 and 8 show the overlay with a refresh icon; 5, wrong password, keeps the overlay
            // hidden so the tap can prompt for a password.
            if (status == 1) {
                holder.rl_notline.setVisibility(View.GONE);
                holder.right_text.setBackgroundResource(R.drawable.bg_offline);
                holder.left_text.setText(deviceInfo.NickName);
                holder.right_text.setText(deviceInfo.Status);
            }else if(status==2){

                holder.rl_notline.setVisibility(View.GONE);
                holder.right_text.setBackgroundResource(R.drawable.bg_online);
                holder.left_text.setText(deviceInfo.NickName);
                holder.right_text.setText(deviceInfo.Status);
            }else if(status ==3){
                holder.rl_notline.setVisibility(View.VISIBLE);
                holder.refresh_img.setImageResource(R.drawable.btn_add_device_refresh);
                holder.right_text.setBackgroundResource(R.drawable.bg_offline);
                holder.left_text.setText(deviceInfo.NickName);
                holder.right_text.setText(deviceInfo.Status);
            }else if (status == 4) {
                holder.rl_notline.setVisibility(View.VISIBLE);
                holder.refresh_img.setImageResource(R.drawable.btn_add_device_refresh);
                holder.right_text.setBackgroundResource(R.drawable.bg_offline);
                holder.left_text.setText(deviceInfo.NickName);
                holder.right_text.setText(deviceInfo.Status);
            } else if (status == 5) {
                holder.rl_notline.setVisibility(View.GONE);
                holder.refresh_img.setImageResource(R.drawable.btn_add_device_refresh);
                holder.right_text.setBackgroundResource(R.drawable.bg_offline);
                holder.left_text.setText(deviceInfo.NickName);
                holder.right_text.setText(deviceInfo.Status);
            } else if (status == 6) {
                holder.rl_notline.setVisibility(View.VISIBLE);

                holder.refresh_img.setImageResource(R.drawable.btn_add_device_refresh);
                holder.right_text.setBackgroundResource(R.drawable.bg_offline);
                holder.left_text.setText(deviceInfo.NickName);
                holder.right_text.setText(deviceInfo.Status);
            } else if (status == 8) {
                holder.rl_notline.setVisibility(View.VISIBLE);
                holder.refresh_img.setImageResource(R.drawable.btn_add_device_refresh);
                holder.right_text.setBackgroundResource(R.drawable.bg_offline);
                holder.left_text.setText(deviceInfo.NickName);
                holder.right_text.setText(deviceInfo.Status);
            }
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(ConstantUtil.screenFileUrl).append(deviceInfo.UID).append(".png");
            String imgPath = stringBuilder.toString();
            File screenFile = new File(imgPath);
            // A row whose snapshot file is missing shows the default image; one whose file exists
            // but cannot be decoded keeps whatever bitmap the recycled view already had.
            if (screenFile.exists()) {
                if(bitmapCache.get(deviceInfo.UID)==null) {
                    cachedBitmap = CommonUtil.decodeSampledBitmapFromPath(imgPath, 640, 480);
                    bitmapCache.put(deviceInfo.UID, cachedBitmap);
                }else{
                    cachedBitmap=bitmapCache.get(deviceInfo.UID);
                }
                if (cachedBitmap != null) {
                    holder.item_image.setImageBitmap(cachedBitmap);
                }
            } else {
                holder.item_image.setImageResource(R.drawable.cam_item_selector);
            }
            // The listener is attached after setChecked, so during setChecked a recycled row still
            // carries the previous row's listener; ItemCheckListener's isPressed check makes those
            // calls, which are not user presses, change nothing.
            holder.item_sel.setOnCheckedChangeListener(new ItemCheckListener(position));
            return convertView;
        }

        /**
         * Writes the tick back to the row's DeviceInfo only when the change comes from the user
         * pressing the box.
         */
        class ItemCheckListener implements CompoundButton.OnCheckedChangeListener {
            private int position;

            ItemCheckListener(int pos){
                position=pos;
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(buttonView.isPressed()){
                    LogUtil.d("当前的box状态:"+isChecked);
                    InitCamActivity.DeviceList.get(position).setFourViewShow(isChecked);
                }
            }
        }

        /**
         * View holder stored as the row's tag, so a recycled row's child views are found again
         * without new findViewById calls.
         */
        public final class GridItemView {
            public TextView cameraName;
            public TextView cameraUID;
            public TextView status;
            public TextView tvPromote;
            public TextView left_text;
            public TextView right_text;
            public ImageView item_image;
            public CheckBox item_sel;
            public ImageView refresh_img;
            public TextView refresh_help;
            public LinearLayout cameraSetting;
            public ImageView animationIV;
            public LinearLayout rl_notline;
        }

    }

    /**
     * Click handler for a device row. The settings icon opens the device screen. A thumbnail tap
     * toggles the row's tick in four-view mode, prompts for a new password when the status is 5
     * and opens live view when the device is online and four-view mode is off. The delete id asks
     * for confirmation first.
     */
    public class On_Click_Listener implements View.OnClickListener {
        private Dialog inputDialog=null;
        private EditText passwordInput;
        private MyCamera camera;
        private DeviceInfo info;
        private Monitor monitor;
        private int index;

        /**
         * Takes the camera and DeviceInfo at this index when the row is bound, so the pair is only
         * as current as the last redraw.
         */
        public On_Click_Listener(int index) {
            this.camera = InitCamActivity.CameraList.get(index);
            this.info = InitCamActivity.DeviceList.get(index);
            this.index=index;
        }

        public On_Click_Listener(MyCamera camera, DeviceInfo info) {
            this.camera = camera;
            this.info = info;
        }

        public On_Click_Listener(MyCamera camera, DeviceInfo info, Monitor monitor) {
            this.camera = camera;
            this.info = info;
            this.monitor = monitor;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cameraSetting:
                    btn_set_click(camera, info);
                    break;
                case R.id.item_image:
                    if(fourViewMode){
                        boolean bl= InitCamActivity.DeviceList.get(index).isFourViewShow;
                        InitCamActivity.DeviceList.get(index).setFourViewShow(!bl);
                        deviceAdapter.notifyDataSetChanged();
                    }
                    if(info.statusInt == 1){

                    }else if(info.statusInt == 5){
                        // Wrong-password prompt: an empty trimmed entry only shows a toast; any
                        // other entry is saved as the device's password in the database and used
                        // to reconnect the camera on channel 0.
                        inputDialog = DialogUtil.showEdtInputDialog(context, new DialogCallback() {
                            @Override
                            public void onSureClick() {
                                passwordInput = (EditText) inputDialog.findViewById(R.id.dialogPwdInput);
                                CommonMethod.hideKeyboard(context, passwordInput);
                                String pwdText = passwordInput.getText().toString().trim();
                                if ("".equals(pwdText)) {
                                    Toast.makeText(context, getString(R.string.smartLinkPwdNeed), Toast.LENGTH_SHORT).show();
                                } else {
                                    DatabaseManager databaseManager = DatabaseManager.getInstance(context);
                                    databaseManager.open();
                                    info.View_Password = pwdText;
                                    databaseManager.updateDeviceInfoByDBID(info.DBID, info.UID,
                                            info.NickName, "", "", info.View_Account, info.View_Password, info.EventNotification, info.ChannelIndex);
                                    databaseManager.close();
                                    if (camera != null) {
                                        LogUtil.d(">>>重新连接摄像机:" + info.UID);
                                        camera.connect(info.UID);
                                        // 用剛輸入的密碼 取代 info 裡保留的舊密碼欄位
                                        camera.start(0, info.View_Account, info.View_Password);

                                    }
                                }
                            }
                            @Override
                            public void onCancelClick() {
                                CommonMethod.hideKeyboard(context, passwordInput);
                            }
                        });
                    }
                    // A device left offline, including one that has just been given a new
                    // password, does not open live view on this tap.
                    if (info.Online && !fourViewMode) {
                        openLiveView(camera, info);
                    }
                    break;
                case R.id.btn_more_set:
                    btn_set_click(camera, info);
                    break;
                case R.id.btn_more_delete:
                    final Custom_Dialog_Edit dialogEdit = new Custom_Dialog_Edit(NewMultiViewHanlerActivity.this, null, getText(R.string.tips_remove_camera_confirm).toString(), null, getText(R.string.cancel).toString(), getText(R.string.ok).toString(), false, false);
                    dialogEdit.setOn_button_click_Listener(new Custom_Dialog_Edit.On_button_click_listener() {

                        @Override
                        public void right_click() {
                            dialogEdit.dismiss();
                            // When a Monitor was given, it is detached from the camera before
                            // removeCamera stops and removes it.
                            if (monitor != null)
                                monitor.deattachCamera();
                            removeCamera(camera, info);
                        }

                        @Override
                        public void left_click() {
                            dialogEdit.dismiss();
                        }

                    });
                     dialogEdit.show();
                    break;
            }
        }
    }
}
