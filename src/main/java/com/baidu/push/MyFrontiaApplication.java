/*
 * Sets up the app when its process starts: it starts SDKManager in a develop mode read from
 * preferences, registers the network state receiver, installs the crash handler, then saves a
 * foreign-language flag and registers the cloud push service and the MiPush, HuaWei and GCM
 * channels. The push callbacks report back through fields and the handler: a success saves the
 * device ID in preferences, and a failure keeps the error code and message for the handler to log.
 * On low memory the process unregisters its receiver and kills itself.
 */
package com.baidu.push;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.multidex.MultiDex;

import talvevik.CommonUtil;
import talvevik.CrashHandler;
import talvevik.MySharedPreferenceUtil;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.GcmRegister;
import com.alibaba.sdk.android.push.register.HuaWeiRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.dalnotro.netmonitorlibrary.netStateLib.NetStateReceiver;
import com.mirovel.util.PrefUtil;
import com.pelmelia.application.SDKManager;
import com.pelmelia.utils.LogUtil;

public class MyFrontiaApplication extends Application {
    Context appContext;
    private CloudPushService cloudPushService;
    MyFrontiaApplication application;
    /**
     * 设备ID，开发者在推送开启后，能获取到当前设备在推送服务端的ID
     */
    private String deviceId, errorCode, errorMessage;


    /**
     * The no-argument Handler binds to the Looper of the thread that builds the application, which
     * is the main thread. Of the message codes sent below, only 0x02 does anything here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0x02:
                    // Reads the fields that onFailed sets just before it sends 0x02, so the log
                    // shows the most recent failure.
                    LogUtil.e("错误码:" + errorCode + " 错误信息:" + errorMessage);
                    break;

            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d("=============onCreate===============");
        // Must be set before the receiver and push calls, because they and the push callbacks pass
        // this reference on.
        application = this;
        appContext = getApplicationContext();
        /**********************************************
         * SDK初始化
         * 开发模式由偏好设置决定
         **********************************************/
        SDKManager.init(this, MySharedPreferenceUtil.getBoolean(appContext, "pref_develop_mode", false));
        /**********************************************
         * <p>
         * 网络状态监听
         **********************************************/
        NetStateReceiver.registerNetworkStateReceiver(application);

        /**********************************************
         * 自定义异常处理
         **********************************************/
        CrashHandler.getInstance().init(appContext);


        /**********************************************
         * 阿里推送
         **********************************************/
        initPushLanguage();
        // Installs a VM policy with no detections or penalties, which replaces any VM policy set
        // earlier.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    @Override
    public void onLowMemory() {
        // The field is null only if onCreate has not run. Otherwise the receiver is unregistered
        // before this process is killed.
        if (application != null) {
            NetStateReceiver.unRegisterNetworkStateReceiver(application);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        super.onLowMemory();
    }

    /**
     * 初始化阿里推送
     *
     * @param applicationContext
     */
    private void initCloudPush(Context applicationContext) {
        // 初始化SDK
        PushServiceFactory.init(applicationContext);
        // Only valid after PushServiceFactory.init above. The callbacks below also read this
        // field.
        cloudPushService = PushServiceFactory.getCloudPushService();
        // Registration finishes asynchronously, so deviceId and the error fields stay unset until
        // one of these callbacks runs.
        cloudPushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                // Takes the ID from the service, not from the callback argument s.
                deviceId = cloudPushService.getDeviceId();
                LogUtil.d("==push==init cloudchannel success:" + deviceId);
                // Saves the ID under "aliyun_device_id" so later code can read it through
                // PrefUtil.
                PrefUtil.putString(application, "aliyun_device_id", deviceId);
                handler.sendEmptyMessage(0x01);
            }

            @Override
            public void onFailed(String s, String s1) {
                LogUtil.e("==push==init cloudchannel failed -- errorcode:" + s + " -- errorMessage:" + s1);
                // Both fields are set before the message is sent, so the handler never logs stale
                // values from this call.
                errorCode = s;
                errorMessage = s1;
                handler.sendEmptyMessage(0x02);
            }
        });

    }

    /**
     * 区分语言
     */
    private void initPushLanguage() {
        //true表示国外
        boolean isForeign = CommonUtil.judgeLanguage();
        LogUtil.d("==push==初始化推送true是国外::" + isForeign);
        // The flag is only stored. The channel registration that follows is the same whichever
        // value it has.
        PrefUtil.putBoolean(application, "push_is_foreign", isForeign);
        registerVendorPush();
    }

    /**
     * 判断地区是否为2或3
     *
     * @param applicationContext
     * @return
     */
    public boolean judgeAreaStrength(Context applicationContext) {
        // True only for the values 2 and 3. For example, a return of 1 gives false.
        int value = CommonUtil.judgeArea(applicationContext);
        return value == 2
                || value == 3;
    }

    /**
     * 初始化厂商信息
     */
    private void registerVendorPush() {
        //阿里推送初始化
        initCloudPush(this);

        //小米通道
        MiPushRegister.register(getApplicationContext(), "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        //华为通道
        HuaWeiRegister.register(getApplicationContext());
        // GCM 初始化
        GcmRegister.register(getApplicationContext(), "YOUR_GCM_SENDER_ID", "YOUR_GCM_APPLICATION_ID");

    }


    /**
     * 自定义application需要加的这个多dex文件自动加载
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext, because MultiDex needs the base context attached
        // before any other class loads.
        MultiDex.install(this);
    }
}
