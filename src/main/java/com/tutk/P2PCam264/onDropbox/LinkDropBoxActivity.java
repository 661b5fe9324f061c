/*
 * On the user's return from the Dropbox sign-in, stores the new token, rebuilds the shared Dropbox
 * client with it and shows whether the account is linked. The click handler and onResume pass
 * control through the pendingDropboxAuth flag.
 */
package com.tutk.P2PCam264.onDropbox;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dropbox.core.android.Auth;
import com.mirovel.p2pcam.prolinkmcam.DropboxActivity;
import com.mirovel.p2pcam.prolinkmcam.R;
import com.mirovel.util.DropboxClientFactory;
import com.mirovel.view.MyAppTitle;

/**
 * Links a Dropbox account: the button starts the OAuth flow and, back here, the token is kept in
 * the "dropbox-sample" preferences that DropboxActivity reads.
 */
public class LinkDropBoxActivity extends DropboxActivity {

    private TextView statusText;
    /**
     * Set only by the link button, so a token is fetched only on the resume that follows a sign-in
     * this screen started.
     */
    private boolean pendingDropboxAuth = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_drop_box);

        MyAppTitle myAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
        myAppTitle.initViewsVisible(true, true, false, false);
        myAppTitle.setAppTitle("Dropbox");
        myAppTitle.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {
            @Override
            public void onLeftButtonClick(View v) {
                finish();
            }
        });

        statusText = (TextView) findViewById(R.id.dropboxStatus);
        findViewById(R.id.dropboxLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingDropboxAuth = true;
                Auth.startOAuth2Authentication(LinkDropBoxActivity.this, "YOUR_DROPBOX_APP_KEY");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingDropboxAuth) {
            pendingDropboxAuth = false;
            // Null when the sign-in was cancelled or failed; the saved token and the client then
            // stay as they were.
            String accessToken = Auth.getOAuth2Token();
            if (accessToken != null) {
                getSharedPreferences("dropbox-sample", MODE_PRIVATE).edit().putString("access-token", accessToken).apply();
                // The old client is cleared before init, so later Dropbox calls use the new token.
                DropboxClientFactory.deInitClient();
                DropboxClientFactory.init(accessToken);
                // Tells the calling screen that an account was linked.
                setResult(RESULT_OK);
            }
        }
        // Refreshed on every resume, using hasToken from the base class.
        statusText.setText(hasToken() ? R.string.setting_bind_already : R.string.setting_un_bind);
    }
}
