/*
 * Scans a device QR code with the zxing camera helpers and hands the decoded text to the local
 * search screen. onResume starts the camera at once when the preview surface survived a pause;
 * otherwise it waits for surfaceCreated. Both routes check the CAMERA permission and otherwise
 * request it with code 100, whose grant handler calls initCamera. initCamera opens the
 * CameraManager driver and creates the CaptureActivityHandler, and onPause quits that handler and
 * closes the driver, so each resume builds a new handler. The other buttons open LAN search,
 * manual entry or the start flow for a result, and an OK result is passed back to this activity's
 * caller.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import talvevik.DialogUtil;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.mirovel.util.ActivityTaskManager;
import com.pelmelia.utils.LogUtil;
import com.tutk.zxing.CameraManager;
import com.tutk.zxing.CaptureActivityHandler;
import com.tutk.zxing.InactivityTimer;
import com.tutk.zxing.ViewfinderView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

/**
 * This activity opens the camera and does the actual scanning on a background
 * thread. It draws a viewfinder to help the user place the barcode correctly,
 * shows feedback as the image processing is happening, and then overlays the
 * results when a scan is successful.
 */
public class AddDeviceQcodeActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {
    private CaptureActivityHandler captureHandler;
    private ViewfinderView viewfinderView;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed. onResume reads it to choose between
     * starting now and waiting for the callback.
     */
    private boolean hasSurface;
    /**
     * decodeFormats and characterSet are reset to null on every resume and handed as they are to
     * each new CaptureActivityHandler.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    /**
     * playBeep is recomputed from the ringer mode on each resume; shouldVibrate is set true there
     * every time.
     */
    private boolean playBeep;
    private boolean shouldVibrate;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private Context context;
    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.qr_code_activity);
        context = this;
        int screenHeight = DialogUtil.getScreenHeight(context);
        // 初始化 CameraManager
        CameraManager.init(getApplication(), screenHeight);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        LinearLayout backLayout = (LinearLayout) findViewById(R.id.searchDeviceBackLayout);
        LinearLayout addLayout = (LinearLayout) findViewById(R.id.addInputHanlerLayout);
        TextView searchLocal = (TextView) findViewById(R.id.searchLocal);
        TextView tvNext = (TextView) findViewById(R.id.tvNext);
        searchLocal.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        addLayout.setOnClickListener(this);
        // Starts false, so the first onResume installs the surface callback instead of opening the
        // camera.
        hasSurface = false;
        ActivityTaskManager.getInstance().putActivity(AddDeviceQcodeActivity.class.getName(), this);
    }

    /**
     * 点击开关灯
     *
     * @param v
     */
    public void onToggleClicked(View v) {
        // The toggle's new state drives the light, and keep-screen-on follows it, so the screen
        // stays awake only while the flash is on.
        if (((ToggleButton) v).isChecked()) {// 点击打开闪光灯
            CameraManager.get().openLight();
            v.setKeepScreenOn(true);
        } else {
            CameraManager.get().offLight();
            v.setKeepScreenOn(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        surfaceHolder = surfaceView.getHolder();

        if (hasSurface) {
            // The activity was paused 从新回来
            // but the surface was not destroyed, so the surfaceCreated
            // method will not be called. In this case we need to
            // start initialization ourselves.
            if (AndPermission.hasPermission(this, Manifest.permission.CAMERA)) {
                initCamera(surfaceHolder);
            } else {
                // Request code 100 ties the answer to getCameraYes and getCameraNo through
                // AndPermission, to which onRequestPermissionsResult forwards it.
                AndPermission.with(this).requestCode(100).permission(Manifest.permission.CAMERA).send();
            }
        } else {
            // Install the callback and wait for surfaceCreated to init
            // the camera.
            surfaceHolder.addCallback(this);
            // Ignored on newer platform versions; older ones need this type for a camera preview
            // surface.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Any ringer mode other than normal, such as silent or vibrate, turns the beep off. A
        // player built on an earlier resume is still kept until onDestroy, but playBeepAndVibrate
        // skips it.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        shouldVibrate = true;
        // A new timer is made on each resume, matched by shutdown in onPause.
        inactivityTimer = new InactivityTimer(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (captureHandler != null) {
            // The decode handler is quit before the driver is closed, and nulled so that
            // initCamera builds a fresh one after the next resume.
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
        inactivityTimer.shutdown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d("---onDestroy----");
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }

    /**
     * An IOException or RuntimeException from openDriver returns early without creating the
     * handler, so getHandler keeps returning null.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        LogUtil.d("---------------initCamera-----------");
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // The null check stops a second handler from being built if initCamera runs again before a
        // pause.
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Uses the surfaceHolder field set in onResume, which is the holder this callback was
        // added to.
        if (!hasSurface) {
            hasSurface = true;
            if (AndPermission.hasPermission(this, Manifest.permission.CAMERA)) {
                initCamera(surfaceHolder);
            } else {
                AndPermission.with(this).requestCode(100).permission(Manifest.permission.CAMERA).send();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume add the callback again instead of opening the
        // camera on a destroyed surface.
        hasSurface = false;

    }


    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Null while paused, or when opening the driver failed.
     */
    public Handler getHandler() {
        return captureHandler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();

    }

    /**
     * A valid barcode has been found, so give an indication of success and show
     * the results.
     * <p>
     * 获取二维码的数据进行处理
     *
     * @param rawResult The contents of the barcode.
     * @param barcode   A greyscale bitmap of the camera data which was decoded.
     */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        // The timer is told about the activity before the beep and vibration. This screen stays
        // open after launching the search screen.
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        LogUtil.d(">>>返回的二维码数据:" + rawResult.getText());
        String addBuilds[] = rawResult.getText().split("/");
        viewfinderView.drawResultBitmap(barcode);
        Intent resultIntent = new Intent().setClass(this, AddDeviceSearchLocalActivity.class);
        Bundle bundle = new Bundle();
        // The whole decoded text is sent as SCAN_RESULT, with intent_add_style set to false.
        bundle.putString("SCAN_RESULT", rawResult.getText());
        bundle.putBoolean("intent_add_style", false);
        resultIntent.putExtras(bundle);
        startActivity(resultIntent);
    }

    private void initBeepSound() {
        // The player is built at most once, and only while beeping is on. A failed load leaves
        // mediaPlayer null, which playBeepAndVibrate treats as no beep.
        if (playBeep && mediaPlayer == null) {
            // 请将一起音调的文件放在资源文件夹中
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            // 建立一个 新的 播放器
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The completion listener rewinds, so each later start plays the sound from the
            // beginning.
            mediaPlayer.setOnCompletionListener(beepCompletionListener);
            // 打开播放器播放的文件
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                // 设置它的声音 为0.1
                mediaPlayer.setVolume(0.1f, 0.1f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    /**
     * 播放提示音并震动。
     */
    private void playBeepAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (shouldVibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Vibrates for 200 ms on every successful decode, since shouldVibrate is set true on
            // each resume.
            vibrator.vibrate(200L);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("requestCode:" + requestCode + " resultCode:" + resultCode);
        // 返回结果执行
        if (requestCode == 1 || requestCode == 2 || requestCode == 3 || requestCode == 4) {
            switch (resultCode) {
                case RESULT_OK:
                    Bundle mBundle = data.getExtras();
                    Intent implicitIntent = new Intent();
                    implicitIntent.putExtras(mBundle);
                    setResult(RESULT_OK, implicitIntent);
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchLocal:
                // Each child screen is started for a result so that its OK can be relayed by
                // onActivityResult.
                startActivityForResult(new Intent().setClass(this, LanSerchActivity.class), 2);
                break;
            case R.id.searchDeviceBackLayout:// 返回
                finish();
                break;
            case R.id.addInputHanlerLayout:
                startActivityForResult(new Intent().setClass(this, AddDeviceActivity.class), 3);
                break;
            case R.id.tvNext:
                Intent implicitIntent = new Intent().setClass(this, AddDeviceStartActivity.class);
                implicitIntent.putExtra("intent_uid", "");
                startActivityForResult(implicitIntent, 4);
                break;
        }
    }

    // 用户权限 处理接口
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the result so that AndPermission can call the method annotated with the
        // matching request code.
        AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionYes(100)
    private void getCameraYes(List<String> grantedPermissions) {
        // 成功回调。
        initCamera(surfaceHolder);
    }

    @PermissionNo(100)
    private void getCameraNo(List<String> deniedPermissions) {
        // 失败回调。
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            AndPermission.defaultSettingDialog(this, 10).show();
        }
    }
}
