/*
 * Drives a live view of one camera channel, picked from the shared camera and device lists. It
 * connects the session, starts the stream into a soft monitor view, and offers listening,
 * push-to-talk, snapshots, time-limited recording, quality changes and mirror toggles. Camera SDK
 * callbacks become Messages for ioHandler or channelHandler, which update the connection label,
 * crop and LDC state, quality label and mirror mode. Frame callbacks resize the video area to the
 * stream's aspect ratio, hide the loading placeholder on the first frame and save a thumbnail on
 * the 26th frame. Order matters: onCreate builds views and finds the camera, onStart connects and
 * attaches the monitor, onStop stops audio, video and recording, and onDestroy drops pending
 * messages and listeners.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import talvevik.CommonUtil;
import talvevik.ConstantUtil;
import talvevik.DialogCallback;
import talvevik.DialogUtil;
import talvevik.MySharedPreferenceUtil;

import com.mirovel.dao.IAlertMsgCallback;
import com.mirovel.dao.IWifiBroadcastCallback;
import com.mirovel.receiver.WifiReceiver;
import com.mirovel.util.NotificationUtil;
import com.mirovel.view.BadgeView;
import com.pelmelia.utils.LogUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IMonitor;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.MediaCodecMonitor;
import com.tutk.IOTC.MonitorClickListener;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.St_SInfo;
import com.tutk.P2PCam264.DELUX.Custom_popupWindow;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;
import com.tutk.P2PCam264.DeviceInfo;
import com.tutk.P2PCam264.MyCamera;
import com.tutk.P2PCam264.iocmd.SzAVIOCTRLDEFs;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * The activity implements the camera SDK, wifi, alert, monitor and popup listener interfaces
 * itself, so every callback below works directly on the shared fields. SDK callbacks hand UI work
 * to ioHandler, channelHandler or runOnUiThread rather than touching views where they arrive.
 */
