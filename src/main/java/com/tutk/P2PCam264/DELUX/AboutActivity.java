/*
 * Shows the app, IOTC and AV library versions, offers a link to UpdateSoftwareActivity when update
 * JSON passed as the "intent_flag" extra passes a version check, and toggles a developer logging
 * mode on five quick logo taps. The mode is stored in the "pref_develop_mode" shared preference,
 * which drives both LogUtil.isDebug and the mode label; switching it off also deletes the log
 * folder.
 */
package com.tutk.P2PCam264.DELUX;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import talvevik.CommonUtil;
import talvevik.MySharedPreferenceUtil;

import com.mirovel.p2pcam.prolinkmcam.R;
import com.mirovel.p2pcam.prolinkmcam.UpdateSoftwareActivity;
import com.pelmelia.utils.LogUtil;
import com.pelmelia.utils.sdkutils.LogFileUtils;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends Activity {
    private Context context;
    private String intentFlag;
    private TextView modeView;
    /**
     * Sliding window of the uptime stamps of the last five logo taps, oldest at index 0; zeros
     * mean no tap has been recorded in that slot.
     */
    long[] clickTimes = new long[5]; //连续点击的数组
    /**
     * Read from the "versionNo" key of the update JSON; stays null if that JSON cannot be parsed.
     */
    String remoteVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        this.context = this;
        // JSON text describing an available update; when the extra is absent the whole update
        // check below is skipped.
        this.intentFlag = getIntent().getStringExtra("intent_flag");
        LogUtil.d("app软件更新数据:" + intentFlag);
        TextView versionText = (TextView) findViewById(R.id.tvVersion);
        TextView iotcText = (TextView) findViewById(R.id.tvIOTC);
        TextView avText = (TextView) findViewById(R.id.tvAV);
        TextView promoteText = (TextView) findViewById(R.id.tvPromote);
        LinearLayout versionLayout = (LinearLayout) findViewById(R.id.versionLayout);
        LinearLayout moreback = (LinearLayout) findViewById(R.id.moreBackLayout);
        ImageView logo = (ImageView) findViewById(R.id.about_icon);
        modeView = (TextView) findViewById(R.id.about_mode);
        String APP_Version = CommonUtil.getVersionName(context);
        versionText.setText(APP_Version);
        iotcText.setText(getIotcVersion());
        avText.setText(getAvVersion());
        if (null != intentFlag) {
            try {
                remoteVersion = new JSONObject(intentFlag).getString("versionNo");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The prompt and the tap-to-update link appear only when
            // CommonUtil.compareHardwareVersion returns true for the remote and installed version
            // strings.
            boolean isCompare = CommonUtil.compareHardwareVersion(remoteVersion, APP_Version);
            if (!isCompare) {
                promoteText.setVisibility(View.GONE);
            } else {
                promoteText.setVisibility(View.VISIBLE);

                versionLayout.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, UpdateSoftwareActivity.class);
                        // Passes the same JSON text on unchanged.
                        intent.putExtra("intent_flag", intentFlag);
                        startActivity(intent);
                    }
                });
            }
        }

        moreback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        logo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleIconTaps(5, 1000);
            }
        });

        // Restores the label from the stored preference, so it matches a mode set on an earlier
        // visit.
        updateModeText(MySharedPreferenceUtil.getBoolean(context, "pref_develop_mode", false));
    }

    private void updateModeText(boolean val) {
        if (val) {
            modeView.setText(getString(R.string.about_mode));
        } else {
            modeView.setText("");
        }
    }

    private String getIotcVersion() {
        StringBuffer sb = new StringBuffer();
        byte[] VersionContent = new byte[4];
        int[] VersionInt = new int[1];
        IOTCAPIs.IOTC_Get_Version(VersionInt);

        VersionContent[3] = (byte) VersionInt[0];
        VersionContent[2] = (byte) (VersionInt[0] >>> 8);
        VersionContent[1] = (byte) (VersionInt[0] >>> 16);
        VersionContent[0] = (byte) (VersionInt[0] >>> 24);

        // Masking with 0xFF undoes sign extension, so a byte of 0xC8 prints as 200 rather than
        // -56.
        sb.append(((int) VersionContent[0]) & 0x00FF).append('.');
        sb.append(((int) VersionContent[1]) & 0x00FF).append('.');
        sb.append(((int) VersionContent[2]) & 0x00FF).append('.');
        sb.append(((int) VersionContent[3]) & 0x00FF);

        return sb.toString();
    }

    /**
     * Same byte-by-byte decoding as getIotcVersion, applied to the AV API version int.
     */
    private String getAvVersion() {
        StringBuffer sb = new StringBuffer();
        byte[] VersionContent = new byte[4];
        int AVVersionInt = AVAPIs.avGetAVApiVer();

        VersionContent[3] = (byte) AVVersionInt;
        VersionContent[2] = (byte) (AVVersionInt >>> 8);
        VersionContent[1] = (byte) (AVVersionInt >>> 16);
        VersionContent[0] = (byte) (AVVersionInt >>> 24);

        sb.append(((int) VersionContent[0]) & 0x00FF).append('.');
        sb.append(((int) VersionContent[1]) & 0x00FF).append('.');
        sb.append(((int) VersionContent[2]) & 0x00FF).append('.');
        sb.append(((int) VersionContent[3]) & 0x00FF);
        return sb.toString();
    }

    //连续点击
    private void handleIconTaps(int numTaps, long timeout) {
        // Shifting left drops the oldest stamp and frees the last slot, keeping the five most
        // recent taps in time order.
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);  //点击一次，数组向左平移一次
        clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();         //最后一位更新为当前时间ms

        // Index 0 now holds the tap four taps before this one, so this holds only when five taps
        // fall within 1000 ms; taps at 10000, 10200, 10400, 10600 and 10800 ms pass because 10000
        // >= 10800 - 1000.
        if (clickTimes[0] >= SystemClock.uptimeMillis() - 1000) {                 //如果最早的时间即第一位和现在的时间相隔1000毫秒
            // Clearing the stamps makes the next toggle need five fresh taps instead of firing
            // again on the sixth.
            clickTimes = new long[5];

            // The stored mode sets the direction: an enabled mode is switched off and its logs
            // removed, otherwise it is switched on.
            if (MySharedPreferenceUtil.getBoolean(context, "pref_develop_mode", false)) {
                Toast.makeText(AboutActivity.this, "Log closed", Toast.LENGTH_LONG).show();
                LogUtil.isDebug = false;
                MySharedPreferenceUtil.putBoolean(context, "pref_develop_mode", false);
                updateModeText(false);
                String folderPath = LogFileUtils.LogUrl;
                // Deletion is skipped when LogFileUtils.LogUrl is null; the boolean returned by
                // deleteRecursive is not checked.
                if (folderPath != null) {
                    File file = new File(folderPath);
                    deleteRecursive(file);
                }
            } else {
                Toast.makeText(AboutActivity.this, "Log opened", Toast.LENGTH_LONG).show();
                LogUtil.isDebug = true;
                MySharedPreferenceUtil.putBoolean(context, "pref_develop_mode", true);
                updateModeText(true);
            }
        }
    }

    /**
     * Deletes children depth-first before the directory itself, because a non-empty directory
     * cannot be deleted; it stops and returns false at the first entry that fails.
     */
    private static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (String child : fileOrDirectory.list()) {
                if (!deleteRecursive(new File(fileOrDirectory, child)))
                    return false;
            }
        }

        return fileOrDirectory.delete();
    }

}
