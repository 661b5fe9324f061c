/*
 * Shows the app version on a splash screen and starts the MTA statistics service and Java crash
 * reporting. After a delay it opens NewMultiViewHanlerActivity and finishes itself. A static flag
 * makes the delay 2000 ms the first time in the process and 500 ms afterwards.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.pelmelia.utils.LogUtil;
import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatCrashReporter;
import com.tencent.stat.StatService;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;

public class SplashScreenActivity extends AppCompatActivity {
    /**
     * Being static, it survives recreation of the activity but resets when the process restarts.
     */
    private static boolean isFirstLaunch = true;//第一次启动为true

    private final Handler mHandler = new Handler();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("--------------onCreate----------------");
        setContentView(R.layout.splash);

        //MTA初始化
        try {
            // A failure is only logged, and startup continues without statistics.
            StatService.startStatService(this, "YOUR_MTA_APP_KEY", "3.0.1");
            LogUtil.d("MTA初始化成功");
        } catch (MtaSDkException e) {
            //mta初始化失败
            LogUtil.d("MTA初始化失败" + e);
        }
        //开启crash上报
        StatCrashReporter crashReporter = StatCrashReporter.getStatCrashReporter(this.getApplicationContext());
        crashReporter.setJavaCrashHandlerStatus(true);

        //显示当前app的版本号
        String avrsion = "";
        try {
            // ---get the package info---
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            // Stays empty if the package lookup fails, so the label shows nothing.
            avrsion = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
        tvVersion.setText(avrsion);

        //第一次启动延时2秒，之后延时0.5秒
        mHandler.postDelayed(new Runnable() {
            public void run() {
                Intent nextScreen = new Intent(SplashScreenActivity.this, NewMultiViewHanlerActivity.class);

                startActivity(nextScreen);
                // Finishing removes the splash from the back stack; the fade transition set just
                // after replaces the default animation.
                SplashScreenActivity.this.finish();
                overridePendingTransition(R.anim.mainfadein,
                        R.anim.splashfadeout);
            }
        }, isFirstLaunch ? 2000 : 500);
        // Cleared after posting, so the runnable already queued keeps the delay chosen above.
        isFirstLaunch = false;
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
