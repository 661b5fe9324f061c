/*
 * Lets the user pick a NAS from a search run through the connected camera, or enter one by hand,
 * and hands the choice back to the calling screen. The activity finds its camera and device by
 * UUID and UID and sends search command 38432. The camera's IOTC callback forwards each reply to a
 * handler. For reply 38433 the handler fills the shared result list and refreshes the list view.
 * Tapping a row or the btn_refresh button opens a NAS info dialog, and confirming it ends the
 * activity with the entered and selected values.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import talvevik.CommonUtil;
import talvevik.DialogCallback;
import talvevik.DialogUtil;

import com.mirovel.adapter.SearchResultListAdapter;
import com.mirovel.entity.SearchResult;
import com.mirovel.view.SuperSwipeRefreshLayout;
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

public class SetNasSearchLocalActivity extends Activity implements View.OnClickListener,
        IRegisterIOTCListener {

    private LinearLayout backLayout;
    private ListView listView;
    private EditText folderEdit, accountEdit, passwordEdit, nasIpEdit;
    private ImageButton refreshButton;
    private SuperSwipeRefreshLayout swipeRefreshLayout;
    private Context context;
    private String uuid, uid;
    private MyCamera camera = null;
    private DeviceInfo deviceInfo = null;
    /**
     * The adapter is built on this same list: the handler appends to it and sendSearchRequest
     * empties it, and each calls notifyDataSetChanged afterwards so the rows match.
     */
    private List<SearchResult> searchResults = new ArrayList();
    private SearchResult selectedResult;
    private SearchResultListAdapter resultAdapter;
    private ProgressBar progressBar, headProgressBar;
    private ImageView headImageView;
    private TextView headTextView;
    /**
     * Passed unchanged to the adapter constructor.
     */
    private int searchType = 1;
    private Dialog nasInfoDialog;
    private List<Object> foundDevices = new ArrayList<Object>();
    /**
     * Built when the activity is created, so it runs on that thread. receiveIOCtrlData posts every
     * command reply here with the command type in what and the payload under "data". Only type
     * 38433 is handled and all others are ignored.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bd = msg.getData();
            byte[] dataArrays = bd.getByteArray("data");

            switch (msg.what) {
                // NAS search result: count followed by 48-byte entries (UID + IP)
                case 38433: {
                    // A null payload or one under 4 bytes gives a count of 0, so the loop is
                    // skipped but the header still switches to its finished state below.
                    int count = (dataArrays != null && dataArrays.length >= 4)
                            ? Packet.byteArrayToInt_Little(dataArrays, 0) : 0;
                    LogUtil.d("返回搜索的nas设置数量为:" + count);
                    // Entry i spans bytes i*48+4 to i*48+51: a 32-byte UID, then a 16-byte IP
                    // starting at i*48+36. For i = 1 that is UID at 52..83 and IP at 84..99.
                    for (int i = 0; i < count; i++) {
                        // Entry i needs the array to hold at least i*48+52 bytes. With a 100-byte
                        // payload and a count of 3, entries 0 (52) and 1 (100) are read, and i = 2
                        // would need 148, so the loop stops there.
                        if (i * 48 + 52 > dataArrays.length) {
                            break;
                        }
                        byte[] uidByte = new byte[32];
                        byte[] ipByte = new byte[16];
                        SearchResult searchResult = new SearchResult();
                        System.arraycopy(dataArrays, i * 48 + 4, uidByte, 0, 32);
                        System.arraycopy(dataArrays, i * 48 + 36, ipByte, 0, 16);
                        String device_uid = CommonUtil.byteArrayToString(uidByte);
                        String device_ip = CommonUtil.byteArrayToString(ipByte);
                        searchResult.UID = device_uid;
                        searchResult.IP = device_ip;
                        // Results are appended. The list is only cleared in sendSearchRequest, so
                        // a second reply to the same request adds its entries again.
                        searchResults.add(searchResult);
                    }
                    // Whatever the count, the pull spinner and the page progress bar are hidden
                    // and the header shows the finished icon and text.
                    swipeRefreshLayout.setRefreshing(false);
                    headProgressBar.setVisibility(View.GONE);
                    headImageView.setImageResource(R.drawable.search_fresh_finish);
                    headImageView.setVisibility(View.VISIBLE);
                    headTextView.setText(getString(R.string.search_finish_refresh));
                    progressBar.setVisibility(View.GONE);
                    resultAdapter.notifyDataSetChanged();
                    LogUtil.d("devices===:" + foundDevices);
                }
                break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lan_serch_activity);
        context = this;
        uuid = this.getIntent().getStringExtra("intent_uuid");
        uid = this.getIntent().getStringExtra("intent_uid");
        // The first entry whose UUID and UID both match, ignoring case, is used. If none matches,
        // the field stays null, and onStart and sendSearchRequest then skip their work.
        for (DeviceInfo device : NewMultiViewHanlerActivity.DeviceList) {
            if (uuid.equalsIgnoreCase(device.UUID) && uid.equalsIgnoreCase(device.UID)) {
                deviceInfo = device;
                break;
            }
        }
        for (MyCamera item : NewMultiViewHanlerActivity.CameraList) {
            if (uuid.equalsIgnoreCase(item.getUUID()) && uid.equalsIgnoreCase(item.getUID())) {
                camera = item;
                break;
            }
        }
        listView = (ListView) findViewById(R.id.lv);
        swipeRefreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.searchSwipeLayout);
        ((TextView) findViewById(R.id.tvLanSearchTitle)).setText(getString(R.string.set_nas_label));
        backLayout = (LinearLayout) findViewById(R.id.searchDeviceBackLayout);
        backLayout.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.lanSearchPgs);
        refreshButton = (ImageButton) findViewById(R.id.btn_refresh);
        // The spinner is shown from the start because the first search is posted at the end of
        // onCreate.
        swipeRefreshLayout.setRefreshing(true);
        refreshButton.setBackgroundResource(R.drawable.add_input_handler);
        View headView = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.layout_head, null);
        headProgressBar = (ProgressBar) headView.findViewById(R.id.pb_view);
        headTextView = (TextView) headView.findViewById(R.id.text_view);
        headTextView.setText(getString(R.string.search_down_refresh));
        headImageView = (ImageView) headView.findViewById(R.id.image_view);
        headProgressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setHeaderView(headView);
        resultAdapter = new SearchResultListAdapter(context, searchResults, searchType);
        listView.setAdapter(resultAdapter);
        refreshButton.setOnClickListener(this);
        // A pull puts the header into its searching state and runs RefreshTask 500 ms later, which
        // clears the old rows and sends the request again.
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {

            @Override
            public void onRefresh() {
                headTextView.setText(getString(R.string.search_now_refresh));
                headImageView.setVisibility(View.GONE);
                headProgressBar.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(true);
                new Handler().postDelayed(new SetNasSearchLocalActivity.RefreshTask(), 500);
            }

            @Override
            public void onPullDistance(int distance) {
                LogUtil.d("debug:" + "distance = " + distance);
            }

            @Override
            public void onPullEnable(boolean enable) {
                LogUtil.d("debug:" + "onPullEnable = " + enable);
                // Switches between the two prompts depending on whether a release at the current
                // distance would trigger a refresh.
                headTextView.setText(enable ? getString(R.string.search_pull_refresh) : getString(R.string.search_down_refresh));
            }
        });
        listView.setOnItemClickListener(new SetNasSearchLocalActivity.ResultClickListener());
        // First search, run through the activity's handler 500 ms after creation.
        handler.postDelayed(new RefreshTask(), 500);
    }

    /**
     * Delayed wrapper around sendSearchRequest, used by both the first search and pull-to-refresh.
     */
    class RefreshTask implements Runnable {
        public void run() {
            sendSearchRequest();
        }
    }

    /**
     * Opens the NAS info dialog for the tapped row. The folder, account and password typed into
     * the dialog are returned with the row's IP as "NASIp" and its UID as "NASName".
     */
    class ResultClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Stored in a field so the dialog callback reads the row that was tapped when it was
            // opened.
            selectedResult = searchResults.get(position);
            nasInfoDialog = DialogUtil.showNasInfoDialog(context, new DialogCallback() {
                @Override
                public void onSureClick() {
                    if (nasInfoDialog != null) {
                        // The edit fields are looked up in the dialog that is currently open each
                        // time confirm is pressed.
                        folderEdit = (EditText) nasInfoDialog.findViewById(R.id.dialogNasFolder);
                        accountEdit = (EditText) nasInfoDialog.findViewById(R.id.dialogNasAccount);
                        passwordEdit = (EditText) nasInfoDialog.findViewById(R.id.dialogNasPwd);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("dialogNasFolder", folderEdit.getText().toString().trim());
                    intent.putExtra("dialogNasAccount", accountEdit.getText().toString().trim());
                    intent.putExtra("dialogNasPwd", passwordEdit.getText().toString().trim());
                    intent.putExtra("NASIp", selectedResult.IP);
                    intent.putExtra("NASName", selectedResult.UID);
                    // Result code 0 is the value of Activity.RESULT_CANCELED, so the caller
                    // receives the extras under that code.
                    setResult(0, intent);
                    finish();
                }

                @Override
                public void onCancelClick() {
                }
            }, false);
        }
    }

    /**
     * The listener is active only between onStart and onStop. Replies that arrive while the screen
     * is stopped never reach the handler.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (camera != null) {
            camera.registerIOTCListener(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (camera != null) {
            camera.unregisterIOTCListener(this);
        }
    }

    @Override
    public void receiveFrameData(Camera camera1, int avChannel, byte[] imgData) {

    }

    @Override
    public void receiveFrameData(Camera camera1, int avChannel, Bitmap bmp) {

    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera1, int avChannel, byte[] buf,
                                              int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {

    }

    @Override
    public void receiveFrameInfo(Camera camera1, int avChannel, long bitRate, int frameRate,
                                 int onlineNm, int frameCount, int incompleteFrameCount, int reserve3) {

    }

    @Override
    public void receiveSessionInfo(Camera camera1, int resultCode) {

    }

    @Override
    public void receiveChannelInfo(Camera camera1, int avChannel, int resultCode) {

    }

    /**
     * Forwards every IOTC command reply to the handler as a message. The payload goes under "data"
     * and the channel under "sessionChannel".
     */
    @Override
    public void receiveIOCtrlData(Camera camera1, int avChannel, int type, byte[] data) {
        LogUtil.d("返回的命令:" + Integer.toHexString(type));
        Bundle bd = new Bundle();
        bd.putInt("sessionChannel", avChannel);
        bd.putByteArray("data", data);

        Message msg = handler.obtainMessage();
        msg.what = type;
        msg.setData(bd);
        handler.sendMessage(msg);
    }

    @Override
    public void receiveFrameH264Data(Camera camera1, int avChannel, byte[] buf) {

    }

    // 发送获取搜索设备请求
    private void sendSearchRequest() {
        // Without a matched camera nothing is sent. Otherwise old rows are cleared first so the
        // reply fills an empty list, then command 38432 goes out on channel 0 with a payload built
        // from the device's channel index, and its answer is handled as type 38433.
        if (camera == null) {
            return;
        }
        if (searchResults.size() > 0) {
            searchResults.clear();
            resultAdapter.notifyDataSetChanged();
        }
        if (camera != null) {
            camera.sendIOCtrl(0, 38432,
                    AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(deviceInfo.ChannelIndex));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchDeviceBackLayout:
                finish();
                break;
            case R.id.btn_refresh:
                // Any progress dialog still showing is hidden before the entry dialog opens.
                DialogUtil.hideProgressDialog();
                // Unlike the row click, this passes true and also reads an IP field from the
                // dialog, because no search result supplies one.
                nasInfoDialog = DialogUtil.showNasInfoDialog(context, new DialogCallback() {
                    @Override
                    public void onSureClick() {
                        if (nasInfoDialog != null) {
                            folderEdit = (EditText) nasInfoDialog.findViewById(R.id.dialogNasFolder);
                            accountEdit = (EditText) nasInfoDialog.findViewById(R.id.dialogNasAccount);
                            passwordEdit = (EditText) nasInfoDialog.findViewById(R.id.dialogNasPwd);
                            nasIpEdit = (EditText) nasInfoDialog.findViewById(R.id.dialogNasIP);
                        }
                        Intent intent = new Intent();
                        intent.putExtra("dialogNasFolder", folderEdit.getText().toString().trim());
                        intent.putExtra("dialogNasAccount", accountEdit.getText().toString().trim());
                        intent.putExtra("dialogNasPwd", passwordEdit.getText().toString().trim());
                        intent.putExtra("NASIp", nasIpEdit.getText().toString().trim());
                        // No search row is involved, so a fixed name is returned with the typed
                        // IP.
                        intent.putExtra("NASName", "NAS");
                        setResult(0, intent);
                        finish();
                    }

                    @Override
                    public void onCancelClick() {
                    }
                }, true);
                break;
        }

    }
}
