/*
 * Lets the user pick where a camera stores recordings: the SD card, a NAS share or Dropbox (the
 * third choice, drawn with FTP-named views). The camera is found in NewMultiViewHanlerActivity's
 * shared lists by the intent extras, and this activity registers itself as its IOTC listener.
 * Shortly after start-up it sends an IO control request, and the camera's 38435 reply fills in the
 * NAS and Dropbox fields and selects the current layout. NAS details come back from
 * SetNasSearchLocalActivity, and Dropbox details come from OAuth finishing in onResume. The title
 * bar's save button packs all fields into one 38436 request, and the 38437 reply decides whether
 * the activity closes with a result.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import talvevik.CommonUtil;
import talvevik.DialogCallback;
import talvevik.DialogUtil;
import talvevik.ToastUtil;

import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.users.FullAccount;
import com.mirovel.util.DropboxClientFactory;
import com.mirovel.util.PicassoClient;
import com.mirovel.view.MyAppTitle;
import com.pelmelia.utils.LogUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;
import com.tutk.P2PCam264.DeviceInfo;
import com.tutk.P2PCam264.MyCamera;

/**
 * IRegisterIOTCListener callbacks can arrive off the UI thread, so the two that matter here only
 * post a Message to messageHandler, which does all view and field changes.
 */
public class SettingSelStoragePathActivity extends DropboxActivity implements View.OnClickListener, IRegisterIOTCListener
{
    /**
     * Request codes for startActivityForResult. onActivityResult handles codeOne (NAS search) and
     * codeTwo (FTP values); codeThree has no branch in onActivityResult.
     */
    private final int codeOne = 1;
    private final int codeTwo = 2;
    private final int codeThree = 3;

    private MyCamera camera = null;
    private Context context = null;
    private String deviceUuid = "";
    private String deviceUid = "";
    private DeviceInfo deviceInfo = null;

    private RelativeLayout ftpLayout;

    private ImageView sdIcon;
    private ImageView nasIcon;
    private ImageView ftpIcon;
    private LinearLayout nasEnableLayout;
    private RelativeLayout ftpEnableLayout;

    private TextView nasNameText;
    private TextView nasIpText;
    private EditText nasFolderInput;
    private TextView nasAccountText;
    private TextView nasPasswordText;
    private TextView nasSearchButton;
    private LinearLayout nasProfileLayout;

    private TextView ftpIpText;
    private TextView ftpUserText;
    private TextView ftpPasswordText;


    private TextView dropboxBindButton;
    private RelativeLayout nasMiniDiskLayout;
    private TextView nasStorageSizeText;
    private LinearLayout nasLayoutLinear;
    private TextView dropboxStatusText;

    private TextView storageCheckText;

    /**
     * Values of storageType. They are also sent to the camera as the first field of the set
     * request and compared with the status int of the 38435 reply.
     */
    private final int storageSd = 0;
    private final int storageNas = 1;
    private final int storageFtp = 2;

    /**
     * Starts at the int default 0, which equals storageSd. If no 38435 reply arrives and the user
     * never taps a row, saving asks for SD storage.
     */
    private int storageType;
    private String nasAccount = "";
    private String  nasPassword = "";
    private String  nasIp   = "";
    private String  nasName = "";
    /**
     * Stays at 20 unless the camera reply gives offset 156 or the user types a value in the size
     * dialog.
     */
    private int     nasLimitGb = 20;
    private String  nasFolder = "";

    private String  ftpIp   = "";
    private String  ftpUser = "";
    private int     ftpPortVal = 0;
    private String  ftpPassword     = "";

    /**
     * Set only when the camera reports SD check value -3. It is shown again each time the SD row
     * is tapped, so leaving and coming back keeps the warning.
     */
    private String  sdCheckMessage = "";