public class LiveViewHanderActivity extends BaseScreenActivity implements View.OnClickListener,
        View.OnTouchListener, Chronometer.OnChronometerTickListener, ViewSwitcher.ViewFactory,
        IAlertMsgCallback, IWifiBroadcastCallback,
        CameraListener, IRegisterIOTCListener,
        MediaCodecListener, MonitorClickListener, Custom_popupWindow.On_PopupWindow_click_Listener {

    /**
     * These are msg.what codes. MSG_SNAPSHOT_COMPLETE and MSG_NOTIFY_TYPE go through ioHandler's
     * switch beside session result codes 1 to 8 and IO control message types, so a new local code
     * must differ from every case value there.
     */
    private static final int MSG_CHANNEL_CONNECT_INFO = 1;
    private static final int MSG_SNAPSHOT_COMPLETE = 98;
    private static final int MSG_NOTIFY_TYPE = 99;

    /**
     * connectionModeLabel compares these against camera.getSessionMode(). Any other value,
     * including the -1 passed when camera is null, maps to the none label.
     */
    private final int modeP2p = 0;
    private final int modeRelay = 1;
    private final int modeLan = 2;
    private final int modeNone = 3;
    private final int defaultQuality = 1;//高颐质影像
    //设置默认
    private final boolean softMonitorDefault = true;
    private final boolean mediaCodecDefault = false;

    /**
     * softMonitor is the IMonitor view taken from the layout in initView. Every detach of
     * mediaCodecMonitor checks it for null first, and its frame size is read only when it is a
     * MediaCodecMonitor.
     */
    private IMonitor softMonitor = null;
    private IMonitor mediaCodecMonitor = null;

    private MyCamera camera = null;
    private SurfaceView videoSurface;
    // Andere
    private DeviceInfo deviceInfo = null;
    private String devUid, devUuid;
    private int selectedChannel;// 请求的通道,一般是0
    private int originalChannel = -1;// 原先的通道
    /**
     * monitorIndex is read from the launching Intent and handed back unchanged in the result
     * bundle, both on back-arrow exit and in exitToParent.
     */
    private int monitorIndex = -1;
    private String connStatus = "";
    private String snapshotPath = "";
    /**
     * These stay -1 until IO control responses 1539 and 1543 fill them from byte 4 of their
     * payloads. hasModeA and hasModeB record that such a response has arrived.
     */
    private int streamModeA = -1;
    private int streamModeB = -1;
    private String qualityLabel;
    private int mirrorMode = 0; //0 normal 1 上下颠倒 2 左右 3 180度
    private boolean bottomBarVisible = false;
    private boolean presetPanelOpen = false;
    private boolean cruisePanelOpen = false;
    private boolean contrastPanelOpen = false;
    private boolean brightnessPanelOpen = false;
    private boolean hasModeB = false;
    private boolean hasModeA = false;
    private boolean listening;
    private boolean speakingAudio;
    private boolean recording;
    private boolean useSoftMonitor;//软解码
    private DisplayMode displayMode = DisplayMode.PORTRAIT;
    /**
     * This is set when the -16773108 response arrives, and cropReceived when the -16773113 crop
     * response arrives. Both responses answer requests that connectCamera and ioHandler case 2
     * send.
     */
    private boolean ambStatusReceived = false;
    private boolean cropReceived = false;
    /**
     * The crop fields hold the latest crop status from the device, read from five little-endian
     * ints in that response's payload.
     */
    private int cropFlag;
    private int cropX;
    private int cropY;
    private int cropWidth;
    private int cropHeight;
    /**
     * Holds 0 or 1. ambLdcClickListener toggles it and ioHandler overwrites it when the device
     * reports its LDC status.
     */
    private byte ambLdcState;
    /**
     * Size of the last decoded frame. A size of 0 by 0 means unknown, and the layout code then
     * uses a 16:9 box. The full-screen button sets both to 0, so the next frame differs and
     * triggers a relayout.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Copied from videoSurface's layout params at the end of adjustVideoLayout, after its resize
     * runnables have been posted.
     */
    private int miniVideoHeight;
    private int miniVideoWidth;
    private int frameStatA;
    private int frameStatB;
    // Android-Komponente
    private LinearLayout turnBackLayout;
    private LinearLayout alarmMsgLayout;// Alarm und Aufnahmen
    private LinearLayout trueScreenLayout; // Vollbildanzeige
    private LinearLayout recordingLayout;// Aufnahme
    private LinearLayout settingLayout;// Einstellungen
    private LinearLayout snapshotLayout;// Aufnahme
    private RelativeLayout bottomBar;// 下边控位
    private RelativeLayout controlLayout, speakerContent, playContent, statusSetLayout, navTitleBar;
    private LinearLayout titleBar, bottomToolbar;
    private FrameLayout videoLayout;
    private FrameLayout networkFailLayout;// network fail
    private TextView networkFailText;
    private ImageButton speakerSwitchBtn, recordBtn, snapshotBtn;
    private ImageButton alarmMsgButton;
    private ImageButton speakerButton;
    // landscape mode
    private ImageButton hSpeakerButton, hListenerButton, hSnapshotButton, hRecordButton;
    private TextView tvSpeakerSwitch, connectionStatusText, cameraNameText, onlineNumberText, alarmCountText;
    private TextView qualityText;
    private TextView titleText;
    private Chronometer recordingTimer;
    private ProgressBar monitorProgress, lanSearch;
    private ImageView defaultDisplay;
    private BadgeView badgeView;
    private BitmapDrawable stripedBg, stripedSplitBg;
    private PopupWindow popupWindow = null;
    /**
     * Latest receiveFrameInfo values as they are stored: frameType takes frameRate, frameTimestamp
     * takes bitRate and frameIndex takes onlineNm.
     */
    private int frameType;
    private long frameTimestamp;
    private int frameIndex;
    private int alarmCount = 0;
    /**
     * Updated by both ReturnScaleLevel and zoomSurface, whichever callback fires last.
     */
    private float zoomScale;
    private int scaleRounded;
    private Context appContext;
    /**
     * True from onCreate until onStop. onStart uses it as one of the two conditions for
     * startShowWithoutIOCtrl.
     */
    private boolean activityVisible;
    /**
     * openLiveDelay and displayVertical come from the launch extras. The first delays
     * connectCamera by one second in onStart, and the second locks the screen to sensor portrait.
     */
    private boolean openLiveDelay;
    private boolean displayVertical;
    /**
     * True between startSpeakerStream and stopSpeakerStream. onConfigurationChanged reads it to
     * end an active talk on rotation.
     */
    private boolean speakerActive;//是否开启关闭喇叭
    /**
     * Tracks whether a talk button is held right now. A permission grant that arrives late starts
     * talking only while this is still true.
     */
    private boolean talkPressed;
    private SharedPreferences prefs;
    private WifiReceiver wifiReceiver;
    /**
     * showLoading sets it and the first bitmap in receiveFrameData clears it, and that first
     * bitmap is what reveals the surface.
     */
    private boolean firstFrameWaiting;//第一帧等待
    /**
     * Counts lost-camera events that carry a non-empty status since the device last went online.
     * showCameraLost uses it to alternate between automatic reconnects and the dialog.
     */
    private int reconnectCount = 0;
    /**
     * Flipped only in landscape by toggleControls. Rotating to landscape resets it to true.
     */
    private boolean controlsVisible = true;
    /**
     * Counts every bitmap delivered to receiveFrameData since onCreate. Value 25 is when the
     * thumbnail is written.
     */
    int frameCounter;


    /**
     * Puts the view back into the waiting-for-first-frame state: the placeholder and spinner show,
     * and receiveFrameData hides them and reveals the surface on its next frame. Called from
     * onStart, every rotation and each reconnect.
     */
    private void showLoading() {
        this.firstFrameWaiting = true;
        lanSearch.setVisibility(View.VISIBLE);
        defaultDisplay.setVisibility(View.VISIBLE);
    }

    /**
     * Only the placeholder image is routed here. It gets this listener in landscape from
     * onConfigurationChanged, and portrait clears it, so a tap toggles the bars only while
     * landscape.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.liveDefaultDisplay:
                toggleControls();
                break;
            default:
                break;
        }
    }

    /**
     * Wifi receiver callback. A connect type of 0 shows the lost overlay with an empty status,
     * which disables the controls but does not count a reconnect attempt. Any other type hides the
     * overlay. The null check covers calls that arrive before initView.
     */
    @Override
    public void retDistected() {
        int netType = CommonUtil.isConnectType(appContext);
        if (networkFailLayout != null) {
            if (netType == 0) {
                showCameraLost("");
            } else {
                networkFailLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void scanResultAvailable() {

    }

    /**
     * Same decision as retDistected, but networkFailLayout is used without a null check, so this
     * relies on initView having run.
     */
    @Override
    public void networkConnected(String ssid) {
        int netType = CommonUtil.isConnectType(appContext);
        if (netType == 0) {
            showCameraLost("");
        } else {
            networkFailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void networkConnecting(String ssid) {

    }

    @Override
    public void networkDisconnected(String ssid) {

    }

    @Override
    public void wifiConnected() {

    }

    @Override
    public void wifiConnecting() {

    }

    @Override
    public void wifiDisconnected() {

    }

    /**
     * Reads the launch extras, then finds camera and deviceInfo by matching both UID and UUID,
     * ignoring case, against the shared lists. A match in both lists is a precondition: initView
     * and the connection log below use camera and deviceInfo without null checks. The extras must
     * contain dev_uid and dev_uuid for the matching loops.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = this;
        activityVisible = true;
        frameCounter = 0;
        stripedBg = (BitmapDrawable) getResources().getDrawable(R.drawable.bg_striped);
        stripedSplitBg = (BitmapDrawable) getResources().getDrawable(R.drawable.bg_striped_split_img);
        //透过Intent拿到Bundle，再从Bundle拿值
        Bundle bundle = this.getIntent().getExtras();
        devUid = bundle.getString("dev_uid");
        devUuid = bundle.getString("dev_uuid");
        connStatus = bundle.getString("conn_status");
        // Both channel fields start from camera_channel. selectedChannel drives every stream call,
        // and both are returned to the caller on exit.
        selectedChannel = bundle.getInt("camera_channel");
        originalChannel = bundle.getInt("camera_channel");
        monitorIndex = bundle.getInt("MonitorIndex");
        openLiveDelay = bundle.getBoolean("OPEN_LIVE_DELAY");
        displayVertical = bundle.getBoolean("DISPLAY_VERTICAL");
        wifiReceiver = new WifiReceiver(appContext);
        //从列表中获取对应的摄像机对象
        for (MyCamera cam : NewMultiViewHanlerActivity.CameraList) {
            if (devUid.equalsIgnoreCase(cam.getUID()) && devUuid.equalsIgnoreCase(cam.getUUID())) {
                camera = cam;
                camera.registerIOTCListener(this);
                break;
            }
        }
        //获取摄像的信息
        for (DeviceInfo deviceInfo1 : NewMultiViewHanlerActivity.DeviceList) {
            if (devUid.equalsIgnoreCase(deviceInfo1.UID) && devUuid.equalsIgnoreCase(deviceInfo1.UUID)) {
                deviceInfo = deviceInfo1;
                break;
            }
        }
        prefs = getSharedPreferences("CodecSettings", MODE_PRIVATE);
        if (null != prefs) {
            useSoftMonitor = prefs.getBoolean("unavailable", false);
        }
        // useSoftMonitor is set to true after the preference read, so initView and every later
        // startShow, attach and quality restart take the soft-monitor path.
        useSoftMonitor = true;
        initView(useSoftMonitor);

        // No IOTC_Session_Check fills this St_SInfo before its NatType is logged, unlike the
        // checks in ioHandler and receiveFrameInfo.
        St_SInfo stS = new St_SInfo();
        LogUtil.d("当前的网络:" + connectionModeLabel(camera != null ? camera.getSessionMode() : -1) + " C: "
                + IOTCAPIs.IOTC_Get_Nat_Type() + ", D: " + stS.NatType + ",R" + camera.getbResend());


        // These layout pieces are looked up here, after initView. onConfigurationChanged and
        // toggleBars use them, and speakerContent is fetched a second time.
        controlLayout = (RelativeLayout) findViewById(R.id.liveControlRelative);
        speakerContent = (RelativeLayout) findViewById(R.id.rlSpeakerContent);
        bottomToolbar = (LinearLayout) findViewById(R.id.h_toolbar_buttons);
        titleBar = (LinearLayout) findViewById(R.id.liveTitleRelative);
        statusSetLayout = (RelativeLayout) findViewById(R.id.rlLiveStatusAndSet);
        navTitleBar = (RelativeLayout) findViewById(R.id.rlNavTitleBar);
        playContent = (RelativeLayout) findViewById(R.id.rlPlayContent);

        hSpeakerButton = (ImageButton) findViewById(R.id.h_btn_speaker);

        hListenerButton = (ImageButton) findViewById(R.id.h_button_listener);
        hRecordButton = (ImageButton) findViewById(R.id.h_button_recording);
        hSnapshotButton = (ImageButton) findViewById(R.id.h_button_snapshot);
        hListenerButton.setOnClickListener(toolbarClickListener);
        hSnapshotButton.setOnClickListener(toolbarClickListener);
        hRecordButton.setOnClickListener(toolbarClickListener);
        // The landscape talk button uses the same onTouch handler as the portrait one, so holding
        // either button talks and releasing it stops.
        hSpeakerButton.setOnTouchListener(this);
        // The result is cached in statusBarHeight, which showSystemBar later uses as the title
        // bar's top margin.
        getStatusBarHeight();
    }


    /**
     * Decides orientation from the current display's width against its height, not from
     * Configuration. A square display therefore counts as landscape.
     */
    private boolean isPortrait() {
        Display display = getWindowManager().getDefaultDisplay();
        boolean isPortrait = display.getWidth() < display.getHeight();
        LogUtil.d("isPortrait:" + isPortrait);
        return isPortrait;
    }

    /**
     * Runs on every return to the foreground. connectCamera runs now, or one second later on
     * ioHandler when OPEN_LIVE_DELAY was set. Meanwhile the stream is started, the soft monitor is
     * attached and the loading state is shown until the first frame arrives.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.d("==========onStart==============");
        wifiReceiver.setLiveView(this);
        // deviceInfo must be non-null here, since its nickname becomes the title.
        titleText.setText(deviceInfo.NickName);
        LogUtil.d("是否要延时加载视频流:" + this.openLiveDelay);
        if (openLiveDelay) {
            //延迟加载摄像
            this.ioHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    connectCamera(false);
                }
            }, 1000L);
        } else {
            connectCamera(false);//开启重连
        }

        screenSensorConsole();
        if (displayVertical) { //设置竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        NotificationUtil.iAlertMsgCallback = this;
        if (camera != null) {
            camera.registerIOTCListener(this);
            // The shared mStartShowWithoutIOCtrl flag is consumed once. The first eligible start
            // while visible uses startShowWithoutIOCtrl and clears the flag, and later starts use
            // startShow.
            if (this.activityVisible && NewMultiViewHanlerActivity.mStartShowWithoutIOCtrl) {
                camera.startShowWithoutIOCtrl(selectedChannel, useSoftMonitor, true);//默认是用软解码 h264
                NewMultiViewHanlerActivity.mStartShowWithoutIOCtrl = false;
            } else {
                camera.startShow(selectedChannel, true, useSoftMonitor, true);//默认是用软解码 h264
            }
            // onStop stops listening on the camera but leaves the listening flag set, so audio
            // resumes here when the user comes back.
            if (listening) {
                camera.startListening(selectedChannel, listening);
            }
        }

        // The monitor attached here matches the decoder flag passed to startShow above.
        if (useSoftMonitor) {
            softMonitor.attachCamera(camera, selectedChannel);
        } else {
            mediaCodecMonitor.attachCamera(camera, selectedChannel);
        }
        this.showLoading();
    }

    /**
     * With connected false it does first-time setup. It registers both listener interfaces, then
     * connects and starts the session only if it is not already connected. It then asks for the
     * audio output format, crop status of the selected channel and stream control of
     * deviceInfo.ChannelIndex. With connected true, as channelHandler calls it once the channel
     * reports result 2, it only restarts the stream.
     */
    private void connectCamera(boolean connected) {
        if (camera != null) {
            LogUtil.d("摄像机重连:" + connected);
            // Set in both branches, before any connect or restart.
            camera.setIsShowInLiveView(true);
            if (!connected) {//连接
                camera.registerIOTCListener(this);
                camera.SetCameraListener(this);
                if (!camera.isSessionConnected()) {
                    camera.connect(devUid);
                    camera.start(Camera.DEFAULT_AV_CHANNEL, deviceInfo.View_Account, deviceInfo.View_Password);
                }
                //获取音频格式
                camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ,
                        AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());

                int channel = this.selectedChannel;

                //摄像画面相关
                camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, -16773114,
                        SzAVIOCTRLDEFs.SMsgAVIoctrlGetAmbCropStatusReq.parseContent((byte) channel));

                camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ,
                        AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlReq.parseContent(deviceInfo.ChannelIndex));
            } else {
                LogUtil.d("重新连接:" + selectedChannel + " " + useSoftMonitor);
                camera.startShow(selectedChannel, true, useSoftMonitor, true);
            }
        }
    }

    /**
     * Tears down in this order: listener, talk, listen, video, then recording and monitor detach.
     * The listening flag is kept for onStart. Recording is stopped and its buttons and timer
     * reset, because the stream it records from ends here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.i("==========onStop==============");
        stopSensor();
        // Clears the alert callback that onStart installed, so alarm counts no longer reach this
        // activity's badge while it is hidden.
        NotificationUtil.iAlertMsgCallback = null;
        wifiReceiver.setUnbindReceiver(LiveViewHanderActivity.class.getName());
        this.activityVisible = false;
        if (camera != null) {
            camera.unregisterIOTCListener(this);
            camera.stopSpeaking(selectedChannel);
            camera.stopListening(selectedChannel);
            camera.stopShow(selectedChannel);
        }
        if (recording) {
            stopRecording();
        }
        if (softMonitor != null) {
            softMonitor.deattachCamera();
        }
        if (mediaCodecMonitor != null) {
            mediaCodecMonitor.deattachCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d("=======onPause==============");
    }

    /**
     * refreshStatus shows deviceInfo.Status again, which may have changed while another screen was
     * in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d("=======onResume==============");
        refreshStatus();
    }

    /**
     * Removes every pending ioHandler runnable and message, including a delayed connectCamera, a
     * quality restart or a reconnect, so none of them runs after destruction. The listeners are
     * then removed from the camera.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ioHandler.removeCallbacksAndMessages(null);
        if (camera != null) {
            camera.unregisterIOTCListener(this);
            camera.SetCameraListener(null);
        }
        System.gc();
    }

    /**
     * Rebuilds the layout for the new orientation in place. Any active talk is stopped and the
     * loading state is reset. Then either the immersive landscape layout or the portrait layout
     * with its bars is applied, and adjustVideoLayout sizes the surface.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {

        super.onConfigurationChanged(config);
        this.showLoading();

        if (speakerActive) stopSpeakerStream();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏的模式的布局
            LogUtil.d("===========横屏===========");
            bottomBarVisible = false;
            bottomToolbar.setVisibility(View.GONE);
            titleBar.setVisibility(View.GONE);
            controlLayout.setVisibility(View.GONE);
            speakerContent.setVisibility(View.GONE);
            statusSetLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
            para.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            para.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            videoLayout.setLayoutParams(para);
            loadDefaultSnapshotImage();//加载默认点亮默认显示图
            FrameLayout.LayoutParams para1 = (FrameLayout.LayoutParams) defaultDisplay.getLayoutParams();
            para1.height = FrameLayout.LayoutParams.MATCH_PARENT;
            para1.width = FrameLayout.LayoutParams.MATCH_PARENT;
            defaultDisplay.setLayoutParams(para1);
            RelativeLayout.LayoutParams para2 = (RelativeLayout.LayoutParams) playContent.getLayoutParams();
            // Anchor 0 removes the BELOW rule, so the play area starts at the top once the title
            // bar is hidden. The portrait branch puts it back below titleBar.
            para2.addRule(RelativeLayout.BELOW, 0);
            playContent.setLayoutParams(para2);
            // With bottomBarVisible false and controlsVisible true, the first tap goes through
            // toggleControls, which calls toggleBars; toggleBars sees bottomBarVisible false and
            // shows the bars.
            controlsVisible = true;
            this.hideSystemBar();
            // Only the sensor that matches the new orientation stays enabled. The portrait branch
            // swaps them.
            landscapeSensor.enable();
            portraitSensor.disable();
            defaultDisplay.setOnClickListener(this);
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) { //竖屏的界面的布局
            bottomToolbar.setVisibility(View.GONE);
            controlLayout.setVisibility(View.VISIBLE);
            speakerContent.setVisibility(View.VISIBLE);
            statusSetLayout.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
            // Portrait height is the screen width scaled by the stream's aspect ratio. For
            // example, a 1280x720 stream on a 1080-pixel-wide screen gives 1080*720/1280 = 607.
            // With no frame yet it falls back to 16:9, which for the same screen is 1080*9/16 =
            // 607.
            if (videoWidth == 0 && videoHeight == 0) {
                para.height = ((CommonUtil.getScreenWidth(this.appContext)) * 9 / 16);
            } else {
                para.height = (CommonUtil.getScreenWidth(this.appContext)) * this.videoHeight / this.videoWidth;
            }
            videoLayout.setLayoutParams(para);
            RelativeLayout.LayoutParams para2 = (RelativeLayout.LayoutParams) playContent.getLayoutParams();
            para2.addRule(RelativeLayout.BELOW, titleBar.getId());
            playContent.setLayoutParams(para2);
            showSystemBar();
            portraitSensor.enable();
            landscapeSensor.disable();
            defaultDisplay.setOnClickListener(null);
        }
        adjustVideoLayout();
    }

    /**
     * Request code 1 comes from the settings button's DeviceMoreActivity, and request 2 is handled
     * the same way. In both, the name label is refreshed from deviceInfo. A result code of 1
     * passes the returned extras up to this activity's caller with result 1 and closes this
     * screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("requestCode:" + requestCode + " resultCode:" + resultCode);
        //解决设备管理退回更新UI
        if (requestCode == 2) {
            cameraNameText.setText(deviceInfo.NickName);

            switch (resultCode) {
                case 1: {
                    Bundle bundle = data.getExtras();
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(1, intent);
                    this.finish();
                    break;
                }
            }
        }
        if (requestCode == 1) {
            cameraNameText.setText(deviceInfo.NickName);

            switch (resultCode) {
                case 1: {
                    Bundle bundle = data.getExtras();
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(1, intent);
                    this.finish();
                    break;
                }
            }

        }
    }

    //自定义状态的高度
    int statusBarHeight;

    /**
     * Reads the platform's internal status_bar_height dimension id through reflection and converts
     * it to pixels once. Later calls return the cached value. If reflection throws, the stack
     * trace is printed and 0 is returned, which leaves no top margin in showSystemBar.
     */
    public int getStatusBarHeight() {

        if (statusBarHeight == 0) {

            try {

                Class<?> c = Class.forName("com.android.internal.R$dimen");

                Object o = c.newInstance();

                Field field = c.getField("status_bar_height");

                int x = (Integer) field.get(o);

                statusBarHeight = getResources().getDimensionPixelSize(x);

            } catch (Exception e) {

                e.printStackTrace();

            }

        }

        return statusBarHeight;

    }

    /**
     * Enters fullscreen: FLAG_FULLSCREEN and no-limits layout on the window, hidden navigation,
     * and IMMERSIVE_STICKY added on API levels above 19. The title bar's top margin drops to 0
     * because nothing covers the top.
     */
    public void hideSystemBar() {

        WindowManager.LayoutParams attrs = getWindow().getAttributes();

        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

        attrs.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        getWindow().setAttributes(attrs);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        getWindow().getDecorView().setSystemUiVisibility(Build.VERSION.SDK_INT > 19 ? (View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) : (View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION));
        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
        para.topMargin = 0;
        titleBar.setLayoutParams(para);

    }

    /**
     * Undoes hideSystemBar's window flags but keeps the layout behind the status bar through
     * LAYOUT_FULLSCREEN. For that reason the title bar is pushed down by the cached status bar
     * height.
     */
    public void showSystemBar() {

        WindowManager.LayoutParams attrs = getWindow().getAttributes();

        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().setAttributes(attrs);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
        para.topMargin = statusBarHeight;
        titleBar.setLayoutParams(para);
    }

    /**
     * Inflates the portrait layout, binds views and click handlers, restores button states from
     * the recording and listening flags, and sets up and attaches the soft monitor. camera and
     * deviceInfo must already be set, because several lines dereference them directly.
     */
    private void initView(boolean softDecode) {

        setContentView(R.layout.live_view_portrait_hanler);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//防止屏幕熄灭

        recordingLayout = (LinearLayout) findViewById(R.id.layoutRecording);
        videoLayout = (FrameLayout) findViewById(R.id.flSoftMonitorLayout);
        speakerContent = (RelativeLayout) findViewById(R.id.rlSpeakerContent);
        alarmMsgButton = (ImageButton) findViewById(R.id.liveAlarmMsg);
        alarmCountText = (TextView) findViewById(R.id.liveAlarmCount);

        cameraNameText = (TextView) findViewById(R.id.cameraName);
        settingLayout = (LinearLayout) findViewById(R.id.liveSetting);
        alarmMsgLayout = (LinearLayout) findViewById(R.id.liveAlarmMsgLinear);
        titleText = (TextView) findViewById(R.id.tvTitle);
        badgeView = new BadgeView(this, alarmCountText);
        // The badge count is stored per device under the UID followed by _pref_msg_counts. The
        // alarm button resets it to 0 when the event list is opened.
        alarmCount = MySharedPreferenceUtil.getInt(appContext, deviceInfo.UID + "_pref_msg_counts", 0);
        LogUtil.d("显示badge:" + alarmCount);
        if (this.alarmCount == 0) {
            badgeView.hide();
        } else {
            badgeView.setText("" + alarmCount);
            badgeView.show();
        }
        this.speakerSwitchBtn = (ImageButton) findViewById(R.id.btHListener);

        this.recordBtn = (ImageButton) findViewById(R.id.button_recording);
        this.snapshotBtn = (ImageButton) findViewById(R.id.button_snapshot);

        this.qualityText = (TextView) findViewById(R.id.button_QVGA);
        networkFailLayout = (FrameLayout) findViewById(R.id.liveNetworkFailLayout);
        networkFailText = (TextView) findViewById(R.id.tvNetworkFail);
        snapshotLayout = (LinearLayout) findViewById(R.id.liveSnapshotLayout);
        speakerSwitchBtn.setOnClickListener(toolbarClickListener);
        recordBtn.setOnClickListener(toolbarClickListener);
        this.snapshotBtn.setOnClickListener(toolbarClickListener);
        this.qualityText.setOnClickListener(toolbarClickListener);

        onlineNumberText = (TextView) findViewById(R.id.txtShowOnlineNumber);
        connectionStatusText = (TextView) findViewById(R.id.txtConnectionStatus);
        connectionStatusText.setBackgroundResource(0);
        recordingTimer = (Chronometer) findViewById(R.id.tvRecording);
        recordingTimer.setOnChronometerTickListener(this);

        cameraNameText.setText(deviceInfo.NickName);

        speakerButton = (ImageButton) findViewById(R.id.btn_speaker);
        monitorProgress = (ProgressBar) findViewById(R.id.progressBar);
        tvSpeakerSwitch = (TextView) findViewById(R.id.speaker_text);
        turnBackLayout = (LinearLayout) findViewById(R.id.addDeviceBack);
        trueScreenLayout = (LinearLayout) findViewById(R.id.liveTureScreenLinear);
        defaultDisplay = (ImageView) findViewById(R.id.liveDefaultDisplay);
        lanSearch = (ProgressBar) findViewById(R.id.lanSearchPgs);

        speakerButton.setOnTouchListener(this);
        // Back arrow. In portrait it finishes with RESULT_OK and the same extras exitToParent
        // sends, without the monitor detach and stopShow that exitToParent performs. In landscape
        // it only calls goSmall.
        turnBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LiveViewHanderActivity.this.isPortrait()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("dev_uuid", devUuid);
                    bundle.putString("dev_uid", devUid);
                    bundle.putString("dev_nickname", deviceInfo.NickName);
                    bundle.putInt("camera_channel", selectedChannel);
                    bundle.putInt("OriginallyChannelIndex", originalChannel);
                    bundle.putInt("MonitorIndex", monitorIndex);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                } else {
                    LiveViewHanderActivity.this.goSmall();
                }
            }
        });
        // Dismisses the quality popup if open and goes full screen only from portrait. It then
        // zeroes the cached frame size, so the next frame differs and receiveFrameData calls
        // adjustVideoLayout again.
        trueScreenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LiveViewHanderActivity.this.popupWindow != null && LiveViewHanderActivity.this.popupWindow.isShowing()) {
                    LiveViewHanderActivity.this.popupWindow.dismiss();
                }
                if (LiveViewHanderActivity.this.isPortrait()) {
                    LiveViewHanderActivity.this.goFullScreen();
                }
                //重置视频长宽
                videoHeight = 0;
                videoWidth = 0;
            }
        });
        // Opens DeviceMoreActivity with request code 1, so onActivityResult can refresh the name
        // or close this screen.
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                LogUtil.d("" + String.valueOf(deviceInfo));
                intent.setClass(appContext, DeviceMoreActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        // When the stored count is positive it is cleared first. badgeView.toggle then hides the
        // badge, which initView showed whenever the count was nonzero.
        alarmMsgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LiveViewHanderActivity.this.alarmCount > 0) {
                    LogUtil.d("清除摄像机的报警记录:" + deviceInfo.UID);
                    LiveViewHanderActivity.this.alarmCount = 0;
                    LiveViewHanderActivity.this.badgeView.toggle();
                    MySharedPreferenceUtil.putInt(appContext, deviceInfo.UID + "_pref_msg_counts", 0);
                }
                //进入历史的日志列表
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                LogUtil.i(" mDevice:" + deviceInfo);
                bundle.putString("dev_uid", deviceInfo.UID);
                bundle.putString("dev_uuid", deviceInfo.UUID);
                bundle.putString("dev_nickname", deviceInfo.NickName);
                bundle.putString("conn_status", deviceInfo.Status);
                bundle.putString("view_acc", deviceInfo.View_Account);
                bundle.putString("view_pwd", deviceInfo.View_Password);
                bundle.putInt("camera_channel", deviceInfo.ChannelIndex);
                bundle.putBoolean("isLiveView", true);
                intent.putExtras(bundle);
                intent.setClass(appContext, EventStickyDisplayHandlerActivity.class);
                startActivity(intent);
            }
        });

        if (cropReceived) {
        }
        if (recording) {
            this.recordBtn
                    .setBackgroundResource(R.drawable.btn_tb_record_h);
            this.recordingLayout.setVisibility(View.VISIBLE);
        }

        if (listening) {
            if (camera != null) {
                camera.stopSpeaking(selectedChannel);
                camera.startListening(selectedChannel, listening);
            }
            this.speakerSwitchBtn.setBackgroundResource(R.drawable.btn_tb_mute_n);
            this.speakerContent.setVisibility(View.VISIBLE);

        }

        this.qualityText.setText(this.qualityLabel);
        handleStreamModes();//处理流模式

        // The layout's softMonitor view serves both as the decoder target and, cast to
        // SurfaceView, as the view being resized. Zoom is capped at 10x and this activity receives
        // its click callbacks. onStart attaches the camera to it again.
        softMonitor = (IMonitor) findViewById(R.id.softMonitor);
        softMonitor.SetOnMonitorClickListener(this);
        softMonitor.setMaxZoom(10.0f); /*set the Max zoom*/
        softMonitor.setFixXY(true);
        softMonitor.enableDither(camera.mEnableDither);//设置抗锯齿
        softMonitor.setMonitorBackgroundColor(Color.WHITE);
        softMonitor.attachCamera(camera, selectedChannel);

        this.videoLayout.setVisibility(View.VISIBLE);
        videoSurface = (SurfaceView) softMonitor;
        adjustVideoLayout();//对是否横屏和竖屏的显示进行调整
        // The reply to this request seeds mirrorMode in ioHandler, so mirror clicks toggle from
        // the device's real state.
        requestVideoMode();

        // With no network at startup the lost overlay appears with an empty status, which disables
        // the controls without scheduling a reconnect.
        int netType = CommonUtil.isConnectType(appContext);
        if (netType == 0) {
            showCameraLost("");
        }
        // The surface starts hidden. receiveFrameData makes it visible on the first frame and
        // hides the placeholder.
        videoSurface.setVisibility(View.GONE);
    }

    /**
     * Maps deviceInfo.Status by comparing it with localized status strings. Connecting gets the
     * unknown background, and connected re-enables the controls. Anything else shows the lost
     * overlay with an empty status, which disables the controls without a reconnect.
     * connectionStatusText is null-checked for the backgrounds, but setText below runs on it
     * unconditionally.
     */
    private void refreshStatus() {
        String status = deviceInfo.Status;
        if (connectionStatusText != null) {
            if (getText(R.string.connstus_connecting).toString().equals(status)) {//连接中
                connectionStatusText.setBackgroundResource(R.drawable.bg_unknow);
            } else if (getText(R.string.connstus_connected).toString().equals(status)) {//已连上

                connectionStatusText.setBackgroundResource(R.drawable.bg_online);
                setOnlineStatus();
            } else {
                connectionStatusText.setBackgroundResource(R.drawable.bg_offline);
                showCameraLost("");
            }
        }
        connectionStatusText.setText(status);
    }

    /**
     * Resets both the portrait and landscape record buttons, then stops the camera's recorder. It
     * is called from the stop click, onStop and the three-minute chronometer limit.
     */
    private void stopRecording() {
        this.recordingTimer.stop();
        this.recordBtn.setBackgroundResource(R.drawable.btn_recording_switch_start);
        this.hRecordButton.setBackgroundResource(R.drawable.btn_recording_switch_start_land);
        this.recordingLayout.setVisibility(View.GONE);
        camera.stopRecording();
        recording = false;
    }


    /**
     * The flag is set before the call because its value is passed to startListening. Both
     * orientation buttons switch to the mute image.
     */
    private void startListening() {
        listening = true;
        camera.startListening(selectedChannel, listening);
        this.speakerSwitchBtn
                .setBackgroundResource(R.drawable.btn_tb_mute_n);
        this.hListenerButton
                .setBackgroundResource(R.drawable.btn_tb_mute_n_land);
    }

    /**
     * Request code shared by the RECORD_AUDIO request in onTouch and the annotated grant and deny
     * handlers below.
     */
    private static final int PERMISSION_ADDDEVICE_RESULT = 200;

    /**
     * 将权限申请结果交给AndPermission处理
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding the result lets AndPermission dispatch it to the methods annotated with
        // PERMISSION_ADDDEVICE_RESULT.
        AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * The permission result is routed here through AndPermission using request code 200. Granting
     * starts speaking only while the talk button is still held.
     */
    @PermissionYes(PERMISSION_ADDDEVICE_RESULT)
    private void getCameraYes(List<String> grantedPermissions) {
        // 申请权限成功
        if (talkPressed) {
            startSpeakerStream();
        }
    }

    /**
     * Only a permission denied for good opens the settings dialog. A plain denial does nothing,
     * and the next press of the talk button asks again.
     */
    @PermissionNo(PERMISSION_ADDDEVICE_RESULT)
    private void getCameraNo(List<String> deniedPermissions) {
        // 申请权限失败
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            AndPermission.defaultSettingDialog(this, 1).show();
        }
    }

    /**
     * Enforces a three-minute cap by matching the chronometer's mm:ss text. The record click sets
     * the base to the current elapsed time, so the text starts at 00:00 and reaches 03:00 after
     * three minutes.
     */
    @Override
    public void onChronometerTick(Chronometer chronometer) {
        if (chronometer.getText().toString().equals("03:00")) {
            stopRecording();
            Toast.makeText(appContext, R.string.live_record_end, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * ViewSwitcher factory that returns a plain TextView each time it is asked.
     */
    @Override
    public View makeView() {
        View v = new TextView(this);
        return v;
    }

    // 设置喇叭的图片
    private void resetSpeakerIcon() {
        if (isPortrait()) {
            this.speakerSwitchBtn.setBackgroundResource(R.drawable.btn_speaker_off_switch);
        } else {
            this.speakerSwitchBtn.setBackgroundResource(R.drawable.btn_speaker_off_switch_land);
        }
    }

    //控制背景显示于隐藏
    private void toggleControls() {
        if (!isPortrait()) {
            if (controlsVisible) {
                toggleBars(false);
                controlsVisible = false;
            } else {
                toggleBars(true);
                controlsVisible = true;

            }
        }

    }

    /**
     * The direction comes from bottomBarVisible. When true, the title and bottom bars slide out
     * and are set GONE. When false, they slide in and become visible. Each bar is null-checked
     * because onCreate looks them up after initView.
     */
    private void toggleBars(boolean visible) {
        LogUtil.d("当前是否显示" + bottomBarVisible);
        if (this.bottomBarVisible) {
            //现在是在显示的状态下隐藏
            this.bottomBarVisible = false;
            if (this.bottomToolbar != null) {
                this.bottomToolbar.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.bottombar_slide_hide));
                this.bottomToolbar.setVisibility(View.GONE);
            }
            if (this.titleBar != null) {
                this.titleBar.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.topbar_slide_hide));
                this.titleBar.setVisibility(View.GONE);

            }

        } else {
            //现在是在隐藏的状态下显示
            this.bottomBarVisible = true;
            if (this.bottomToolbar != null) {
                this.bottomToolbar.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.bottombar_slide_show));
                this.bottomToolbar.setVisibility(View.VISIBLE);
            }
            if (this.titleBar != null) {
                this.titleBar.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.topbar_slide_show));
                this.titleBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * One listener serves the portrait and landscape toolbar buttons and switches on view id.
     * Paired ids share a case so both orientations act the same.
     */
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {

            switch (v.getId()) {
                case R.id.button_QVGA:
                    LinearLayout managerControlLayout = (LinearLayout) LayoutInflater.from(LiveViewHanderActivity.this)
                            .inflate(R.layout.popup_liveview_quality, null);
                    // Each quality option gets its own listener that holds this popup, so the
                    // chosen option can dismiss it.
                    popupWindow = new PopupWindow(managerControlLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    TextView btnMax = (TextView) managerControlLayout.findViewById(R.id.btnMAX);
                    TextView btnMiddle = (TextView) managerControlLayout.findViewById(R.id.btnMID);
                    TextView btnMin = (TextView) managerControlLayout.findViewById(R.id.btnMIN);
                    btnMax.setOnClickListener(new QualityMenuClickListener(popupWindow));
                    btnMiddle.setOnClickListener(new QualityMenuClickListener(popupWindow));
                    btnMin.setOnClickListener(new QualityMenuClickListener(popupWindow));
                    popupWindow.setOutsideTouchable(true);// 设置点击屏幕其他位置PopUpWindow消失
                    popupWindow.setFocusable(true); // 设置PopUpWindow可获得焦点
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());//否则点击外面关闭不了popupWindow
                    // Measuring with UNSPECIFIED gives the popup's natural size before it is
                    // shown, which is needed to center it above the quality label.
                    managerControlLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    int width = managerControlLayout.getMeasuredWidth();
                    int height = managerControlLayout.getMeasuredHeight();

                    int[] location = new int[2];
                    qualityText.getLocationOnScreen(location);

                    // Centered above the label: x is the label's left plus half the clicked view's
                    // width minus half the popup width, and y is the label's top minus the popup
                    // height. A label at (100, 900) that is 80 wide, with a 120x200 popup, gives
                    // (80, 700).
                    popupWindow.showAtLocation(qualityText,
                            Gravity.NO_GRAVITY,
                            location[0] + v.getWidth() / 2 - width / 2,
                            location[1] - height);
                    LogUtil.d("width:" + width + " height:" + height);
                    break;
                case R.id.button_recording:
                case R.id.h_button_recording: {
                    LogUtil.d(">>>开始进入录像:mIsRecording:" + recording);
                    if (recording) {
                        Toast.makeText(appContext, R.string.live_record_end, Toast.LENGTH_SHORT).show();
                        stopRecording();
                    } else {
                        // Recording needs more than 300 MB free on external storage. At 300 or
                        // less the size toast shows and recording stays off.
                        long size = getAvailableStorageMb();
                        if (size <= 300) {//>>>>>弹出录像存储不够用
                            Toast.makeText(appContext, R.string.recording_tips_size, Toast.LENGTH_SHORT).show();
                        } else {
                            // 仅支持H264录像
                            if (camera.codec_ID_for_recording == 78) {
                                recording = true;
                                recordingLayout.setVisibility(View.VISIBLE);//设置录像中显示
                                camera.startListening(selectedChannel, listening);
                                recordBtn.setBackgroundResource(R.drawable.btn_tb_record_h);
                                hRecordButton.setBackgroundResource(R.drawable.btn_tb_record_h_land);

                                // start
                                File tmpFile = new File(ConstantUtil.recordFileUrl);
                                File tmpDeviceFile = new File(tmpFile.getAbsolutePath() + "/" + devUid);
                                File tmpReccordFile = new File(tmpDeviceFile.
                                        getAbsolutePath() + "/" + "CH" + (selectedChannel + 1));

                                if (!tmpFile.exists()) {
                                    try {
                                        tmpFile.mkdir();
                                    } catch (SecurityException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (!tmpDeviceFile.exists()) {
                                    try {
                                        tmpDeviceFile.mkdir();
                                    } catch (SecurityException e) {

                                    }
                                }
                                if (!tmpReccordFile.exists()) {
                                    try {
                                        tmpReccordFile.mkdir();
                                    } catch (SecurityException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The name comes from buildRecordFileName, which also stores it in
                                // lastVideoFileName.
                                String videoFileName = tmpReccordFile.getAbsoluteFile() + "/" + buildRecordFileName();
                                camera.startRecording(videoFileName);
                                // end
                                recordingTimer.setBase(SystemClock.elapsedRealtime());
                                recordingTimer.start();
                                recording = true;
                            } else {
                                Toast.makeText(appContext, R.string.recording_tips_format, Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                    break;
                }
                case R.id.button_snapshot:
                case R.id.h_button_snapshot:
                    // Snapshots need a connected channel and mounted external storage. The path is
                    // kept in snapshotPath so OnSnapshotComplete can scan it, and the snapshot
                    // overlay stays until that scan's message fades it.
                    if (null != camera && camera.isChannelConnected(selectedChannel)) {
                        if (isSdCardMounted()) {//SD卡挂载了
                            File file = new File(ConstantUtil.snapshotFileUrl);
                            File dirFile = new File(file.getAbsolutePath() + "/" + devUid);
                            // Same folder scheme as recordings, rooted at snapshotFileUrl instead.
                            // The three levels are created in order.
                            File channelFile = new File(dirFile.getAbsolutePath() + "/" + "CH" + (selectedChannel + 1));
                            if (!file.exists()) {
                                try {
                                    file.mkdir();
                                } catch (SecurityException e) {
                                }
                            }
                            if (!dirFile.exists()) {
                                try {
                                    dirFile.mkdir();
                                } catch (SecurityException e) {

                                }
                            }
                            if (!channelFile.exists()) {
                                try {
                                    channelFile.mkdir();
                                } catch (SecurityException e) {
                                }
                            }
                            String url = channelFile.getAbsoluteFile() + "/" + buildSnapshotFileName();
                            snapshotPath = url;
                            if (camera != null) {
                                camera.setSnapshot(appContext, url);
                                snapshotLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            Toast.makeText(LiveViewHanderActivity.this,
                                    getText(R.string.tips_no_sdcard).toString(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                // Each panel button flips its flag and slides bottomBar. If the flag was true the
                // bar is shown, otherwise it is hidden. The back key checks these four flags too.
                case R.id.button_preset:
                    if (presetPanelOpen) {
                        presetPanelOpen = presetPanelOpen ? false : true;
                        bottomBar.startAnimation(AnimationUtils.loadAnimation(LiveViewHanderActivity.this,
                                R.anim.bottombar_slide_show));
                        bottomBar.setVisibility(View.VISIBLE);
                    } else {
                        presetPanelOpen = presetPanelOpen ? false : true;
                        bottomBar.startAnimation(AnimationUtils.loadAnimation(LiveViewHanderActivity.this,
                                R.anim.bottombar_slide_hide));
                        bottomBar.setVisibility(View.INVISIBLE);
                    }
                    break;
                case R.id.button_cruise:
                    if (cruisePanelOpen) {
                        cruisePanelOpen = cruisePanelOpen ? false : true;
                        bottomBar.startAnimation(AnimationUtils.loadAnimation(LiveViewHanderActivity.this,
                                R.anim.bottombar_slide_show));
                        bottomBar.setVisibility(View.VISIBLE);
                    } else {
                        cruisePanelOpen = cruisePanelOpen ? false : true;
                        bottomBar.startAnimation(AnimationUtils.loadAnimation(LiveViewHanderActivity.this,
                                R.anim.bottombar_slide_hide));
                        bottomBar.setVisibility(View.INVISIBLE);
                    }
                    break;
                case R.id.button_brightness:
                    if (brightnessPanelOpen) {
                        brightnessPanelOpen = brightnessPanelOpen ? false : true;
                        bottomBar.startAnimation(AnimationUtils.loadAnimation(LiveViewHanderActivity.this,
                                R.anim.bottombar_slide_show));
                        bottomBar.setVisibility(View.VISIBLE);
                    } else {
                        brightnessPanelOpen = brightnessPanelOpen ? false : true;
                        bottomBar.startAnimation(AnimationUtils.loadAnimation(LiveViewHanderActivity.this,
                                R.anim.bottombar_slide_hide));
                        bottomBar.setVisibility(View.INVISIBLE);
                    }
                    break;
                case R.id.button_contrast:
                    if (contrastPanelOpen) {
                        contrastPanelOpen = contrastPanelOpen ? false : true;
                        bottomBar.startAnimation(AnimationUtils.loadAnimation(LiveViewHanderActivity.this,
                                R.anim.bottombar_slide_show));
                        bottomBar.setVisibility(View.VISIBLE);
                    } else {
                        contrastPanelOpen = contrastPanelOpen ? false : true;
                        bottomBar.startAnimation(AnimationUtils.loadAnimation(LiveViewHanderActivity.this,
                                R.anim.bottombar_slide_hide));
                        bottomBar.setVisibility(View.INVISIBLE);
                    }
                    break;
                // Builds the environment mode popup through Custom_popupWindow with this activity
                // as its On_PopupWindow_click_Listener.
                case R.id.button_EMODE:
                    resetSpeakerIcon();
                    popupWindow = null;
                    LinearLayout modelayout = (LinearLayout) LayoutInflater.from(LiveViewHanderActivity.this)
                            .inflate(R.layout.popup_liveview_mode, null);
                    popupWindow = Custom_popupWindow.Menu_PopupWindow_newInstance(LiveViewHanderActivity.this,
                            modelayout, LiveViewHanderActivity.this,
                            3, 0);

                    int bubblexoff = popupWindow.getWidth() +
                            getResources().getDimensionPixelSize(R.dimen.bubble_offset_w);
                    int bubbleyoff = popupWindow.getHeight() +
                            getResources().getDimensionPixelSize(R.dimen.bubble_offset_h);
                    break;
                case R.id.button_mirror_rl:
                    //左右反转
                    resetSpeakerIcon();
                    // mirrorMode works as two flags, 1 for up-down and 2 for left-right, with 3
                    // meaning both. This button toggles the left-right part, 0 to 2 and 1 to 3 and
                    // back; from 1 it goes to 3. The new value is sent as the channel's video
                    // mode.
                    switch (mirrorMode) {
                        case 0:
                            mirrorMode = 2;
                            break;
                        case 1:
                            mirrorMode = 3;
                            break;
                        case 2:
                            mirrorMode = 0;
                            break;
                        case 3:
                            mirrorMode = 1;
                            break;
                    }
                    camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VIDEOMODE_REQ,
                            AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(deviceInfo.ChannelIndex, (byte) mirrorMode));
                    break;
                case R.id.button_mirror:
                    //上下反转
                    resetSpeakerIcon();
                    // This button toggles the up-down part, 0 to 1 and 2 to 3 and back, and keeps
                    // the left-right part; from 2 it goes to 3.
                    switch (mirrorMode) {
                        case 0:
                            mirrorMode = 1;
                            break;
                        case 1:
                            mirrorMode = 0;
                            break;
                        case 2:
                            mirrorMode = 3;
                            break;
                        case 3:
                            mirrorMode = 2;
                            break;
                    }
                    camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VIDEOMODE_REQ,
                            AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(deviceInfo.ChannelIndex, (byte) mirrorMode));
                    break;
                case R.id.btHListener:
                case R.id.h_button_listener: {

                    // Toggles listening. Stopping resets both orientation icons and clears the
                    // flag here, while starting goes through startListening, which sets the mute
                    // icons.
                    if (listening) {
                        speakerSwitchBtn.setBackgroundResource(R.drawable.btn_speaker_off_switch);
                        hListenerButton.setBackgroundResource(R.drawable.btn_speaker_off_switch_land);
                        camera.stopListening(selectedChannel);
                        listening = false;
                    } else {
                        startListening();
                    }
                    break;
                }
            }
        }
    };

    // 切换LDC状态
    private View.OnClickListener ambLdcClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ambLdcState == 1) {
                ambLdcState = 0;
            } else {
                ambLdcState = 1;
            }
            camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, -16773111,
                    SzAVIOCTRLDEFs.SMsgAVIoctrlSetAmbLDCSetReq.parseContent(selectedChannel, ambLdcState));
        }
    };

    /**
     * Handles channel results on the main thread. Only result 2 for the selected channel, with
     * both session and channel reporting connected, marks the device online. It then restarts the
     * stream through connectCamera(true) and re-enables the controls. Other results are dropped.
     */
    Handler channelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CHANNEL_CONNECT_INFO: {
                    int avChannel = msg.arg1;
                    if (msg.arg2 == 2 && camera.isSessionConnected()
                            && avChannel == selectedChannel
                            && camera.isChannelConnected(selectedChannel)) {
                        connStatus = getText(R.string.connstus_connected).toString();
                        if (connectionStatusText != null) {
                            connectionStatusText.setText(connStatus);
                            connectionStatusText.setBackgroundResource(R.drawable.bg_online);
                        }
                        deviceInfo.statusInt = msg.arg2;
                        deviceInfo.Online = true;
                        connectCamera(true);
                        setOnlineStatus();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Main-thread dispatcher keyed by msg.what. It carries session result codes from
     * receiveSessionInfo, IO control types from receiveIOCtrlData, and the local snapshot and
     * notify codes. Each message first runs a session check on camera's session id, so camera must
     * be non-null whenever a message arrives. data is null for session and local messages, so only
     * IO control cases read it.
     */
    private Handler ioHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            bundle.getInt("avChannel");
            byte[] data = bundle.getByteArray("data");
            St_SInfo stS = new St_SInfo();
            IOTCAPIs.IOTC_Session_Check(camera.getMSID(), stS);
            switch (msg.what) {
                case -16773115:
                    if (Packet.byteArrayToLong_Little(data, 0) == 0L) {
                    }
                    break;
                case -16773113: {
                    // 画面裁剪状态
                    cropFlag = Packet.byteArrayToInt_Little(data, 0);
                    cropX = Packet.byteArrayToInt_Little(data, 4);
                    cropY = Packet.byteArrayToInt_Little(data, 8);
                    cropWidth = Packet.byteArrayToInt_Little(data, 12);
                    cropHeight = Packet.byteArrayToInt_Little(data, 16);
                    cropReceived = true;
                    break;
                }
                case -16773108: {
                    // The int at offset 4 decides the state. Exactly 1 stores 1, and any other
                    // value stores 0.
                    ambStatusReceived = true;
                    if (Packet.byteArrayToInt_Little(data, 4) == 1) {
                        ambLdcState = 1;
                        break;
                    }
                    ambLdcState = 0;
                    break;
                }
                // Code 1 is shown as connecting only when session and selected channel are not
                // both already connected, so a late report cannot downgrade a live view.
                case 1: {
                    //连接中
                    if (camera.isSessionConnected() && camera.isChannelConnected(selectedChannel)) {
                        break;
                    }
                    connStatus = getText(R.string.connstus_connecting).toString();
                    if (connectionStatusText != null) {
                        connectionStatusText.setText(connStatus);
                        connectionStatusText.setBackgroundResource(R.drawable.bg_unknow);
                    }
                    deviceInfo.statusInt = msg.what;
                    deviceInfo.Online = false;
                    break;
                }
                // Code 2 re-enables the controls and repeats the audio format, crop status and
                // stream control requests that connectCamera sends.
                case 2:
                    //已连上
                    setOnlineStatus();
                    if (camera != null) {
                        camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ,
                                AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
                        camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, -16773114,
                                SzAVIOCTRLDEFs.SMsgAVIoctrlGetAmbCropStatusReq.parseContent((byte) selectedChannel));
                        camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ,
                                AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlReq.parseContent(deviceInfo.ChannelIndex));
                    }
                    break;
                // Codes 3, 4, 5, 6 and 8 all call showCameraLost with a non-empty label, which
                // counts a reconnect attempt. deviceInfo is marked offline only when the status
                // text view exists.
                case 3: {
                    connStatus = getText(R.string.connstus_disconnect).toString();
                    showCameraLost(connStatus);
                    if (connectionStatusText != null) {
                        connectionStatusText.setText(connStatus);
                        connectionStatusText.setBackgroundResource(R.drawable.bg_offline);
                        deviceInfo.statusInt = msg.what;
                        deviceInfo.Online = false;
                    }
                    break;
                }
                case 4: {
                    connStatus = getText(R.string.connstus_unknown_device).toString();
                    showCameraLost(connStatus);
                    if (connectionStatusText != null) {
                        connectionStatusText.setText(connStatus);
                        connectionStatusText.setBackgroundResource(R.drawable.bg_offline);
                        deviceInfo.statusInt = msg.what;
                        deviceInfo.Online = false;
                    }
                    break;
                }
                case 5: {
                    connStatus = getText(R.string.connstus_wrong_password).toString();
                    showCameraLost(connStatus);
                    if (connectionStatusText != null) {
                        connectionStatusText.setText(connStatus);
                        connectionStatusText.setBackgroundResource(R.drawable.bg_offline);
                        deviceInfo.statusInt = msg.what;
                        deviceInfo.Online = false;
                    }
                    break;
                }
                case 6: {
                    connStatus = getText(R.string.connstus_disconnect).toString();
                    showCameraLost(connStatus);
                    if (connectionStatusText != null) {
                        connectionStatusText.setText(connStatus);
                        connectionStatusText.setBackgroundResource(R.drawable.bg_offline);
                        deviceInfo.statusInt = msg.what;
                        deviceInfo.Online = false;
                    }
                    break;
                }
                case 8: {
                    connStatus = getText(R.string.connstus_connection_failed).toString();
                    showCameraLost(connStatus);
                    if (connectionStatusText != null) {
                        connectionStatusText.setText(connStatus);
                        connectionStatusText.setBackgroundResource(R.drawable.bg_offline);
                        deviceInfo.statusInt = msg.what;
                        deviceInfo.Online = false;
                    }
                    break;
                }
                // Fades the snapshot overlay over 500 ms. The scan callback in OnSnapshotComplete
                // posts this message.
                case MSG_SNAPSHOT_COMPLETE: {
                    AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                    animation.setDuration(500L);
                    snapshotLayout.startAnimation(animation);
                    snapshotLayout.setVisibility(View.GONE);
                    break;
                }
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP: {
                    // Byte 4 is the quality level. Only 1, 3 and 5 update the label, the same
                    // levels the quality menu sends. Other values from 0 to 5, and anything
                    // outside that range, are only logged.
                    byte quality = data[4];
                    if (quality >= 0 && quality <= 5) {
                        if (quality == 1) {
                            qualityLabel = getString(R.string.sen_high);
                            qualityText.setText(qualityLabel);
                        }
                        if (quality == 3) {
                            qualityLabel = getString(R.string.sen_middle);
                            qualityText.setText(qualityLabel);
                        }
                        if (quality == 5) {
                            qualityLabel = getString(R.string.sen_low);
                            qualityText.setText(qualityLabel);
                        }
                    }
                    LogUtil.d("videoQuality:" + quality);
                    break;
                }
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_VIDEOMODE_RESP: {
                    // Byte 4 seeds mirrorMode so the mirror buttons toggle from the device's
                    // reported state.
                    mirrorMode = data[4];
                    break;
                }
                case 1089:
                    LogUtil.d("IOTYPE_PRESET_SETPRESET_RESP:" + Packet.byteArrayToInt_Little(data, 0));
                    break;
                case 1091: {
                    Packet.byteArrayToInt_Little(data, 0);
                    Packet.byteArrayToInt_Little(data, 4);
                    break;
                }
                case 1539:
                    // 1539 stores byte 4 as streamModeA only when it is 1 to 5. 1543 below stores
                    // its byte 4 as streamModeB without a range check.
                    if (data[4] > 0 && data[4] < 6) {
                        hasModeA = true;
                        streamModeA = data[4];
                        switch (streamModeA) {
                            default:
                                break;
                        }
                    }
                    break;
                case 1543: {
                    hasModeB = true;
                    streamModeB = data[4];
                    switch (streamModeB) {
                        default:
                            break;
                    }
                    break;
                }
                case 38419: {
                    // The no-argument btn_change_quality sends type 38418. This case logs the int
                    // at offset 4 of type 38419 as the bit rate.
                    int bitRate = Packet.byteArrayToInt_Little(data, 4);
                    LogUtil.d("============================================");
                    LogUtil.d("返回的码率为:" + bitRate);
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * Dismisses the popup it was built with, then maps MAX, MID and MIN to levels 1, 3 and 5 for
     * btn_change_quality. The label is set at once rather than waiting for the stream control
     * response.
     */
    class QualityMenuClickListener implements View.OnClickListener {
        private PopupWindow pop;

        QualityMenuClickListener(PopupWindow pw) {
            pop = pw;
        }

        @Override
        public void onClick(View v) {
            if (pop != null)
                pop.dismiss();
            switch (v.getId()) {
                case R.id.btnMAX:
                    btn_change_quality(1);
                    qualityLabel = LiveViewHanderActivity.this.getString(R.string.sen_high);
                    qualityText.setText(qualityLabel);
                    break;
                case R.id.btnMID:
                    btn_change_quality(3);
                    qualityLabel = LiveViewHanderActivity.this.getString(R.string.sen_middle);
                    qualityText.setText(qualityLabel);
                    break;
                case R.id.btnMIN:
                    btn_change_quality(5);
                    qualityLabel = LiveViewHanderActivity.this.getString(R.string.sen_low);
                    qualityText.setText(qualityLabel);
                    break;
            }
        }
    }

    /**
     * Builds IMG_ followed by year, month, day, an underscore, then hour, minute and second from
     * the local clock. Each field below 10 gets a leading zero, so month 3, day 7 and 9:05:04
     * become 0307_090504. Two snapshots in the same second get the same name.
     */
    private static String buildSnapshotFileName() {
        Calendar ca = Calendar.getInstance();
        int year = ca.get(Calendar.YEAR);// 获取年份
        int month = ca.get(Calendar.MONTH) + 1;// 获取月份
        int day = ca.get(Calendar.DATE);// 获取日
        int hour = ca.get(Calendar.HOUR_OF_DAY);// 小时
        int minute = ca.get(Calendar.MINUTE);// 分
        int second = ca.get(Calendar.SECOND);// 秒
        int ms = ca.get(Calendar.MILLISECOND);

        StringBuffer sb = new StringBuffer();
        sb.append("IMG_");
        sb.append(year);
        if (month < 10)
            sb.append('0');
        sb.append(month);
        if (day < 10)
            sb.append('0');
        sb.append(day);
        sb.append('_');
        if (hour < 10)
            sb.append('0');
        sb.append(hour);
        if (minute < 10)
            sb.append('0');
        sb.append(minute);
        if (second < 10)
            sb.append('0');
        sb.append(second);
        sb.append(".jpg");
        return sb.toString();
    }

    /**
     * Name of the most recent recording file, stored by buildRecordFileName.
     */
    private static String lastVideoFileName;

    /**
     * Same timestamp layout as snapshot names, without the IMG_ prefix and with .mp4 at the end.
     * The result is also kept in the static lastVideoFileName.
     */
    private static String buildRecordFileName() {
        Calendar ca = Calendar.getInstance();
        int year = ca.get(Calendar.YEAR);// 获取年份
        int month = ca.get(Calendar.MONTH) + 1;// 获取月份
        int day = ca.get(Calendar.DATE);// 获取日
        int hour = ca.get(Calendar.HOUR_OF_DAY);// 小时
        int minute = ca.get(Calendar.MINUTE);// 分
        int second = ca.get(Calendar.SECOND);// 秒
        int ms = ca.get(Calendar.MILLISECOND);

        StringBuffer sb = new StringBuffer();
        sb.append(year);
        if (month < 10)
            sb.append('0');
        sb.append(month);
        if (day < 10)
            sb.append('0');
        sb.append(day);
        sb.append('_');
        if (hour < 10)
            sb.append('0');
        sb.append(hour);
        if (minute < 10)
            sb.append('0');
        sb.append(minute);
        if (second < 10)
            sb.append('0');
        sb.append(second);
        sb.append(".mp4");
        lastVideoFileName = sb.toString();
        return sb.toString();
    }

    private String connectionModeLabel(int mode) {
        if (mode == modeP2p)
            return getText(R.string.connmode_p2p).toString();
        else if (mode == modeRelay)
            return getText(R.string.connmode_relay).toString();
        else if (mode == modeLan)
            return getText(R.string.connmode_lan).toString();
        else {
            return getText(R.string.none).toString();
        }
    }

    /**
     * True only when the external storage state equals MEDIA_MOUNTED. A read-only mount reports a
     * different state and counts as not mounted.
     */
    private static boolean isSdCardMounted() {
        String sdStatus = Environment.getExternalStorageState();
        return sdStatus.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Back-key exit. It records the audio mode on the camera: 1 if listening, 2 if speaking, 0
     * otherwise, with listening winning when both are set. It then detaches monitors, stops the
     * show and unregisters before returning the channel, original channel and monitor index with
     * RESULT_OK.
     */
    private void exitToParent() {
        if (camera != null) {
            if (listening) {
                camera.LastAudioMode = 1;
            } else if (speakingAudio) {
                camera.LastAudioMode = 2;
            } else {
                camera.LastAudioMode = 0;
            }
            if (softMonitor != null) {
                softMonitor.deattachCamera();
            }
            if (mediaCodecMonitor != null) {
                mediaCodecMonitor.deattachCamera();
            }
            camera.stopShow(selectedChannel);
            camera.unregisterIOTCListener(this);
        }
        Bundle bundle = new Bundle();
        bundle.putString("dev_uuid", devUuid);
        bundle.putString("dev_uid", devUid);
        bundle.putString("dev_nickname", deviceInfo.NickName);
        bundle.putInt("camera_channel", selectedChannel);
        bundle.putInt("OriginallyChannelIndex", originalChannel);
        bundle.putInt("MonitorIndex", monitorIndex);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        this.setResult(Activity.RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * 处理流的模式
     */
    private void handleStreamModes() {
        if (hasModeB) {
            //扩展模式
            switch (streamModeB) {
                default:
                    break;
            }
        }
        if (hasModeA) {
            switch (streamModeA) {
                default:
                    break;
            }
        }
    }

    /**
     * Asks for the selected channel's video mode, and ioHandler stores the reply in mirrorMode.
     * Does nothing without a camera.
     */
    private void requestVideoMode() {
        if (camera != null) {
            camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_VIDEOMODE_REQ,
                    AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(selectedChannel));
        }
    }

    /**
     * Back first closes whichever panel flag is set, checked in the order contrast, brightness,
     * cruise, preset. When one is closed, super is not called, so the activity stays open. Only
     * with no panel open does it run exitToParent and then the default back handling. Other keys
     * go straight to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (contrastPanelOpen) {
                    contrastPanelOpen = false;
                    bottomBar.startAnimation(AnimationUtils.loadAnimation(this,
                            R.anim.bottombar_slide_show));
                    bottomBar.setVisibility(View.VISIBLE);
                } else if (brightnessPanelOpen) {
                    brightnessPanelOpen = false;
                    bottomBar.startAnimation(AnimationUtils.loadAnimation(this,
                            R.anim.bottombar_slide_show));
                    bottomBar.setVisibility(View.VISIBLE);
                } else if (cruisePanelOpen) {
                    cruisePanelOpen = false;
                    bottomBar.startAnimation(AnimationUtils.loadAnimation(this,
                            R.anim.bottombar_slide_show));
                    bottomBar.setVisibility(View.VISIBLE);
                } else if (presetPanelOpen) {
                    presetPanelOpen = false;
                    bottomBar.startAnimation(AnimationUtils.loadAnimation(this,
                            R.anim.bottombar_slide_show));
                    bottomBar.setVisibility(View.VISIBLE);
                } else {
                    exitToParent();
                    flag = super.onKeyDown(keyCode, event);
                }
                break;

            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }

    /**
     * Stores the zoom level and its rounded value; 2.6 rounds to 3.
     */
    @Override
    public void ReturnScaleLevel(float level) {

        zoomScale = level;

        String str = new DecimalFormat(".0").format(level) + "X";
        scaleRounded = Math.round(level);
    }

    @Override
    public void OnClick() {
        toggleControls();
    }

    /**
     * Persists the unavailable flag in the CodecSettings preferences that onCreate reads.
     */
    @Override
    public void Unavailable() {
        prefs.edit().putBoolean("unavailable", true).apply();
    }


    /**
     * 保存png
     */
    public void saveMyBitmap(String path, String bitmapName, Bitmap mBitmap) {
        LogUtil.d("保存图片路径path:" + path + " fileName:" + bitmapName);

        File f = null;
        FileOutputStream fOut = null;
        try {
            File file = new File(path);
            if (!file.exists()) {//文件不存在，则创建
                file.mkdir();
            }
            f = new File(path + bitmapName);
            if (!f.exists()) {
                f.createNewFile();
            }

            fOut = new FileOutputStream(f);
            mBitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fOut != null) {
                    fOut.flush();
                    fOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Same file handling as the Bitmap overload, but writes the given bytes unchanged.
     */
    public void saveMyBitmap(String path, String bitmapName, byte[] mBitmap) {
        LogUtil.d("=============保存缩略图===============");
        File f = null;
        FileOutputStream fOut = null;
        try {
            File file = new File(path);
            if (!file.exists()) {//文件不存在，则创建
                file.mkdir();
            }
            f = new File(path + bitmapName);
            if (!f.exists()) {
                f.createNewFile();
            }

            fOut = new FileOutputStream(f);
            fOut.write(mBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fOut != null) {
                    fOut.flush();
                    fOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Free external storage in whole megabytes. For example, 100000 free blocks of 4096 bytes is
     * 409600000 bytes, and dividing by 1024 twice gives 390. The product is a long, so large
     * volumes do not overflow.
     */
    private long getAvailableStorageMb() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return (availableBlocks * blockSize) / 1024 / 1024;
    }

    /**
     * Sizes the video surface and placeholder. With a known frame size, portrait scales the height
     * to the frame's aspect ratio and landscape fills the parent. With no size yet, and no
     * landscape request, it uses 16:9. View changes go through runOnUiThread because frame
     * callbacks call this from their own thread.
     */
    private void adjustVideoLayout() {
        //reset size
        LogUtil.d("对显示的高宽进行调整,视频的高度::" + videoHeight + " 宽度::" + videoWidth);
        final int displayWidth = CommonUtil.getScreenWidth(appContext);
        if (videoHeight != 0 || videoWidth != 0) {//不是零时
            if (videoSurface != null) {
                //判断是否是竖屏
                if (isPortrait()) {
                    displayMode = DisplayMode.PORTRAIT;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // For example, a 1080-wide screen with 640x480 frames gives
                            // 1080*480/640 = 810 pixels of height, applied to both surface and
                            // placeholder.
                            int displayHeight = (int) ((float) (displayWidth * videoHeight) / videoWidth);
                            loadDefaultSnapshotImage();//加载默认显示图
                            FrameLayout.LayoutParams para1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, displayHeight);
                            videoSurface.setLayoutParams(para1);
                            defaultDisplay.setLayoutParams(para1);
                        }
                    });
                } else {//横屏
                    LogUtil.d("=========横屏=====================");
                    displayMode = DisplayMode.LANDSCAPE_COL_MAJOR;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT);
                            videoSurface.setLayoutParams(para);
                        }
                    });

                }

                miniVideoHeight = videoSurface.getLayoutParams().height;
                miniVideoWidth = videoSurface.getLayoutParams().width;
                LogUtil.d(" >>>mMiniVideoHeight:" + miniVideoHeight + " mMiniVideoWidth:" + miniVideoWidth);
            }
        } else {//全暗显示的时候
            // This compares only with the fixed LANDSCAPE request. A sensor-landscape request or
            // no request still takes the 16:9 branch.
            if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int displayHeight = displayWidth * 9 / 16;
                        loadDefaultSnapshotImage();

                        FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                displayHeight);
                        videoSurface.setLayoutParams(para);
                        defaultDisplay.setLayoutParams(para);
                    }
                });
            }
        }
    }

    /**
     * Uses the thumbnail that receiveFrameData saved under screenFileUrl plus the camera UID and
     * .png. If the file is absent or the decode returns null, it falls back to the bundled default
     * image.
     */
    private void loadDefaultSnapshotImage() {
        File file = new File(ConstantUtil.screenFileUrl + camera.getUID() + ".png");
        Bitmap bm = CommonUtil.tryGetBitmap(file.getPath(), 100, 240 * 960);
        if (file.exists() && bm != null) {
            defaultDisplay.setImageBitmap(bm);
        } else {
            Bitmap bm2 = BitmapFactory.decodeResource(getResources(),
                    R.drawable.cam_default_press);
            defaultDisplay.setImageBitmap(bm2);
        }
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, byte[] imgData) {
    }

    /**
     * Called for each decoded bitmap. A size change on the selected channel triggers a relayout.
     * The bitmap seen when frameCounter is 25 is saved as this device's thumbnail. The first frame
     * after showLoading swaps the placeholder and spinner for the video surface on the UI thread.
     */
    @Override
    public void receiveFrameData(final Camera camera, final int avChannel, Bitmap bmp) {
        if (bmp != null && avChannel == selectedChannel
                && (bmp.getWidth() != videoWidth || bmp.getHeight() != videoHeight)) {
            videoWidth = bmp.getWidth();
            videoHeight = bmp.getHeight();
            adjustVideoLayout();
        }
        //进行截图操作
        if (frameCounter == 25) {
            // The name matches what loadDefaultSnapshotImage reads, and screenFileUrl must end
            // with a separator because saveMyBitmap joins path and name directly.
            saveMyBitmap(ConstantUtil.screenFileUrl, devUid + ".png", bmp);
        }
        frameCounter++;
        if (this.firstFrameWaiting) {
            this.firstFrameWaiting = false;
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videoSurface.setVisibility(View.VISIBLE);
                    defaultDisplay.setVisibility(View.GONE);
                    lanSearch.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Per-sample changes in the cumulative frame counters from receiveFrameInfo, and the counters'
     * values at the previous sample.
     */
    private int deltaA;
    private int deltaB;
    private int deltaC;
    private int prevStatA;
    private int prevStatB;
    private int prevStatC;

    /**
     * sampleCount limits analysis to the first samples after a reset. qualityChangeCount counts
     * bad samples among them.
     */
    private int sampleCount;
    private int qualityChangeCount;

    /**
     * Restarts sampling so frame loss is judged only on statistics after a quality change. With
     * the previous values at 0, the next sample measures from zero and sees the full cumulative
     * totals.
     */
    private void resetFrameStats() {
        prevStatA = 0;
        prevStatB = 0;
        sampleCount = 0;
        qualityChangeCount = 0;
        this.prevStatC = 0;
        this.deltaC = 0;
    }

    /**
     * For samples 0 to 10 after a reset it compares per-interval changes. A sample is bad when
     * deltaC or deltaB exceeds half of deltaA, and the fourth bad sample calls
     * btn_change_quality(), which resets everything. Example: previous 100/5/0 and now 150/35/0
     * give deltaA 50 and deltaB 30, which is above 25, so one bad sample. After the camera and
     * channel filter, the latest stats are stored and MSG_NOTIFY_TYPE is posted.
     */
    @Override
    public void receiveFrameInfo(final Camera camera, final int avChannel,
                                 final long bitRate, int frameRate, int onlineNm,
                                 int frameCount, int incompleteFrameCount, int mFrameCount) {
        if (this.sampleCount <= 10) {
            this.deltaA = frameCount - this.prevStatA;
            this.deltaB = incompleteFrameCount - this.prevStatB;
            this.deltaC = mFrameCount - prevStatC;

            int diffB = this.deltaA - this.deltaB;
            int diff2x = this.deltaA / 2;

            // 丢帧过多时请求调整码率
            if ((this.deltaC > diff2x) || (this.deltaB > diff2x)) {
                this.qualityChangeCount += 1;
            }
            if (this.qualityChangeCount > 3) {
                LogUtil.d("==============调整分辨率=============:");
                btn_change_quality();//调整码率
                this.qualityChangeCount = 0;
            }
            this.sampleCount += 1;
            this.prevStatA = frameCount;
            this.prevStatB = incompleteFrameCount;
            this.prevStatC = mFrameCount;
            St_SInfo stS = new St_SInfo();
            IOTCAPIs.IOTC_Session_Check(this.camera.getMSID(), stS);

            LogUtil.d(connectionModeLabel(this.camera != null ? this.camera.getSessionMode() : -1) + " C: "
                    + IOTCAPIs.IOTC_Get_Nat_Type() + ", D: " + stS.NatType + ",R" + this.camera.getbResend() + "   " +
                    videoWidth + "/" + videoHeight);

        }
        if (camera != this.camera || avChannel != selectedChannel)
            return;


        frameType = frameRate;
        frameTimestamp = bitRate;
        frameIndex = onlineNm;
        frameStatA = frameCount;
        frameStatB = incompleteFrameCount;

        Bundle temBundle = new Bundle();
        temBundle.putInt("avChannel", avChannel);

        Message msg = this.ioHandler.obtainMessage();
        msg.what = MSG_NOTIFY_TYPE;
        msg.setData(temBundle);
        this.ioHandler.sendMessage(msg);
    }

    //请求当前码率
    public void btn_change_quality() {
        resetFrameStats();
        if (camera != null) {
            camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
                    38418,
                    AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
        }
    }

    /**
     * Passes only this camera's selected channel to channelHandler, with the channel in arg1 and
     * the result in arg2, so the UI work runs on the main thread.
     */
    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
        LogUtil.d(">>>receiveChannelInfo:avChannel:" + avChannel + " mSelectedChannel:" + this.selectedChannel);
        if (this.camera != camera || avChannel != this.selectedChannel)
            return;
        Message msg = this.channelHandler.obtainMessage();
        msg.what = MSG_CHANNEL_CONNECT_INFO;
        msg.arg1 = avChannel;
        msg.arg2 = resultCode;

        this.channelHandler.sendMessage(msg);
    }

    /**
     * Posts the session result code as msg.what with an empty bundle, so ioHandler's session cases
     * have no payload.
     */
    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        LogUtil.d(">>>receiveSessionInfo:resultCode:" + resultCode);
        if (this.camera != camera)
            return;

        Bundle temBundle = new Bundle();

        Message msg = this.ioHandler.obtainMessage();
        msg.what = resultCode;
        msg.setData(temBundle);

        this.ioHandler.sendMessage(msg);
    }

    /**
     * Posts the IO control type as msg.what, with channel and payload in the bundle for ioHandler
     * to read by offset.
     */
    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType,
                                  byte[] data) {
        LogUtil.d(">>>receiveIOCtrlData:avChannel:" + avChannel + " avIOCtrlMsgType:" + avIOCtrlMsgType);
        if (this.camera != camera)
            return;
        Bundle temBundle = new Bundle();
        temBundle.putInt("avChannel", avChannel);
        temBundle.putByteArray("data", data);

        Message msg = this.ioHandler.obtainMessage();
        msg.what = avIOCtrlMsgType;
        msg.setData(temBundle);

        this.ioHandler.sendMessage(msg);
    }

    /**
     * Follows the frame size of a MediaCodecMonitor and relayouts when it changes. With no
     * monitor, or any other monitor type, it does nothing.
     */
    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int sessionChannel,
                                              byte[] buf, int length, int pFormat, byte[] yuv_frame,
                                              boolean finished, int frameCount) {
        Log.i("AAAA", "receiveFrameDataForMediaCodec----");
        if (mediaCodecMonitor != null &&
                mediaCodecMonitor.getClass().equals(MediaCodecMonitor.class)) {
            if (videoWidth != ((MediaCodecMonitor) mediaCodecMonitor).getVideoWidth() ||
                    videoHeight != ((MediaCodecMonitor) mediaCodecMonitor).getVideoHeight()) {
                videoWidth = ((MediaCodecMonitor) mediaCodecMonitor).getVideoWidth();
                videoHeight = ((MediaCodecMonitor) mediaCodecMonitor).getVideoHeight();
                adjustVideoLayout();
            }
        }

    }

    @Override
    public void btn_onDropbox_click(PopupWindow pw) {

    }

    @Override
    public void btn_infomation_click(PopupWindow pw) {

    }

    @Override
    public void btn_log_in_out_click(PopupWindow pw) {

    }

    @Override
    public void btn_change_ch(int position) {

    }

    /**
     * Sends the new quality level for deviceInfo.ChannelIndex, stops the show and detaches the
     * monitors. 500 ms later on ioHandler it restarts the show with the decoder picked by
     * useSoftMonitor and reattaches. onDestroy cancels a restart that is still pending.
     */
    @Override
    public void btn_change_quality(int level) {
        LogUtil.d("设置画质 :level:" + level);
        resetFrameStats();
        if (camera != null) {
            camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ,
                    AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(deviceInfo.ChannelIndex, (byte) level));
            camera.stopShow(selectedChannel);
        }
        if (softMonitor != null) {
            softMonitor.deattachCamera();
        }
        if (mediaCodecMonitor != null) {
            mediaCodecMonitor.deattachCamera();
        }
        this.ioHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (useSoftMonitor) {
                    camera.startShow(selectedChannel, true, true, true);
                    softMonitor.setMonitorBackgroundColor(Color.WHITE);
                    softMonitor.attachCamera(camera, selectedChannel);
                } else {
                    camera.startShow(selectedChannel, true, false, true);
                    mediaCodecMonitor.attachCamera(camera, selectedChannel);
                }
            }
        }, 500L);
    }

    /**
     * Sends the environment mode picked in the mode popup for deviceInfo.ChannelIndex.
     */
    @Override
    public void btn_change_env(int mode) {
        camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_ENVIRONMENT_REQ,
                AVIOCTRLDEFs.SMsgAVIoctrlSetEnvironmentReq.parseContent(deviceInfo.ChannelIndex, (byte) mode));
    }

    @Override
    public void btn_add_monitor(HashMap<Integer, Boolean> monitors, int position) {

    }

    @Override
    public void btn_photo(int position) {

    }

    @Override
    public void receiveFrameH264Data(Camera camera, int sessionChannel, byte[] buf) {

    }

    /**
     * The progress bar is hidden through runOnUiThread so this works whichever thread calls it.
     */
    @Override
    public void monitorIsReady() {
        if (monitorProgress != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    monitorProgress.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void zoomSurface(float scale) {
        zoomScale = scale;
    }

    /**
     * Clears the reconnect counter, hides the failure overlay and re-enables the controls that
     * showCameraLost disabled.
     */
    private void setOnlineStatus() {
        this.reconnectCount = 0;
        networkFailLayout.setVisibility(View.GONE);
        speakerButton.setEnabled(true);
        // 通话、截屏、录像 可以点击
        recordBtn.setEnabled(true);
        snapshotBtn.setEnabled(true);
        settingLayout.setEnabled(true);
        speakerSwitchBtn.setEnabled(true);
        trueScreenLayout.setEnabled(true);
    }

    /**
     * Shows the failure overlay and disables the talk, record, snapshot, settings, listen and
     * full-screen controls. An empty status, from network callbacks and refreshStatus, stops
     * there. A non-empty status counts an attempt: count 1 reconnects automatically after 500 ms,
     * and count 2 resets to 0 and asks with a dialog. So attempts alternate automatic, ask,
     * automatic until setOnlineStatus clears the count.
     */
    private void showCameraLost(String status) {
        LogUtil.d("========lostCameraView============" + status);
        networkFailLayout.setVisibility(View.VISIBLE);
        lanSearch.setVisibility(View.GONE);
        // 通话、截屏、录像 不可以点击
        speakerButton.setEnabled(false);
        recordBtn.setEnabled(false);
        snapshotBtn.setEnabled(false);
        settingLayout.setEnabled(false);
        speakerSwitchBtn.setEnabled(false);
        trueScreenLayout.setEnabled(false);

        if (!"".equals(status)) {
            ++this.reconnectCount;
            LogUtil.d("重连次数:" + this.reconnectCount);
            //第一次自动重连,之后弹框询问
            if (this.reconnectCount < 2) {
                this.ioHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Disconnects, registers again and reconnects with the stored view
                        // credentials, then shows loading so the next frame hides the placeholder.
                        camera.disconnect();
                        camera.registerIOTCListener(LiveViewHanderActivity.this);
                        camera.connect(devUid);
                        camera.start(0, deviceInfo.View_Account, deviceInfo.View_Password);
                        networkFailLayout.setVisibility(View.GONE);
                        LiveViewHanderActivity.this.showLoading();
                    }
                }, 500L);
            } else {
                this.reconnectCount = 0;
                //重新连接
                DialogUtil.showSureAndCancelDialog(appContext, new DialogCallback() {

                    @Override
                    public void onSureClick() {
                        camera.disconnect();
                        camera.registerIOTCListener(LiveViewHanderActivity.this);
                        camera.connect(devUid);
                        camera.start(0, deviceInfo.View_Account, deviceInfo.View_Password);
                        networkFailLayout.setVisibility(View.GONE);
                        LiveViewHanderActivity.this.showLoading();
                    }

                    @Override
                    public void onCancelClick() {
                    }
                }, getString(R.string.camera_status_lost), getString(R.string.cancel), getString(R.string.txt_reconnect_camera));
            }
        }
    }

    /**
     * Push-to-talk for both speaker buttons. Press sets talkPressed and starts talking if
     * RECORD_AUDIO is granted, otherwise it requests the permission and getCameraYes starts
     * talking only if still pressed. Release or cancel stops talking. Returning false lets the
     * button handle the same events itself.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                talkPressed = true;
                if (camera != null) {
                    if (isPortrait()) {
                        tvSpeakerSwitch.setText(getString(R.string.txt_stop_speaker));
                    }
                    if (AndPermission.hasPermission(appContext, Manifest.permission.RECORD_AUDIO)) {
                        startSpeakerStream();
                    } else {
                        // 发起权限申请
                        AndPermission.with(this)
                                .requestCode(PERMISSION_ADDDEVICE_RESULT)
                                .permission(Manifest.permission.RECORD_AUDIO)
                                .send();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                talkPressed = false;
                if (camera != null) {
                    if (isPortrait()) {
                        tvSpeakerSwitch.setText(getString(R.string.txt_reflash_speaker));
                    }
                    stopSpeakerStream();
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * speakerActive mirrors the talk state so rotation can stop talking. Both helpers assume
     * camera is non-null.
     */
    private void startSpeakerStream() {
        speakerActive = true;
        camera.startSpeaking(selectedChannel);
    }

    private void stopSpeakerStream() {
        speakerActive = false;
        camera.stopSpeaking(selectedChannel);
    }


    /**
     * Alert callback that onStart installs and onStop clears. It puts the given count on the badge
     * on the UI thread and shows the badge if hidden.
     */
    @Override
    public void alterCountCallback(final int count) {
        LogUtil.d("alterCountCallback:count:" + count);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LiveViewHanderActivity.this.badgeView.setText("" + count);
                if (!LiveViewHanderActivity.this.badgeView.isShown()) {
                    LiveViewHanderActivity.this.badgeView.show();
                }
            }
        });
    }

    /**
     * After the camera reports the snapshot written, the file at snapshotPath is scanned into the
     * media store. The scan callback posts MSG_SNAPSHOT_COMPLETE so ioHandler fades the overlay on
     * the main thread.
     */
    @Override
    public void OnSnapshotComplete() {
        MediaScannerConnection.scanFile(this,
                new String[]{snapshotPath.toString()}, new String[]{"image/*"},
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        LogUtil.d("sd卡的路径:" + "Scanned " + path + ":");
                        LogUtil.d("-> uri=" + uri);
                        Message msg = ioHandler.obtainMessage();
                        msg.what = MSG_SNAPSHOT_COMPLETE;
                        ioHandler.sendMessage(msg);
                    }
                });

    }

    /**
     * 显示方向
     */
    enum DisplayMode {
        PORTRAIT, // 竖着显示
        LANDSCAPE_ROW_MAJOR, // 横屏正常比例显示
        LANDSCAPE_COL_MAJOR; // 横屏满屏显示
    }

}
