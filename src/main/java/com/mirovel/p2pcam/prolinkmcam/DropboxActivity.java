/*
 * Base activity for screens that need a stored access token, kept in private preferences under
 * "access-token".
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.content.SharedPreferences;

import com.pelmelia.utils.LogUtil;

public abstract class DropboxActivity extends Activity {
    @Override
    protected void onResume() {
        super.onResume();
    }

    protected boolean hasToken() {
        SharedPreferences prefs = getSharedPreferences("dropbox-sample", MODE_PRIVATE);
        String accessToken = prefs.getString("access-token", null);
        return accessToken != null;
    }

    /**
     * Logs and returns an empty string when no token is stored; use hasToken to tell that case
     * apart.
     */
    protected String getToken() {
        SharedPreferences prefs = getSharedPreferences("dropbox-sample", MODE_PRIVATE);
        String accessToken = prefs.getString("access-token", null);
        if (accessToken == null){
            LogUtil.e("未找到token");
            return "";
        }else {
            return accessToken;
        }
    }
}