    //DropBox
    private String dropboxEmail = "";
    /**
     * Filled either from the camera's stored token in parseDropboxInfo or from getToken() after a
     * new OAuth login, and sent back to the camera when the user saves.
     */
    private String dropboxToken = "";
    /**
     * Kept as a field so the sure-click callback can find the dialog's EditText after
     * showEdtInputDialog has returned.
     */
    private Dialog inputDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LogUtil.d("===========onCreate================");
        setContentView(R.layout.setting_sel_storage_path);
        context = this;
        initTitleBar();
        // Must run before the views that need deviceInfo are used. It also registers the listener,
        // so camera replies can start arriving once the request below is sent.
        readIntentExtras(savedInstanceState);

        RelativeLayout sdLayout = (RelativeLayout) findViewById(R.id.rlSetSdLayout);
        RelativeLayout nasLayout = (RelativeLayout) findViewById(R.id.rlSetNasLayout);
        ftpLayout = (RelativeLayout) findViewById(R.id.rlSetFtpLayout);
        sdLayout.setOnClickListener(this);
        nasLayout.setOnClickListener(this);
        ftpLayout.setOnClickListener(this);

        sdIcon = (ImageView)findViewById(R.id.intervalSdIcon);
        nasIcon = (ImageView)findViewById(R.id.intervalNasIcon);
        ftpIcon = (ImageView)findViewById(R.id.intervalFtpIcon);

        nasEnableLayout = (LinearLayout) findViewById(R.id.llSetNasEnable);
        nasSearchButton = (TextView) findViewById(R.id.btnSetNasSearch);
        nasSearchButton.setOnClickListener(this);
        nasNameText = (TextView) findViewById(R.id.tvNasSetName);
        nasIpText = (TextView) findViewById(R.id.tvNasSetIp);
        nasFolderInput =  (EditText) findViewById(R.id.tvNasSetFolder);
        nasAccountText = (TextView) findViewById(R.id.tvNasSetAccount);
        nasPasswordText = (TextView) findViewById(R.id.tvNasSetPwd);

        nasProfileLayout = (LinearLayout) findViewById(R.id.rlSetNasNasProfile);

        ftpIpText = (TextView) findViewById(R.id.tvFtpIp);
        // Despite the tvFtpPort id, this TextView shows the Dropbox bind status that loadData and
        // parseDropboxInfo write.
        dropboxStatusText = (TextView) findViewById(R.id.tvFtpPort);
        ftpUserText = (TextView) findViewById(R.id.tvFtpUser);
        ftpPasswordText = (TextView) findViewById(R.id.tvFtpPwd);
        ftpEnableLayout = (RelativeLayout) findViewById(R.id.llSetFtpEnable);

        dropboxBindButton = (TextView)findViewById(R.id.tvSetFtp);
        dropboxBindButton.setOnClickListener(this);

        nasMiniDiskLayout = (RelativeLayout)findViewById(R.id.rlNasMiniDisk);
        nasMiniDiskLayout.setOnClickListener(this);

        storageCheckText = (TextView)findViewById(R.id.tvStoreageCheck);
        nasStorageSizeText = (TextView)findViewById(R.id.tvNasStorageSize);


        nasLayoutLinear = (LinearLayout)findViewById(R.id.llSetNasLayout);
        // Returning false lets the touch continue to the children, so tapping anywhere on the NAS
        // area closes the keyboard without swallowing the tap.
        nasLayoutLinear.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
        // Only the 38435 and 38437 branches of messageHandler hide this dialog, so it stays up
        // until the camera answers.
        DialogUtil.showProgressDialog(context, null);

