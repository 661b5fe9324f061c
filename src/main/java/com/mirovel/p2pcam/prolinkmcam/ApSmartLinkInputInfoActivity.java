/*
 * Collects the Wi-Fi name and password for a camera reached over its own access point, sends them
 * to the camera in one HTTP GET, and on success opens the device search screen. onStart fills in
 * and locks the SSID from the "Push Setting" preferences. The stored encryption value picks the
 * auth type in the request and is also passed on to the next screen. A failed request goes through
 * errorHandler to the error screen. A RESULT_OK coming back from a child screen is copied into
 * this activity's own result, so the outcome reaches whichever screen started this one.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import talvevik.DialogCallback;
import talvevik.DialogUtil;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mirovel.util.WifiAdmin;
import com.pelmelia.utils.LogUtil;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;

public class ApSmartLinkInputInfoActivity extends Activity implements View.OnClickListener{
    private Context context;
    private EditText ssidEdit;
    private EditText pwdEdit;
    /**
     * Both are filled in onStart and stay null when the preference was never saved.
     */
    private String localSsid;
    private String localEncrypt;
    private WifiAdmin wifiAdmin;
    private String uid;
    /**
     * Set again on every confirm click, to "wep" or "wpa".
     */
    String authType = "";
    /**
     * Kept as a field because the success runnable reads it a second after the click handler has
     * returned.
     */
    private String pwd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smartlink_inputinfo_activity);
        context = this;
        ssidEdit = (EditText) findViewById(R.id.smartLinkSSID);
        pwdEdit = (EditText) findViewById(R.id.smartLinkPwd);
        Button smartLinkSure = (Button) findViewById(R.id.smartLinkSure);
        LinearLayout stepBackLayout = (LinearLayout) findViewById(R.id.stepBackLayout);
        LinearLayout apSmartLayout = (LinearLayout) findViewById(R.id.apSmartLayout);
        apSmartLayout.setVisibility(View.VISIBLE);
        smartLinkSure.setOnClickListener(this);
        stepBackLayout.setOnClickListener(this);
        wifiAdmin = new WifiAdmin(context);
        // The starting intent must carry extras. The uid is only passed along to the search
        // screen.
        uid = getIntent().getExtras().getString("intent_uid");
        // The dialog is given ok and cancel labels, but only onCancelClick acts: it opens
        // NewMultiViewHanlerActivity and finishes this screen.
        apSmartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showDialogOperateConfirm(context, new DialogCallback() {
                    @Override
                    public void onSureClick() {

                    }

                    @Override
                    public void onCancelClick() {
                        Intent intent = new Intent(context, NewMultiViewHanlerActivity.class);
                        context.startActivity(intent);
                        finish();
                    }
                }, getString(R.string.ap_connect_exit),getString(R.string.ok),getString(R.string.cancel));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read in onStart rather than onCreate, so the values are read again each time the screen
        // becomes visible.
        SharedPreferences prefs = context.getSharedPreferences("Push Setting", Context.MODE_PRIVATE);
        localSsid = prefs.getString("pref_ssid", null);
        localEncrypt = prefs.getString("pref_ssid_encypt", null);
        LogUtil.d("localSsid:"+localSsid +" localEncrypt:"+localEncrypt);
        if (localSsid != null) {
            ssidEdit.setText(localSsid);
            // With no key listener the field cannot be edited from the keyboard, so the stored
            // SSID is sent as is. If nothing is stored, the user types the SSID.
            ssidEdit.setKeyListener(null);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.stepBackLayout:
                this.finish();
                break;
            case R.id.smartLinkSure:
                // Both inputs are trimmed. A blank password stops here with a toast and no request
                // is sent.
                pwd = pwdEdit.getText().toString().trim();
                String ssid = ssidEdit.getText().toString().trim();
                if (pwd.equals("")) {
                    Toast.makeText(context, getString(R.string.smartLinkPwdNeed), Toast.LENGTH_SHORT).show();
                    break;
                }
                // A stored value of "2" gives "wep". Any other value, including null when nothing
                // was saved, gives "wpa".
                if ("2".equals(localEncrypt)){
                    authType = "wep";
                } else {
                    authType = "wpa";
                }
                // SSID and password go through Uri.encode so that characters such as space, & or =
                // cannot split the query. The auth type is one of two fixed words and needs no
                // encoding.
                String url = "http://192.168.0.239:81/cgi-bin/set_param.cgi?user=admin&pwd=admin&wifi_ssid="+Uri.encode(ssid)
                        +"&wifi_key="+Uri.encode(pwd)+"&wifi_auth="+authType ;
                // Replaces exactly the encoded key substring built above with ***, so the password
                // does not appear in the log.
                LogUtil.d("url:"+url.replace("&wifi_key="+Uri.encode(pwd), "&wifi_key=***"));
                // send returns at once. The progress dialog shown next stays up until the success
                // runnable or errorHandler message 1 hides it.
                send(url);
                DialogUtil.showProgressDialog(context,null);
                break;
        }
    }



    public void send(String url) {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET,url,new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtil.d("onSuccess"+responseInfo.result);
                // After a one-second delay, hides the progress dialog and opens the search screen
                // with request code 200. The extras carry the uid, the SSID field, the stored
                // encryption value (or "3" when none was stored) and the password that was sent.
                errorHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.hideProgressDialog();
                        LogUtil.d(">>>localSsid:"+localSsid+" localEncrypt:"+localEncrypt);
                        Intent intent = new Intent(context, ApAddDeviceSearchActivity.class);
                        intent.putExtra("intent_uid",uid);
                        intent.putExtra("intent_wifi_ssid",ssidEdit.getText().toString().trim());
                        intent.putExtra("intent_wifi_pwd_type", localEncrypt == null ? "3" : localEncrypt);
                        intent.putExtra("intent_wifi_pwd", pwd);
                        startActivityForResult(intent,200);
                    }
                },1000);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtil.d("onFailure"+s);
                // After 200 ms, posts message 1, which hides the progress dialog and opens the
                // error screen. This activity stays open beneath it.
                errorHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        errorHandler.sendEmptyMessage(1);
                    }
                },200);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                LogUtil.d("onLoading");
            }
        });
    }





    /**
     * Acts only on what == 1. It is also used as a plain timer for the delayed runnables in send.
     */
    Handler errorHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    DialogUtil.hideProgressDialog();
                    Intent intent = new Intent(context, ApAddDeviceErrorActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so a RESULT_OK from any child screen ends this one,
        // with its extras copied into a new intent.
        if (resultCode == Activity.RESULT_OK){
            Bundle bundle = data.getExtras();
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(RESULT_OK,intent);
            finish();
        }
    }
}
