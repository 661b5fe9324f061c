/*
 * Shows and edits a camera's NAS recording profile, which is read from the device over the IOTC
 * control channel. onCreate looks up the DeviceInfo and MyCamera matching the intent's uuid/uid,
 * sends a control request, and builds a two-row disable/enable list. Replies reach
 * receiveIOCtrlData, which passes them to messageHandler. There the profile fields are decoded
 * from fixed byte offsets and the list and layouts are set from the reported status. The NAS
 * server itself is picked in SetNasSearchLocalActivity and comes back through onActivityResult.
 * The size is entered in a numeric dialog.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import talvevik.CommonUtil;
import talvevik.DialogCallback;
import talvevik.DialogUtil;

import com.mirovel.adapter.IntervalAdapter;
import com.mirovel.entity.IntervalItem;
import com.mirovel.view.MyAppTitle;
import com.pelmelia.utils.LogUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;
import com.tutk.P2PCam264.DeviceInfo;
import com.tutk.P2PCam264.MyCamera;

import java.util.ArrayList;
import java.util.List;

/**
 * Must be registered as the camera's IOTC listener (onStart) to get replies, and as DialogUtil's
 * static timeout callback while visible.
 */
public class SetNasProfileActivity extends Activity implements View.OnClickListener,
        DialogUtil.DialogTimeOutCallback, IRegisterIOTCListener{

    private Context context;
    /**
     * Stays null if no MyCamera in NewMultiViewHanlerActivity.CameraList matches both uuid and
     * uid; requestNasParams then sends nothing.
     */
    private MyCamera camera = null;
    /**
     * Supplies the ChannelIndex for the request and the UUID/UID passed on to the search screen.
     */
    private DeviceInfo deviceInfo = null;

    private LinearLayout enableLayout;
    private RelativeLayout miniDiskLayout;
    /**
     * Holds the name/ip/folder/account/password rows, shown once a profile is known from the
     * device or the search screen.
     */
    private LinearLayout profileLayout;

    private TextView storageSizeView;
    private TextView nameView;
    private TextView ipView;
    private TextView folderView;
    private TextView accountView;
    private TextView pwdView;

    private Button searchButton;

    private IntervalAdapter intervalAdapter;
    private List<IntervalItem> intervalItems;
    /**
     * Used during list setup and points at the last row added (enable); selection state lives in
     * intervalItems, not here.
     */
    private IntervalItem currentItem;

    private String uuid;
    private String uid;

    private String nasName;
    private String ip;
    private String folder;
    private String account;
    private String password;
    /**
     * Size value that is shown with a "G" suffix; starts at 20 and is replaced by the device reply
     * or by the dialog input.
     */
    private int storageSize;

    private Dialog nasDialog;

    private final int defaultMode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_nas_profile);
        context = this;
        initTitleBar();
        // Default size used until the device reply or the user's input replaces it.
        storageSize = 20;
        Intent intent = getIntent();
        // Both extras are compared with equalsIgnoreCase below, so the match ignores letter case.
        uuid = intent.getStringExtra("intent_uuid");
        uid = intent.getStringExtra("intent_uid");

        // Both lists are matched on the same uuid/uid pair, and the first match wins; deviceInfo
        // and camera are looked up separately, so one can be found without the other.
        for (DeviceInfo info : NewMultiViewHanlerActivity.DeviceList) {
            if (uuid.equalsIgnoreCase(info.UUID) && uid.equalsIgnoreCase(info.UID)) {
                deviceInfo = info;
                break;
            }
        }
        for (MyCamera temp : NewMultiViewHanlerActivity.CameraList) {
            if (uuid.equalsIgnoreCase(temp.getUUID()) && uid.equalsIgnoreCase(temp.getUID())) {
                camera = temp;
                break;
            }
        }

        // Sent before the views below are looked up; messageHandler runs on this thread and only
        // handles the reply after onCreate returns, so the fields it sets are ready by then.
        requestNasParams();

        ListView intervalLvw = (ListView)findViewById(R.id.intervalLvw);
        enableLayout = (LinearLayout)findViewById(R.id.llSetNasEnable);
        miniDiskLayout = (RelativeLayout)findViewById(R.id.rlNasMiniDisk);
        storageSizeView = (TextView)findViewById(R.id.tvNasStorageSize);

        profileLayout = (LinearLayout)findViewById(R.id.rlSetNasNasProfile);
        nameView = (TextView)findViewById(R.id.tvNasSetName);
        ipView = (TextView)findViewById(R.id.tvNasSetIp);
        folderView = (TextView)findViewById(R.id.tvNasSetFolder);
        accountView = (TextView)findViewById(R.id.tvNasSetAccount);
        pwdView = (TextView)findViewById(R.id.tvNasSetPwd);
        searchButton = (Button)findViewById(R.id.btnSetNasSearch);

        miniDiskLayout.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        // Row order matters: index 0 is "disable" and index 1 is "enable", which
        // selectDisable/selectEnable and the save button all rely on.
        intervalItems = new ArrayList<IntervalItem>();

        currentItem = new IntervalItem();
        currentItem.setName(getString(R.string.set_nas_disable_txt));
        currentItem.setSelect(false);
        intervalItems.add(currentItem);

        currentItem = new IntervalItem();
        currentItem.setName(getString(R.string.set_nas_enable_txt));
        currentItem.setSelect(false);
        intervalItems.add(currentItem);

        intervalAdapter = new IntervalAdapter(context, intervalItems);
        intervalLvw.setAdapter(intervalAdapter);

        intervalLvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 means disable and any other row means enable, so only two rows are
                // expected.
                if (position == 0) {
                    selectDisable(position);
                } else {
                    selectEnable(position);
                }
                // The adapter reads isSelect from the shared items, so it must redraw after each
                // change.
                intervalAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Marks row 0 selected, clears the row after it and hides the enable-only layout; callers
     * always pass 0.
     */
    private void selectDisable(int position) {
        intervalItems.get(position).setSelect(true);
        intervalItems.get(position+1).setSelect(false);

        enableLayout.setVisibility(View.GONE);
    }

    /**
     * Mirror of selectDisable: selects row 1, clears row 0 and shows the enable-only layout;
     * callers always pass 1.
     */
    private void selectEnable(int position) {
        intervalItems.get(position).setSelect(true);
        intervalItems.get(position-1).setSelect(false);

        enableLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregisterIOTCListener in onStop, so control replies are only delivered
        // while the activity is started.
        if (camera != null) {
            camera.registerIOTCListener(this);
        }
        // Static hook, so only the most recently started screen gets dialog timeouts; cleared in
        // onStop.
        DialogUtil.dialogTimeout = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (camera != null) {
            camera.unregisterIOTCListener(this);
        }
        DialogUtil.dialogTimeout = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Request code 1 is the one onActivityResult reads the NAS profile extras from.
            case R.id.btnSetNasSearch: {
                Intent intent = new Intent(context, SetNasSearchLocalActivity.class);
                intent.putExtra("intent_uuid", deviceInfo.UUID);
                intent.putExtra("intent_uid", deviceInfo.UID);
                startActivityForResult(intent, 1);
            } break;
            case R.id.rlNasMiniDisk: {
                // Keeps the returned Dialog in nasDialog so the confirm callback can find the
                // EditText in it.
                nasDialog = DialogUtil.showEdtInputDialog(context, new DialogCallback() {
                    @Override
                    public void onSureClick() {
                        // Guard in case the dialog reference was never set.
                        if (nasDialog == null) { return; }
                        EditText etStorage = (EditText)nasDialog.findViewById(R.id.dialogPwdInput);
                        String storageSizeString = etStorage.getText().toString();
                        // An empty input leaves the label and storageSize unchanged.
                        if (!storageSizeString.equals("")) {
                            storageSizeView.setText(storageSizeString+"G");
                            // The input is limited to digits and 4 characters below, so the
                            // largest value is 9999 and parseInt cannot overflow; entering 50
                            // shows "50G" and sets storageSize to 50.
                            storageSize = Integer.valueOf(etStorage.getText().toString());
                        }
                    }

                    @Override
                    public void onCancelClick() {
                    }
                }, getString(R.string.dialog_input_title), "");
                // Done after showEdtInputDialog returns, so the input restrictions apply to the
                // dialog just built.
                EditText etStorage = (EditText)nasDialog.findViewById(R.id.dialogPwdInput);
                etStorage.setInputType(InputType.TYPE_CLASS_NUMBER);
                etStorage.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            } break;
        }
    }

    private void initTitleBar() {
        MyAppTitle title = (MyAppTitle)findViewById(R.id.myNewAppTitle);
        // Turns the left back button and the right save button on for this screen.
        title.initViewsVisible(true, true, false, true);
        title.setAppTitle(getString(R.string.set_nas_label));
        title.setRightTitle(getString(R.string.set_save_rate));

        title.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {
            @Override
            public void onLeftButtonClick(View view) {
                SetNasProfileActivity.this.finish();
            }
        });

        title.setOnRightButtonClickListener(new MyAppTitle.OnRightButtonClickListener() {
            @Override
            public void OnRightButtonClick(View view) {
                // Maps the selected row to onlineState: row 0 gives 1, row 1 gives 2; with no row
                // selected the previous value stays.
                for (int i=0; i<intervalItems.size(); i++) {
                    if (intervalItems.get(i).isSelect()) {
                        if (i == 0) {
                            onlineState = 1;
                        } else {
                            onlineState = 2;
                        }
                    }
                }
                // The progress dialog is hidden when the reply of type 38437 arrives.
                DialogUtil.showProgressDialog(context, null);
                // As the storage screen's save: storage type 1 (NAS) when enabled, 0 (SD card) when disabled.
                camera.sendIOCtrl(0, 38436, AVIOCTRLDEFs.SMsgAVIoctrlSetNasReq.parseContent(onlineState - 1, 0, 0,
                        nasName, account, password, ip, folder, storageSize, 0, null, 0, null, null, null, null));
            }
        });
    }

    /**
     * Only requestCode 1 (the NAS search screen) is handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1: {
                // Data is null when the search screen closes without setting a result, and then
                // the shown profile is kept.
                if (data != null) {
                    folder = data.getStringExtra("dialogNasFolder");
                    account = data.getStringExtra("dialogNasAccount");
                    password = data.getStringExtra("dialogNasPwd");
                    ip = data.getStringExtra("NASIp");
                    nasName = data.getStringExtra("NASName");
                    LogUtil.d("dialogNasFolder:"+folder+" dialogNasAccount:"+account);
                    nameView.setText(nasName);
                    ipView.setText(ip);
                    folderView.setText(folder);
                    accountView.setText(account);
                    // The password is kept in the field but only masked text is shown.
                    pwdView.setText("******");
                    profileLayout.setVisibility(View.VISIBLE);
                }
            } break;
        }
    }

    // 1 = disabled, 2 = enabled
    int onlineState = 1;
    /**
     * Created on the activity's main thread, so these messages run where the views can be updated;
     * the payload is in the "data" byte array placed by receiveIOCtrlData.
     */
    Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            byte[] dataBuffer = bundle.getByteArray("data");
            switch (msg.what) {
                case 38435: {
                    LogUtil.d("===========IOTYPE_USER_IPCAM_NAS_GET_PARAM_REQ===============");
                    DialogUtil.hideProgressDialog();
                    // Reply layout, little-endian: int status at 0, name 4–35, account 36–67,
                    // password 68–99, ip 100–115, folder 116–147, and int storage size at 148, so
                    // the buffer must hold at least 152 bytes.
                    int nasStatus = Packet.byteArrayToInt_Little(dataBuffer, 0);
                    byte[] nameBytes = new byte[32];
                    byte[] accountBytes = new byte[32];
                    byte[] pwdBytes = new byte[32];
                    byte[] ipBytes = new byte[16];
                    byte[] folderBytes = new byte[32];
                    System.arraycopy(dataBuffer, 4, nameBytes, 0, 32);
                    System.arraycopy(dataBuffer, 36, accountBytes, 0, 32);
                    System.arraycopy(dataBuffer, 68, pwdBytes, 0, 32);
                    System.arraycopy(dataBuffer, 100, ipBytes, 0, 16);
                    System.arraycopy(dataBuffer, 116, folderBytes, 0, 32);
                    // Overwrites any size typed in the dialog before the reply arrived.
                    storageSize = Packet.byteArrayToInt_Little(dataBuffer, 148);
                    LogUtil.d("nasStatus:"+nasStatus); LogUtil.d("nasName:"+CommonUtil.byteArrayToString(nameBytes));
                    LogUtil.d("nasAccout:"+CommonUtil.byteArrayToString(accountBytes));
                    LogUtil.d("nasIp:"+CommonUtil.byteArrayToString(ipBytes)); LogUtil.d("nasShare:"+CommonUtil.byteArrayToString(folderBytes));


                    // The profile fields are refilled from the device here, replacing any values
                    // from the search screen.
                    folder = CommonUtil.byteArrayToString(folderBytes);
                    account = CommonUtil.byteArrayToString(accountBytes);
                    password = CommonUtil.byteArrayToString(pwdBytes);
                    ip = CommonUtil.byteArrayToString(ipBytes);
                    nasName = CommonUtil.byteArrayToString(nameBytes);
                    LogUtil.d("dialogNasFolder:"+folder+" dialogNasAccount:"+account);
                    nameView.setText(nasName);
                    ipView.setText(ip);
                    folderView.setText(folder);
                    accountView.setText(account);
                    pwdView.setText("******");
                    storageSizeView.setText(String.valueOf(storageSize)+"G");

                    // Status picks the list row and the visible layouts; any value other than 0,
                    // 3, 4, 5 or 6 fills the text fields but leaves the selection and visibility
                    // as they were.
                    switch (nasStatus) {
                        // Disabled, with the name and ip cleared and both the size and profile
                        // layouts hidden.
                        case 0: {
                            selectDisable(0);
                            nameView.setText("");
                            ipView.setText("");
                            miniDiskLayout.setVisibility(View.GONE);
                            profileLayout.setVisibility(View.GONE);
                        } break;
                        // Disabled; a non-empty name gets the "unable" suffix, an empty one clears
                        // and hides as in case 0.
                        case 4: {
                            selectDisable(0);
                            if (!"".equals(nasName)) {
                                nameView.setText(nasName+"("+
                                        getString(R.string.set_nas_status_unable)+")");
                            } else {
                                nameView.setText("");
                                ipView.setText("");
                                miniDiskLayout.setVisibility(View.GONE);
                                profileLayout.setVisibility(View.GONE);
                            }
                        } break;
                        // Disabled, but the size and profile layouts stay visible with the decoded
                        // values.
                        case 3: {
                            selectDisable(0);
                            miniDiskLayout.setVisibility(View.VISIBLE);
                            profileLayout.setVisibility(View.VISIBLE);
                        } break;
                        // Same as case 4 except that the enable row is selected.
                        case 5: {
                            selectEnable(1);
                            if (!"".equals(nasName)) {
                                nameView.setText(nasName+"("+
                                        getString(R.string.set_nas_status_unable)+")");
                            } else {
                                nameView.setText("");
                                ipView.setText("");
                                miniDiskLayout.setVisibility(View.GONE);
                                profileLayout.setVisibility(View.GONE);
                            }
                        } break;
                        // Enabled with the size and profile layouts visible.
                        case 6: {
                            selectEnable(1);
                            miniDiskLayout.setVisibility(View.VISIBLE);
                            profileLayout.setVisibility(View.VISIBLE);
                        } break;
                    }
                    // Needed because selectDisable/selectEnable only change item flags.
                    intervalAdapter.notifyDataSetChanged();
                } break;
                case 38437: {
                    // A reply status of 0 means success here; any other value shows the failure
                    // dialog and keeps the screen open.
                    int status = Packet.byteArrayToInt_Little(dataBuffer, 0);
                    DialogUtil.hideProgressDialog();
                    // The label returned to the caller depends on onlineState as it was when the
                    // save button was pressed, not on the device's reply.
                    String name = onlineState == 1
                            ? getString(R.string.set_nas_status_off_line) : getString(R.string.set_nas_status_online);
                    // On success the caller gets the label under "NAS_NAME" with RESULT_OK, and
                    // this screen closes.
                    if (status == 0) {
                        Bundle b = new Bundle();
                        b.putString("NAS_NAME", name);
                        Intent i = new Intent();
                        i.putExtras(b);
                        setResult(RESULT_OK, i);
                        finish();
                    } else {
                        // Both buttons just close the dialog; the user stays on this screen with
                        // the current settings.
                        DialogUtil.showDialogOperateConfirm(context, new DialogCallback() {
                            @Override
                            public void onSureClick() {
                            }

                            @Override
                            public void onCancelClick() {
                            }
                        }, getString(R.string.dialog_setting_fail),
                                getString(R.string.ok));
                    }
                    LogUtil.d("===============IOTYPE_USER_IPCAM_NAS_SET_PARAM_RESP===============" + status);
                }
                break;
            }
        }
    };

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount, int timeStamp) {

    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {

    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

    }

    /**
     * Bundles the payload with its message type and posts it, so all reply handling happens in
     * messageHandler on the main thread.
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
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isKeyFrame, int frameCount) {

    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, byte[] buf) {

    }

    @Override
    public void receiveFrameH264Data(Camera camera, int avChannel, byte[] data) {

    }

    /**
     * Nothing is done on a DialogUtil timeout, so a progress dialog left open by a missing reply
     * is not dismissed from here.
     */
    @Override
    public void dialogTimeout() {
    }

    /**
     * Shows the progress dialog and sends a control message of type 38434 on channel 0, with
     * content built from the device's ChannelIndex. The reply is handled under type 38435.
     */
    private void requestNasParams() {
        if (camera != null) {
            DialogUtil.showProgressDialog(context, null);
            camera.sendIOCtrl(0, 38434,
                    AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(deviceInfo.ChannelIndex));
        }
    }
}