        // The request is posted 500 ms later on messageHandler, after the rest of onCreate has
        // run, rather than being sent straight from onCreate.
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestMotionDetect();
            }
        }, 500);

    }

    /**
     * Moving focus to the NAS container takes it from the folder EditText, and its window token is
     * then used to hide the soft keyboard.
     */
    private void hideKeyboard()
    {
        nasLayoutLinear.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow( nasFolderInput.getWindowToken(), 0);
    }

    /**
     * Set when the bind button starts OAuth, so onResume reads a token only when returning from
     * that flow and not on every resume.
     */
    boolean pendingDropboxAuth = false;

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reading the token, so each bind tap gets one attempt. A null
        // token, for example when login was cancelled, leaves the current Dropbox state as it was.
        if (pendingDropboxAuth) {
            pendingDropboxAuth = false;
            SharedPreferences prefs = getSharedPreferences("dropbox-sample", Context.MODE_PRIVATE);
            String accessToken = Auth.getOAuth2Token(); //generate Access Token
            System.out.println("2-accessToken:" + (accessToken != null ? "******" : null));
            if (accessToken != null) {
                // The token is stored under the key access-token in the dropbox-sample
                // preferences, then used at once to build the client.
                prefs.edit().putString("access-token", accessToken).apply();

                //Initialize Dropbox and User Info
                initDropboxClient(accessToken);
            }
        }
    }



    /**
     * The old client is torn down before init so a newly granted token replaces any earlier one.
     * PicassoClient is then bound to the new client, and the account lookup runs on it.
     */
    private void initDropboxClient(String accessToken)
    {
        DropboxClientFactory.deInitClient();
        DropboxClientFactory.init(accessToken);
        PicassoClient.init(getApplicationContext(), DropboxClientFactory.getClient());
        loadData();
    }

    /**
     * The account lookup runs in GetCurrentAccountTask. Both callbacks touch views, and on success
     * dropboxEmail and dropboxToken take the values that the save button later sends to the
     * camera.
     */
    protected void loadData() {
        //Getting user details
        new GetCurrentAccountTask(DropboxClientFactory.getClient(), new GetCurrentAccountTask.Callback() {
            @Override
            public void onComplete(FullAccount result) {
                dropboxEmail = result.getEmail();
                dropboxStatusText.setText(getString(R.string.setting_bind_already)+":"+dropboxEmail);
                // The token comes from getToken() inherited from DropboxActivity, not from the
                // accessToken passed to initDropboxClient.
                dropboxToken = getToken();
                LogUtil.d("getDisplayName:"+result.getName().getDisplayName()+" dropboxToken:******");
                LogUtil.d("dropboxEmail:"+dropboxEmail+" dropboxToken:******");
            }

            @Override
            public void onError(Exception e) {
                // On failure only the status text changes, and any email or token already read
                // from the camera stays in the fields.
                Log.e(getClass().getName(), "Failed to get account details.", e);
                dropboxStatusText.setText(getString(R.string.setting_un_bind));
            }
        }).execute();
    }



    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        LogUtil.d("===========onSaveInstanceState================");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        LogUtil.d("===========onRestoreInstanceState================");
    }

    /**
     * The DeviceInfo is matched on UID alone, case-insensitively. The MyCamera must match both
     * UUID and UID, and the first match in each list wins.
     */
    private void readIntentExtras(Bundle savedInstanceState)
    {
        deviceUuid = getIntent().getStringExtra("intent_uuid");
        deviceUid = getIntent().getStringExtra("intent_uid");

        for (DeviceInfo device : NewMultiViewHanlerActivity.DeviceList) {
            if (deviceUid.equalsIgnoreCase(device.UID)) {
                deviceInfo = device;
                break;
            }
        }

        for (MyCamera mCamera : NewMultiViewHanlerActivity.CameraList)
        {
            if (deviceUuid.equalsIgnoreCase(mCamera.getUUID()) && deviceUid.equalsIgnoreCase(mCamera.getUID())) {
                camera = mCamera;
                // Paired with unregisterIOTCListener in onDestroy, so the shared camera stops
                // calling into this activity once it is gone.
                camera.registerIOTCListener(this);
                break;
            }
        }
    }

    /**
     * Returns without sending when readIntentExtras found no matching camera.
     */
    private void requestMotionDetect()
    {
        if (camera == null) return;
        LogUtil.d("发送指令");
        byte[] values = AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(deviceInfo.ChannelIndex);
        // Sent on channel 0 with message type 38434. The payload is built from the device's
        // ChannelIndex.
        camera.sendIOCtrl(0, 38434, values);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        LogUtil.d("=============onStart==================");
    }


    @Override
    protected void onStop()
    {
        super.onStop();
        LogUtil.d("=============onStop==================");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        LogUtil.d("=============onDestroy==================");
        if (camera != null) {
            camera.unregisterIOTCListener(this);
        }
    }

    /**
     * The SD, NAS and Dropbox rows change the selected storageType and the hint text under them.
     * The search button and size row gather NAS details, and the bind row starts Dropbox OAuth.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            //伺服器
            case R.id.btnSetNasSearch:
                // The search screen gets the device's UUID and UID and returns the chosen NAS
                // through onActivityResult under codeOne.
                Intent intentNas = new Intent(context, SetNasSearchLocalActivity.class);
                intentNas.putExtra("intent_uuid", deviceInfo.UUID);
                intentNas.putExtra("intent_uid", deviceInfo.UID);
                startActivityForResult(intentNas, codeOne);
                break;


            case R.id.rlNasMiniDisk:
                // When the user confirms, a non-empty entry becomes both the shown size and
                // nasLimitGb. For example, typing 50 shows "50G" and sets nasLimitGb to 50. An
                // empty entry leaves both unchanged.
                inputDialog = DialogUtil.showEdtInputDialog(context, new DialogCallback() {
                    @Override
                    public void onSureClick() {
                        if (inputDialog != null)
                        {
                            EditText inputPwd = (EditText)inputDialog.findViewById(R.id.dialogPwdInput);
                            String content = inputPwd.getText().toString();
                            if (!content.equals(""))
                            {
                                nasStorageSizeText.setText(content+"G");
                                nasLimitGb = Integer.valueOf(inputPwd.getText().toString());
                            }
                        }
                    }

                    @Override
                    public void onCancelClick() {

                    }
                }, getString(R.string.dialog_input_title), "");
                // The filters are set on the dialog's EditText after it is shown. With number
                // input and a length of 4, the entry is at most 9999, so Integer.valueOf cannot
                // overflow.
                EditText inputLimitEdt = (EditText)inputDialog.findViewById(R.id.dialogPwdInput);
                inputLimitEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
                InputFilter[] filters = {new InputFilter.LengthFilter(4)};
                inputLimitEdt.setFilters(filters);
                break;
            case R.id.rlSetSdLayout:
                hideKeyboard();
                showSdLayout();
                // Shows the SD check warning again if the camera reported one, or clears the text
                // if sdCheckMessage is still empty.
                storageCheckText.setText(sdCheckMessage);
                break;
            case R.id.rlSetNasLayout:
                hideKeyboard();
                showNasLayout();
                // The hint is cleared, and showNasLayout also hides it.
                storageCheckText.setText("");
                break;
            case R.id.rlSetFtpLayout:
                hideKeyboard();
                showFtpLayout();
                storageCheckText.setText(getString(R.string.setting_ftp_limit));
                break;
            case R.id.tvSetFtp://dropbox
                // The flag has to be set before leaving for the OAuth screen, because onResume
                // checks it when the user comes back.
                pendingDropboxAuth = true;
                Auth.startOAuth2Authentication(SettingSelStoragePathActivity.this, "YOUR_DROPBOX_APP_KEY");
                break;
        }
    }


    /**
     * Each show method sets storageType and switches the check icons and detail panels so that
     * only the chosen option's icon and panel are visible.
     */
    private void showSdLayout()
    {
        storageType = storageSd;
        sdIcon.setVisibility(View.VISIBLE);
        nasIcon.setVisibility(View.GONE);
        ftpIcon.setVisibility(View.GONE);
        nasEnableLayout.setVisibility(View.GONE);
        ftpEnableLayout.setVisibility(View.GONE);
        storageCheckText.setVisibility(View.VISIBLE);
    }


    private void showNasLayout()
    {
        storageType = storageNas;
        sdIcon.setVisibility(View.GONE);
        nasIcon.setVisibility(View.VISIBLE);
        ftpIcon.setVisibility(View.GONE);
        nasEnableLayout.setVisibility(View.VISIBLE);
        ftpEnableLayout.setVisibility(View.GONE);
        // Only the NAS layout hides the hint line. SD and Dropbox keep it visible for their own
        // warning text.
        storageCheckText.setVisibility(View.GONE);
    }

    private void showFtpLayout()
    {
        storageType = storageFtp;
        sdIcon.setVisibility(View.GONE);
        nasIcon.setVisibility(View.GONE);
        ftpIcon.setVisibility(View.VISIBLE);
        nasEnableLayout.setVisibility(View.GONE);
        ftpEnableLayout.setVisibility(View.VISIBLE);
        storageCheckText.setVisibility(View.VISIBLE);
    }

    /**
     * Left button closes without saving. The right button is the save action that sends the
     * request.
     */
    private void initTitleBar() {
        MyAppTitle appTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
        appTitle.initViewsVisible(true, true, false, true);
        appTitle.setAppTitle(getString(R.string.setting_file_path));
        appTitle.setRightTitle(getString(R.string.set_save_rate));
        appTitle.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {
            @Override
            public void onLeftButtonClick(View v) {
                SettingSelStoragePathActivity.this.finish();
            }
        });

        //保存按钮
        appTitle.setOnRightButtonClickListener(new MyAppTitle.OnRightButtonClickListener() {
            @Override
            public void OnRightButtonClick(View v) {
                // When the device is marked offline, which the session handler in messageHandler
                // does, the request is not sent and only a tip is shown.
                if (!deviceInfo.Online)
                {
                    ToastUtil.showTips(context, getString(R.string.status_cam_lost), 2000);

                } else
                {
                    // This progress dialog is hidden by the 38437 branch of messageHandler when
                    // the camera answers.
                    DialogUtil.showProgressDialog(context, null);

                    // Snapshot of the fields for the log line. The folder is read afresh below, so
                    // the log shows the old nasFolder value while the request carries the edited
                    // one.
                    int selPath = storageType;
                    String nasPwd = nasPassword;
                    String nasIP = nasIp;
                    String nasDevicePath = nasFolder;
                    int nasSize = nasLimitGb;
                    String ftpIP = ftpIp;
                    int portVal = ftpPortVal;
                    String userName = ftpUser;
                    String userPwd = ftpPassword;

                    String ftpEmailVal = dropboxEmail;
                    String ftpTokenVal = dropboxToken;

                    LogUtil.d("selPath:"+selPath+" nasName:"+nasName+" nasAccount:"+nasAccount+" nasPwd:******"+" nasIp:"+nasIP+" nasFolder:"+nasDevicePath+" nasLimit:"+nasSize
                    +" ftpIp:"+ftpIP+" ftpPort:"+portVal+" ftpUser:"+userName+" ftpPwd:******"+" dropboxEmail:"
                            +ftpEmailVal+" dropboxToken:******");

                    // The folder the user may have edited overrides whatever the search screen or
                    // camera reply stored. Surrounding whitespace is trimmed.
                    nasFolder = nasFolderInput.getText().toString().trim();

                    // Every storage type sends the same 38436 payload with all NAS and Dropbox
                    // fields. Only selPath tells the camera which one to use.
                    switch (storageType)
                    {
                        case storageSd:
                        case storageNas:
                            camera.sendIOCtrl(0, 38436,
                                    AVIOCTRLDEFs.SMsgAVIoctrlSetNasReq.parseContent(selPath,0,0,nasName, nasAccount, nasPwd, nasIP, nasFolder, nasSize,0,
                                            ftpIP, portVal, userName, userPwd, ftpEmailVal, ftpTokenVal));
                            break;


                        case storageFtp:
                            camera.sendIOCtrl(0, 38436,
                                    AVIOCTRLDEFs.SMsgAVIoctrlSetNasReq.parseContent(selPath,0,0,nasName, nasAccount, nasPwd, nasIP, nasFolder, nasSize,0,
                                            ftpIP, portVal, userName, userPwd, ftpEmailVal, ftpTokenVal));
                            break;
                    }
                }
            }
        });
    }

    /**
     * Extras from the child screen overwrite the NAS or FTP fields. A null data Intent changes
     * nothing for codeOne.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case codeOne:
                if (data != null) {
                    String dialogNasFolder = data.getStringExtra("dialogNasFolder");
                    String dialogNasAccount = data.getStringExtra("dialogNasAccount");
                    String dialogNasPwd = data.getStringExtra("dialogNasPwd");
                    // The IP and name are taken straight from the extras, while account, password
                    // and folder come from the dialog fields of the search screen.
                    nasIp = data.getStringExtra("NASIp");
                    nasName = data.getStringExtra("NASName");
                    nasAccount = dialogNasAccount;
                    nasPassword = dialogNasPwd;
                    nasFolder = dialogNasFolder;
                    LogUtil.d("dialogNasFolder:"+dialogNasFolder+" dialogNasAccount:"+dialogNasAccount+" dialogNasPwd:******");
                    nasNameText.setText(nasName);
                    nasIpText.setText(nasIp);
                    nasFolderInput.setText(dialogNasFolder);
                    nasAccountText.setText(dialogNasAccount);
                    // The password is never put on screen. A fixed mask is shown, while
                    // nasPassword keeps the real value for the save request.
                    nasPasswordText.setText("******");

                    // The profile block is revealed only after a NAS has been chosen here.
                    nasProfileLayout.setVisibility(View.VISIBLE);

                }
                break;
            case codeTwo:
                // Starts empty so the port parse is skipped when no data came back, leaving
                // ftpPortVal at its last value.
                String portVal = "";
                if (data != null) {
                    ftpIp = data.getStringExtra("ftpIp");
                    portVal = data.getStringExtra("ftpPort");
                    ftpUser = data.getStringExtra("ftpUser");
                    ftpPassword = data.getStringExtra("ftpPwd");
                }
                if (!"".equals(portVal))
                {
                    ftpPortVal = Integer.valueOf(portVal);
                }
                break;
        }
    }

    /**
     * Video and frame callbacks are not used by this settings screen.
     */
    @Override
    public void receiveFrameData(Camera camera, int avChannel, byte[] buf) {

    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {

    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount, int codecId) {

    }

    /**
     * Only the result code is forwarded, as message 3, so the handler can react on the UI thread.
     */
    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        Message msg = messageHandler.obtainMessage();
        msg.what = 3;
        msg.arg1 = resultCode;
        msg.sendToTarget();
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

    }

    /**
     * The raw payload and channel travel in a Bundle. msg.what is the IO control type, so the
     * handler switches directly on values such as 38435 and 38437.
     */
    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        Bundle bundle = new Bundle();
        bundle.putInt("sessionChannel", avChannel);
        bundle.putByteArray("data", data);
        Message msg = messageHandler.obtainMessage();
        msg.what = avIOCtrlMsgType;
        msg.setData(bundle);
        messageHandler.sendMessage(msg);
    }

    @Override
    public void receiveFrameH264Data(Camera camera, int channelIndex, byte[] frameData) {

    }

    /**
     * A Handler made with no Looper binds to the thread that builds the activity, the main thread,
     * so handleMessage may touch views.
     */
    Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            // Message 3 carries no Bundle, so byteData is null there. Only the IO control branches
            // read it, and each checks it first.
            byte[] byteData = bundle.getByteArray("data");

            switch (msg.what)
            {
                // storage path info from the camera
                case 38435:
                {
                    LogUtil.d("===========获取摄像机的路径信息===============");
                    // Fewer than 4 bytes cannot hold the status int. The dialog is closed and the
                    // reply ignored.
                    if (byteData == null || byteData.length < 4)
                    {
                        DialogUtil.hideProgressDialog();
                        break;
                    }
                    // Little-endian int at offset 0 gives the camera's current storage type, using
                    // the same 0, 1, 2 numbering as storageSd, storageNas and storageFtp.
                    int result = Packet.byteArrayToInt_Little(byteData, 0);
                    LogUtil.d("status:"+result +" data-length:"+byteData.length);
                    DialogUtil.hideProgressDialog();
                    // Both parsers check the length themselves and return quietly on short
                    // replies. They run before the layout switch, so the fields are filled before
                    // any save.
                    parseNasInfo(byteData);
                    parseDropboxInfo(byteData);

                    switch (result)
                    {
                        case 0:
                            showSdLayout();
                            // The second int at offset 4 is read only when at least 8 bytes exist.
                            // For example, a 6-byte reply gives 0, so no SD warning is shown.
                            int checkVal = byteData.length >= 8 ? Packet.byteArrayToInt_Little(byteData, 4) : 0;
                            if (checkVal == -3)
                            {
                                sdCheckMessage = getString(R.string.setting_sd_check);
                                storageCheckText.setText(sdCheckMessage);
                                storageCheckText.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 1:
                            showNasLayout();
                            break;
                        // Any status other than 0, 1 or 2 leaves the layout and storageType as
                        // they were.
                        case 2:
                            showFtpLayout();
                            storageCheckText.setText(getString(R.string.setting_ftp_limit));
                            break;
                    }
                    break;

                }

                // result of setting the storage path
                case 38437:
                    // The same short-reply guard as the 38435 branch.
                    if (byteData == null || byteData.length < 4)
                    {
                        DialogUtil.hideProgressDialog();
                        break;
                    }
                    int resultVal = Packet.byteArrayToInt_Little(byteData, 0);
                    LogUtil.d("设置的返回值:"+resultVal);
                    DialogUtil.hideProgressDialog();
                    String msgContent = "";
                    // 0 and -3 both count as success. -3 also shows the SD check hint. Any other
                    // value leaves msgContent empty, and the dialog still opens.
                    switch (resultVal)
                    {
                        case 0:
                            msgContent = getString(R.string.dialog_start_suc);
                            break;
                        case -1:
                            msgContent = getString(R.string.smartLinkSearchFail);
                            break;
                        case -2:
                            msgContent = getString(R.string.setting_storage_user_fail);
                            break;
                        case -3:
                            msgContent = getString(R.string.dialog_start_suc);
                            storageCheckText.setText(getString(R.string.setting_sd_check));
                            break;
                    }

                    // Copied into finals so the dialog callback can read them.
                    final String content = msgContent;
                    final int result = resultVal;
                    DialogUtil.showDialogOperateConfirm(context, new DialogCallback() {
                        @Override
                        public void onSureClick() {
                            // Closes only on success. On other results the activity stays open
                            // after the dialog so the user can change settings and save again.
                            if (result == 0 || result == -3)
                            {
                                switch (storageType)
                                {
                                    case storageSd:
                                        if (result == -3)
                                            storagePathName = getString(R.string.setting_sd_check);
                                        else
                                            storagePathName = getString(R.string.setting_sd_path1);
                                        break;
                                    case storageNas:
                                        storagePathName = getString(R.string.setting_nas_path1);
                                        break;
                                    case storageFtp:
                                        storagePathName = getString(R.string.setting_ftp_path1);
                                        break;
                                }
                                // The caller receives the chosen path label under NAS_NAME with
                                // RESULT_OK, whichever storage type was picked.
                                Bundle bundle = new Bundle();
                                bundle.putString("NAS_NAME", storagePathName);
                                Intent intent = new Intent();
                                intent.putExtras(bundle);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    }, content, getString(R.string.ok));

                    break;

                // session state change
                case 3:
                    int values = msg.arg1;
                    // Result codes 1 and 2 are left alone. Any other value drops the connection,
                    // marks the device offline so saving is blocked, and records the code in
                    // statusInt.
                    if (values != 2 && values != 1) {
                        camera.disconnect();
                        deviceInfo.Online = false;

                        deviceInfo.statusInt = values;
                        DialogUtil.showSureAndCancelDialog(context, new DialogCallback() {
                            @Override
                            public void onSureClick() {
                                // Reconnecting disconnects first, registers the listener again,
                                // then connects by UID and starts channel 0 with the device's view
                                // credentials.
                                camera.disconnect();
                                camera.registerIOTCListener(SettingSelStoragePathActivity.this);
                                camera.connect(deviceUid);
                                camera.start(0, deviceInfo.View_Account, deviceInfo.View_Password);
                            }

                            @Override
                            public void onCancelClick() {

                            }
                        }, getString(R.string.camera_status_lost), getString(R.string.cancel), getString(R.string.txt_reconnect_camera));

                    }
                    break;
            }


        }

    };

    /**
     * Set only in the success dialog and returned to the caller under NAS_NAME.
     */
    String storagePathName = "";

    /**
     * Reads NAS settings from the 38435 reply and copies them to the fields and the NAS views.
     */
    private void parseNasInfo(byte[] data)
    {
        // The last field read is the int at offset 156, so at least 160 bytes are needed.
        if (data == null || data.length < 156 + 4)
            return;
        // The int at offset 8 is only logged.
        int result = Packet.byteArrayToInt_Little(data, 8);

        byte[] tempName = new byte[32];
        byte[] tempAccount = new byte[32];
        byte[] tempPwd = new byte[32];
        byte[] tempIp = new byte[16];
        byte[] tempMac = new byte[32];

        // Fixed layout: name 32 bytes at 12, account 32 at 44, password 32 at 76, IP 16 at 108,
        // then 32 bytes at 124 that end up in nasFolder.
        System.arraycopy(data, 12, tempName,0, 32);
        System.arraycopy(data, 12+32, tempAccount, 0, 32);
        System.arraycopy(data, 12+32*2, tempPwd, 0, 32);
        System.arraycopy(data, 12+32*3, tempIp, 0, 16);
        System.arraycopy(data, 12+32*3+16, tempMac, 0, 32);

        // The little-endian int right after those strings, at offset 156, replaces the default 20.
        nasLimitGb = Packet.byteArrayToInt_Little(data, 156);

        String nasNameVal =  CommonUtil.byteArrayToString(tempName);
        String nasAccountVal = CommonUtil.byteArrayToString(tempAccount);
        String nasPariseVal = CommonUtil.byteArrayToString(tempPwd);
        String nasIpVal = CommonUtil.byteArrayToString(tempIp);
        String nasMacVal = CommonUtil.byteArrayToString(tempMac);
        nasName = nasNameVal;
        nasAccount = nasAccountVal;
        nasPassword = nasPariseVal;
        nasIp = nasIpVal;
        // The block named tempMac, at offset 124, is what fills nasFolder and the folder input.
        nasFolder = nasMacVal;
        LogUtil.d("获取的NAS信息:"+result+" "+nasNameVal+" "+nasAccountVal+" ******"+" "+nasIpVal+" "+nasMacVal);

        // The NAS views change only when a name is present. The fields are overwritten either way,
        // so an empty reply clears the values that saving will send.
        if (!nasNameVal.equals(""))
        {
            nasNameText.setText(nasNameVal);
            nasAccountText.setText(nasAccountVal);
            nasPasswordText.setText("******");
            nasIpText.setText(nasIpVal);
            nasFolderInput.setText(nasMacVal);
            nasStorageSizeText.setText(nasLimitGb+"G");
        }

    }


    /**
     * Reads the Dropbox email and token the camera holds, so a binding made earlier shows as bound
     * without logging in again.
     */
    private void parseDropboxInfo(byte[] data)
    {
        // The token ends at 360 + 32 + 128 = 520 bytes. Shorter replies leave the Dropbox fields
        // and status text untouched.
        if (data == null || data.length < 360 + 32 + 128)
            return;
        byte[] tempEmail = new byte[32];
        byte[] tempToken = new byte[128];

        System.arraycopy(data, 360, tempEmail,0, 32);
        System.arraycopy(data, 360+32, tempToken, 0, 128);

        String ftpEmailVal =  CommonUtil.byteArrayToString(tempEmail);
        String ftpTokenVal = CommonUtil.byteArrayToString(tempToken);

        dropboxEmail = ftpEmailVal;
        dropboxToken = ftpTokenVal;
        // An empty email marks the camera as unbound in the status text, and the empty values are
        // then what saving will send.
        if (!"".equals(dropboxEmail)) {
            dropboxStatusText.setText(getString(R.string.setting_bind_already)+":"+dropboxEmail);
        } else {
            dropboxStatusText.setText(getString(R.string.setting_un_bind));
        }
        LogUtil.d("获取的drop信息:"+"ftpEmailVal:"+ftpEmailVal+" ftpTokenVal:******");
    }


}
