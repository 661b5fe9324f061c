/*
 * Waits for a camera to join the network after Wi-Fi setup by polling the LAN about every two
 * seconds, and shows the cameras it finds in a popup list at the bottom of the screen.
 * SearchLanTask runs on a Timer thread and only posts messages to messageHandler on the main
 * thread: what 200 carries search results, and what 1 reports a timeout after about 60 seconds. On
 * a result, the handler rebuilds searchResults and shows or refreshes the popup. On a timeout, it
 * stops polling and switches to the bind-failure layout. Tapping a camera opens password entry for
 * its UID, and both back paths ask for confirmation before closing the registered activities.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import talvevik.DialogCallback;
import talvevik.DialogUtil;

import com.mirovel.adapter.SearchResultListAdapter;
import com.mirovel.entity.SearchResult;
import com.mirovel.util.ActivityTaskManager;
import com.pelmelia.utils.LogUtil;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 已連接wifi提示頁面
 */
public class AddConnectionWifiActivity extends Activity implements View.OnClickListener, DialogCallback {
    /**
     * Replaced every time a popup is built, so it always points at the newest popup's
     * adapter. That adapter wraps searchResults, which is why calling notifyDataSetChanged on it
     * refreshes the visible list in place.
     */
    private SearchResultListAdapter adapter;
    /**
     * Counts timer ticks since startSearchTimer reset it to 0. SearchLanTask uses it both to space
     * out LAN searches and to detect the timeout at 60.
     */
    private int searchCount;
    private Timer timer;
    private boolean searchTimedOut;
    private Context context;
    private TextView passwordErrorHint;
    private TextView hintText;
    private ImageView routerImage;
    private LinearLayout errorLayout;
    private TextView diagnosisButton;
    private AnimationDrawable routerAnimation;
    private PupopDetailPortrait popupWindow;
    /**
     * Refilled by messageHandler and read by position by the popup's adapter and item listener. It
     * is only changed on the main thread, because the timer thread hands its results over through
     * messageHandler.
     */
    private List<SearchResult> searchResults = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_wifi);
        context = this;
        LinearLayout backLayout = (LinearLayout) findViewById(R.id.llTopBack);
        backLayout.setOnClickListener(this);
        TextView topTitle = (TextView) findViewById(R.id.tvTopTitle);
        topTitle.setText(getString(R.string.title_get_bind_result));
        passwordErrorHint = (TextView) findViewById(R.id.tvListenWifiPasswdError);
        passwordErrorHint.setOnClickListener(this);
        routerImage = (ImageView) findViewById(R.id.imgRouter);
        routerImage.setBackgroundResource(R.drawable.img_connection_wifi_quick_g1);
        // The background set on the line above is cast to AnimationDrawable, so that drawable
        // resource must be an animation list or this cast throws.
        routerAnimation = (AnimationDrawable) routerImage.getBackground();
        routerAnimation.start();
        hintText = (TextView) findViewById(R.id.tvWIfiHint);
        errorLayout = (LinearLayout) findViewById(R.id.llWifiError);
        diagnosisButton = (TextView) findViewById(R.id.btnWifiPasswordError);
        diagnosisButton.setOnClickListener(this);
        // Polling starts here. onStop cancels it and onRestart starts it again when this screen
        // comes back into view, unless the search has already timed out.
        startSearchTimer();
        ActivityTaskManager.getInstance().putActivity(AddConnectionWifiActivity.class.getName(), this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling here keeps the timer thread from posting results or a timeout to a screen
        // that is no longer shown. The popup is dismissed and set to null, so a later result
        // builds a fresh one.
        stopSearchTimer();
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (timer == null && !searchTimedOut) {
            startSearchTimer();
        }
    }

    private void startSearchTimer() {
        searchCount = 0;
        timer = new Timer();
        // The first tick comes after 1000 ms and then one every 1000 ms, so tick n happens about n
        // seconds after the start; for example, tick 4 at about 4 s is the first tick that
        // searches.
        timer.schedule(new SearchLanTask(), 1000, 1000);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llTopBack:
                // Asks before leaving. onSureClick handles the confirmation, and onCancelClick
                // does nothing, so the screen stays as it was.
                DialogUtil.showSureAndCancelDialog(context, this, getString(R.string.confirm_exit_camera_config));
                break;
            case R.id.btnWifiPasswordError:
                // go to diagnosis page
                startActivity(new Intent(this, AddBindDiagnosisActivity.class));
                break;
            case R.id.tvListenWifiPasswdError:
                Intent intent = new Intent(this, SmartLinkInputInfoActivity.class);
                intent.putExtra("addDeviceWithScan", true);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onSureClick() {
        ActivityTaskManager.getInstance().closeAllActivity();
    }

    @Override
    public void onCancelClick() {

    }

    /**
     * The null check makes repeated calls harmless, which matters because the timeout message,
     * onStop and a popup item click can each call this, in any order.
     */
    private void stopSearchTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Built by a field initializer with the default constructor while the activity is created on
     * the main thread, so its messages are handled there.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Timeout case: polling stops first so that no later search result reopens the
                    // popup over the failure layout.
                    stopSearchTimer();
                    searchTimedOut = true;
                    hintText.setText(getString(R.string.barcode_bind_fail));
                    if (routerAnimation != null) {
                        routerAnimation.stop();
                    }
                    routerImage.setBackgroundResource(R.drawable.img_g3_camera_bind_fail);
                    // update layout
                    passwordErrorHint.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    diagnosisButton.setVisibility(View.VISIBLE);
                    diagnosisButton.setText(getString(R.string.bind_problem_diagnosis));
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    break;
                case 200:
                    st_LanSearchInfo[] cameras = (st_LanSearchInfo[]) msg.obj;
                    // searchResults is cleared only inside this check, so an empty array would
                    // leave the previous list on screen.
                    if (cameras.length > 0) {
                        searchResults.clear();
                        for (st_LanSearchInfo camera : cameras) {
                            SearchResult result = new SearchResult();
                            // UID and IP arrive as byte arrays. They are converted to strings and
                            // trimmed, which strips spaces and control characters such as NUL from
                            // both ends.
                            String uid = new String(camera.UID).trim();
                            String address = new String(camera.IP).trim();
                            // Marks the result as already added when its UID matches any camera in
                            // NewMultiViewHanlerActivity.CameraList, ignoring case. The loop keeps
                            // going after a match, which does not change the outcome.
                            for (int i = 0; i < NewMultiViewHanlerActivity.CameraList.size(); i++) {
                                if (NewMultiViewHanlerActivity.CameraList.get(i).getUID().equalsIgnoreCase(uid)) {
                                    result.isAdd = true;
                                }
                            }
                            result.UID = uid;
                            result.IP = address;
                            searchResults.add(result);
                        }
                    }
                    // Three cases: a popup that is showing just refreshes its list; a popup
                    // dismissed by a touch above its panel is rebuilt and shown with the new
                    // results; with no popup, one is built and shown and then its adapter is
                    // notified.
                    if (popupWindow != null) {
                        if (popupWindow.isShowing()) {
                            adapter.notifyDataSetChanged();
                        } else {
                            showPopupWindowDialog(context);
                        }
                    } else {
                        showPopupWindowDialog(context);
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    public void showPopupWindowDialog(Context context) {
        popupWindow = new PupopDetailPortrait(this);
        // Anchored to the llConnectWifiLayout2 view and placed at the bottom centre of the window
        // with no offset.
        popupWindow.showAtLocation((View) findViewById(R.id.llConnectWifiLayout2), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Bottom popup listing searchResults. Building one replaces the shared static adapter, so only
     * the newest popup's list gets refreshed.
     */
    public class PupopDetailPortrait extends PopupWindow {
        Activity activity;
        private View contentView;

        public PupopDetailPortrait(final Activity activity) {
            this.activity = activity;
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(R.layout.dialog_popupwindow_dialog, null);
            ListView lv = (ListView) contentView.findViewById(R.id.searchLocalCamera);
            adapter = new SearchResultListAdapter(activity, searchResults, 2);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SearchResult result = searchResults.get(position);
                    // Polling stops before moving on, so new results cannot rebuild the list while
                    // the password screen is open. The tapped camera's UID is sent as intent_uid.
                    stopSearchTimer();
                    Intent intent = new Intent();
                    intent.setClass(AddConnectionWifiActivity.this, AddDeviceInputPwdActivity.class);
                    intent.putExtra("intent_uid", result.UID);
                    intent.putExtra("intent_is_smartlink", false);
                    startActivity(intent);
                }
            });
            // 设置弹出窗体的View
            this.setContentView(contentView);
            // 设置弹出窗体的宽
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            // 设置弹出窗体的高
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置弹出窗体可点击
            this.setFocusable(true);
            // 设置弹出窗体动画效果
            this.setAnimationStyle(R.style.detailPopupPortrait);
            // 实例化一个ColorDrawable颜色为半透明
            ColorDrawable dw = new ColorDrawable(0xa0000000);
            // 设置弹出窗体的背景
            this.setBackgroundDrawable(dw);
            // A touch that ends with ACTION_UP above the top edge of pop_layout within the content
            // view dismisses the popup. For example, with pop_layout's top at 300, a release at y
            // 120 dismisses and a release at y 450 does not. Returning true consumes every touch.
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int height = contentView.findViewById(R.id.pop_layout).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Runs on the Timer's thread, so it never touches views and only posts messages to
     * messageHandler.
     */
    class SearchLanTask extends TimerTask {
        @Override
        public void run() {
            searchCount++;
            // Searches on even ticks from 4 onward (4, 6, 8 … 58, 60), so there is one SearchLAN
            // call about every 2 seconds after a short initial wait.
            if (searchCount > 2 && searchCount % 2 == 0) {
                LogUtil.d(">>>搜索局域网的次数:" + searchCount);
                st_LanSearchInfo[] lanSearchInfos = Camera.SearchLAN();
                if (lanSearchInfos != null && lanSearchInfos.length > 0) {
                    LogUtil.d(">>>搜索到局域网摄像机,大小为:" + lanSearchInfos.length);
                    Message msg = messageHandler.obtainMessage();
                    msg.what = 200;
                    msg.obj = lanSearchInfos;
                    msg.sendToTarget();
                }
            }
            // From tick 60 onward, a timeout message is posted on every tick until the handler's
            // stopSearchTimer call cancels the timer.
            if (searchCount >= 60) {
                Message msg = messageHandler.obtainMessage();
                msg.what = 1;
                msg.sendToTarget();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking for repeat count 0 reacts only to the first key-down, so holding back does not
        // stack dialogs. Returning true stops the default back handling from finishing the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            DialogUtil.showSureAndCancelDialog(context, this, getString(R.string.confirm_exit_camera_config));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
