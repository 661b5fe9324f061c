/*
 * Shows a camera's recorded events, local recordings and snapshot pictures in a sticky-header list
 * grouped by date, with pull-to-refresh, time and category filters, favorites, sharing and
 * deletion. On start it finds the device and camera by the UUID and UID in the intent extras. If
 * channel 0 is connected it sends an event list request and collects the batched 793 replies in
 * receiveIOCtrlData; otherwise it lists local recordings from disk. Camera callbacks parse replies
 * into staging lists and reach the views through handler messages, which in the end copy the
 * accumulated allEvents into events. TestBaseAdapter draws events, backupEvents keeps the
 * unfiltered set that the filters restore from, and edit mode marks entries for the bottom
 * favorite, share and delete buttons.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import talvevik.CommonUtil;
import talvevik.ConstantUtil;
import talvevik.DialogCallback;
import talvevik.DialogUtil;
import talvevik.ToastUtil;

import com.mirovel.entity.EventInfo;
import com.mirovel.view.SuperSwipeRefreshLayout;
import com.pelmelia.utils.LogUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.DELUX.Custom_Ok_Dialog;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;
import com.tutk.P2PCam264.DeviceInfo;
import com.tutk.P2PCam264.MyCamera;
import com.tutk.P2PCam264.image.ImagePagerActivity;
import com.tutk.P2PCam264.object.VideoFile;
import com.tutk.P2PCam264.ui.ImageAndVideoShare;
import com.tutk.customized.command.CustomCommand;

import general.DatabaseManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 *
 *警报页面
 */
public class EventStickyDisplayActivity extends AppCompatActivity implements DialogUtil.DialogTimeOutCallback, IRegisterIOTCListener {
    private View loadingView = null;
    private StickyListHeadersListView eventList = null;
    private int loadOffset = 0;
    private TextView allText;
    private SuperSwipeRefreshLayout refreshLayout;
    private TextView filterText;// 过滤事件
    private TextView spinnerText;//展示文字的地方
    private LinearLayout filterLayout;
    private LinearLayout tabLayout;
    private LinearLayout backLayout;//返回键
    private LinearLayout bottomLayout;//底部的BottomLayout
    private LinearLayout favoriteButton;//收藏
    private LinearLayout shareButton;//分享
    private LinearLayout downloadLayout;//下载按钮
    private LinearLayout deleteButton;//删除按钮
    private TextView backText;
    private TextView channelText;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private ImageView emptyIcon;
    private ImageButton channelButton;
    private TextView picCountText;
    private TextView videoCountText;
    private int picCount; // 图片个数
    private int videoCount;// 视频个数
    private boolean liveView;
    private View allTab;
    private View motionTab;
    private TextView motionText;
    /**
     * Created once in onCreate and reads events directly, so every change to events must be
     * followed by notifyDataSetChanged, usually through refreshList.
     */
    private TestBaseAdapter listAdapter;
    /**
     * The list the adapter draws. Tabs, filters and the handler replace its contents in place and
     * never the reference, so the adapter keeps pointing at the same list.
     */
    private List<EventInfo> events = new ArrayList<>();
    /**
     * Snapshot of the unfiltered list taken by saveEventsToBackup; the time and category filters
     * copy it back into events whenever it holds more entries than events, so a second filter
     * starts from the full set.
     */
    private List<EventInfo> backupEvents = new ArrayList<>();
    /**
     * Accumulates every camera event batch plus local recordings during a load; handler message
     * 793 copies it into events once the camera reports the last batch, and the all tab copies it
     * back through loadEvents(false).
     */
    private List<EventInfo> allEvents = new ArrayList<>();
    /**
     * Staging list for the batch being parsed in receiveIOCtrlData, and for local recordings when
     * loading from the camera; outside live view it is moved into allEvents and cleared after each
     * batch.
     */
    private List<EventInfo> receivedEvents = new ArrayList<>();
    /**
     * Edit-mode select-all toggle driven by the filter button; each press flips it and sets every
     * event's edit flag to the new value.
     */
    private boolean selectAll;
    /**
     * True while an event list request is outstanding; receiveIOCtrlData ignores 793 replies while
     * it is false. It is cleared on the end flag, in onStop, by the tab and item clicks, and by
     * dialogTimeout when the list is still empty.
     */
    private boolean requesting;
    /**
     * True during a camera load or pull refresh; onRefresh refuses a new refresh while it is set,
     * and the filter button uses it to pull in allEvents first.
     */
    private boolean refreshing;
    private TimeRangeWheelAdapter timeAdapter;
    private WheelStringAdapter itemAdapter;
    private String deviceUid; //报警UID
    private String deviceUuid;
    private String deviceNickname;
    private String viewAccount;
    private String viewPassword;
    private String connStatus;// 连接状态
    private int channel;
    private long startTime;
    private long stopTime;
    private int eventType;
    /**
     * Category filters passed to and returned from EventFilterActivity: filterAlert keeps type 1,
     * filterAll keeps type 18 and filterHandled keeps type 20; EventFilterTask treats all three
     * false as favorites-only filtering.
     */
    private boolean filterAlert;
    private boolean filterAll;
    private boolean filterHandled;
    /**
     * Favorite filters: only filterFavorite keeps favorites, only filterNoFavorite keeps the rest,
     * and both on keep every event.
     */
    private boolean filterFavorite;
    private boolean filterNoFavorite;
    /**
     * False until the first 793 reply of a load arrives; that reply first lists local recordings
     * into receivedEvents so they merge with the camera's events, then sets it true so this
     * happens once per load.
     */
    private boolean eventListReady;
    private MyCamera camera;
    /**
     * Set to 0 when the list comes from local recordings only and to 1 when the camera is queried.
     */
    private int liveState;
    private View popupView;
    private ListView popupList;
    private PopupWindow popupWindow;
    private List<LoopVideoItem> timeItems;
    /**
     * Counts automatic reconnects after a lost session; the handler reconnects by itself only
     * while it is below 1, and reloadIfEmpty resets it after a session reports result 2.
     */
    private int retryCount;
    /**
     * Number of non-empty 793 batches handled in the current load; value 6 triggers a sorted
     * redraw through message 10000, and it resets to 0 on the end flag and on pull refresh.
     */
    private int loadStep;// 加载视频文件的次数
    private File recordDir;
    private ArrayList<String> wheelItems = new ArrayList<>();
    /**
     * Only the back key reads it: when true, back clears it instead of finishing.
     */
    private boolean wheelShowing = false;
    /**
     * 0代表全部 1代表图片
     */
    private int tabType = 1;
    /**
     * Static so the static scroll listener can read it without an activity reference; modeEdit (1)
     * shows the bottom action bar and blocks pull-to-refresh, modeNormal (2) is set in onCreate
     * and by exitEditMode.
     */
    private static int editMode;
    private final int modeEdit = 1;
    private final int modeNormal = 2;
    /**
     * Shared by the time range filter: both the range bounds and each event's sort time are
     * formatted and parsed with this pattern, so getSortTime must return text in it.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private DeviceInfo deviceInfo = null;
    /**
     * 当前的编辑界面状态:文件图片列表状态
     * 0 全部视频模式
     * 1 图片模式
     */
    private static int videoType = 0;
    /**
     * videoType and picType are the codes passed to updateCountLabel: picType selects the picture
     * counter and preference key, any other value the video ones.
     */
    private static int picType = 1;

    /**
     * Per-batch tallies of camera event types 0 and 1; they are reset at the start of each
     * non-empty batch and only logged.
     */
    int fullTimeCount = 0; //全时录像的计数
    int motionCount = 0; //移动检测的计数

    private String tag = "EventStickyDisplayActivity";
    private Context context;
    /**
     * Rebuilt by collectSelected from the edit flags in events before each bottom-bar action.
     */
    List<EventInfo> selectedEvents = new ArrayList<EventInfo>();
    /**
     * Motion events (type 1) collected when the screen was opened from live view; in that mode
     * only they are posted to the list, and saveEventsToBackup(false) swaps them into events.
     */
    List<EventInfo> liveEvents = new ArrayList<EventInfo>();


    /**
     * Enables the pull-to-refresh layout only while the list is scrolled to its very top and edit
     * mode is off, then forwards onScroll to an optional delegate.
     */
    public static class SwpipeListViewOnScrollListener implements AbsListView.OnScrollListener {

        private SuperSwipeRefreshLayout refreshLayout;

        /**
         * Optional listener that also receives onScroll; onScrollStateChanged is not forwarded to
         * it.
         */
        private AbsListView.OnScrollListener scrollDelegate;

        public SwpipeListViewOnScrollListener(SuperSwipeRefreshLayout refreshLayout) {
            this.refreshLayout = refreshLayout;

        }

        public SwpipeListViewOnScrollListener(SuperSwipeRefreshLayout refreshLayout, AbsListView.OnScrollListener scrollDelegate) {
            this.refreshLayout = refreshLayout;
            this.scrollDelegate = scrollDelegate;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            // getChildAt takes a child index, not an adapter position; in the case that matters,
            // firstVisibleItem 0, it returns the top row, and a null child (empty list) also
            // counts as being at the top.
            View firstView = view.getChildAt(firstVisibleItem);
            // 是否是置顶,编辑模式下不允许下拉刷新
            if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0) && editMode != 1) {
                refreshLayout.setEnabled(true);
            } else {
                refreshLayout.setEnabled(false);
            }

            if (scrollDelegate != null) {
                scrollDelegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

        }

    }

    /**
     * 下拉刷新的逻辑
     */
    class RefreshCallback implements SuperSwipeRefreshLayout.OnPullRefreshListener {
        /**
         * Starts a full reload unless one is already running. The list and its item clicks are
         * disabled and the list is emptied first so stale rows can't be tapped while loading;
         * handler message 1000 restores the click listener when loading ends.
         */
        @Override
        public void onRefresh() {
            LogUtil.d("isStickyListRefresh:" + refreshing);
            if (!refreshing) {
                // 加载次数置为0
                loadStep = 0;
                eventList.setEnabled(false);
                eventList.setOnItemClickListener(null);
                requesting = true;
                refreshing = true;
                liveView = false;
                headerText.setText(getString(R.string.search_now_refresh));
                headerImage.setVisibility(View.GONE);
                headerProgress.setVisibility(View.VISIBLE);
                spinnerText.setText(getString(R.string.event_seltime));
                events.clear();
                listAdapter.notifyDataSetChanged();
                backupEvents.clear();
                allEvents.clear();
                // tabType 0 reloads the all tab from the camera, or from disk when not connected;
                // otherwise the snapshot folders are read again.
                if (tabType == 0) {
                    selectAllTab();
                    loadEvents(true);
                } else {
                    showPictureTab();
                }
            } else {
                // A refresh is already running, so the spinner stops at once and a short tip asks
                // the user to try later.
                refreshLayout.setRefreshing(false);
                ToastUtil.showTips(context, getString(R.string.history_refresh_later), 2000);
            }
        }

        @Override
        public void onPullDistance(int distance) {
            LogUtil.d("debug:distance = " + distance);
        }

        @Override
        public void onPullEnable(boolean enable) {
            LogUtil.d("debug:onPullEnable = " + enable);
            // The header text switches between two prompts by the enable flag the layout reports
            // during the pull.
            headerText.setText(enable ? getString(R.string.search_pull_refresh) : getString(R.string.search_down_refresh));
        }
    }

    private ProgressBar headerProgress;
    private TextView headerText;
    private ImageView headerImage;
    /**
     * Reset to false by each new event request; set once the list has been sorted, so
     * loadEvents(false) and EventFilterTask skip sorting again.
     */
    private boolean sorted;//事件排序

    /**
     * Result codes the picture and video viewers return to request 200 after deleting a file;
     * onActivityResult then drops the entry at the returned position.
     */
    public final static int RESULT_CODE_EXPLOER_PIC = 500;
    public final static int RESULT_CODE_EXPLOER_VIDEO = 600;


    /**
     * Reads the device identity from the intent extras, binds views and listeners, shows cached
     * counts and starts the first load with the all tab selected. When no camera matches, camera
     * stays null and loadEvents falls back to local recordings.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on while this list is open.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.event_sticky_display_activity);
        // editMode is static, so it is reset here in case an earlier instance left it at modeEdit.
        editMode = 2;
        context = this;
        loadStep = 0;
        filterAlert = true;
        filterAll = true;
        filterHandled = true;
        filterFavorite = false;
        filterNoFavorite = true;
        requesting = false;
        // getExtras is used without a null check, so the launching intent must carry dev_uuid and
        // dev_uid; both are dereferenced in the lookups below.
        Bundle bundle = this.getIntent().getExtras();
        deviceUuid = bundle.getString("dev_uuid");//UUID号
        deviceUid = bundle.getString("dev_uid");//UID号
        deviceNickname = bundle.getString("dev_nickname");//名字
        channel = bundle.getInt("camera_channel");
        viewAccount = bundle.getString("view_acc");
        viewPassword = bundle.getString("view_pwd");
        connStatus = bundle.getString("conn_status");//在线状态
        liveView = bundle.getBoolean("isLiveView", false);//是否直播以true表示
        LogUtil.i("进入这个界面的入口(true为单画面进入):" + liveView + "摄像机mDevUID:" + deviceUid + "摄像机名称mDevNickName:" + deviceNickname);
        // Matches on both UUID and UID, ignoring case; the first match wins and deviceInfo stays
        // null if none matches.
        for (DeviceInfo dev : NewMultiViewHanlerActivity.DeviceList) { //设备端
            if (deviceUuid.equalsIgnoreCase(dev.UUID) && deviceUid.equalsIgnoreCase(dev.UID)) {
                deviceInfo = dev;
                break;
            }
        }

        // The camera is matched by UUID only, and its event counter is reset on entering this
        // screen.
        for (MyCamera cam : NewMultiViewHanlerActivity.CameraList) {//通道端
            if (deviceUuid.equalsIgnoreCase(cam.getUUID())) {
                camera = cam;
                camera.resetEventCount();
                break;
            }
        }
        picCountText = (TextView) findViewById(R.id.eventPicCount);
        videoCountText = (TextView) findViewById(R.id.eventVideoCount);
        eventList = (StickyListHeadersListView) findViewById(R.id.lstEventList);
        eventList.setVerticalScrollBarEnabled(false);
        eventList.setOnItemClickListener(itemClickListener);//监听器
        eventList.setDivider(null);//分割线
        eventList.setDividerHeight(0);//分割线高度

        // The custom header shows a progress bar during a refresh and a finish image afterwards;
        // RefreshCallback and handler message 1000 switch between them.
        refreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.refreshable_view);
        View headerView = LayoutInflater.from(refreshLayout.getContext()).inflate(R.layout.layout_head, null);
        headerProgress = (ProgressBar) headerView.findViewById(R.id.pb_view);
        headerText = (TextView) headerView.findViewById(R.id.text_view);
        headerText.setText(getString(R.string.search_down_refresh));
        headerImage = (ImageView) headerView.findViewById(R.id.image_view);
        headerProgress.setVisibility(View.GONE);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setOnPullRefreshListener(new RefreshCallback());

        allText = (TextView) findViewById(R.id.tx_event_all);
        motionText = (TextView) findViewById(R.id.tx_event_motiondetect);
        motionTab = findViewById(R.id.tv_event_motiondetect);
        allTab = findViewById(R.id.tv_event_all);
        // 加载中的界面
        loadingView = getLayoutInflater().inflate(R.layout.loading_events, null);
        filterLayout = (LinearLayout) findViewById(R.id.llEventFilterLayout);
        filterText = (TextView) findViewById(R.id.eventFilter);
        backText = (TextView) findViewById(R.id.eventBacks);
        bottomLayout = (LinearLayout) findViewById(R.id.displayBottomLayout);
        backLayout = (LinearLayout) findViewById(R.id.searchDeviceBack);
        emptyLayout = (LinearLayout) findViewById(R.id.eventNoPhotosLayout);
        emptyText = (TextView) findViewById(R.id.eventNoFileContent);
        emptyIcon = (ImageView) findViewById(R.id.eventNoFileIcon);
        channelButton = (ImageButton) findViewById(R.id.btnCH);
        channelText = (TextView) findViewById(R.id.tvCH);
        // 底部的收藏,分享,下载,删除
        favoriteButton = (LinearLayout) findViewById(R.id.contentBottonFavorite);
        shareButton = (LinearLayout) findViewById(R.id.contentBottonShare);
        downloadLayout = (LinearLayout) findViewById(R.id.bottomDownLayout);
        deleteButton = (LinearLayout) findViewById(R.id.contentBottonDel);

        timeAdapter = new TimeRangeWheelAdapter(this);
        itemAdapter = new WheelStringAdapter(this);
        ImageView tv1 = (ImageView) findViewById(R.id.tv1);

        // Counts saved by updateCountLabel on an earlier visit are shown at once, before any load
        // finishes; "0" is shown when none were saved.
        SharedPreferences sp = getSharedPreferences("Push Setting", Context.MODE_PRIVATE);
        String videoSize = sp.getString(deviceUid + "_VIDEO_SIZE", "0");
        String picSize = sp.getString(deviceUid + "_PIC_SIZE", "0");
        picCountText.setText("(" + picSize + ")");
        videoCountText.setText("(" + videoSize + ")");
        LogUtil.d("初始化:显示的视频大小为:" + videoSize + " 图片的大小为:" + picSize);

        // Registered without a delegate, so scrolling only drives the pull-to-refresh enabling.
        eventList.setOnScrollListener(new SwpipeListViewOnScrollListener(refreshLayout));
        // In edit mode the back control only leaves edit mode and clears every selection;
        // otherwise it closes the screen.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode == modeEdit) {
                    exitEditMode();
                    refreshList();
                } else {
                    finish();
                }
            }
        });

        // Shows the combined event list from allEvents without a new camera request and resets the
        // category and favorite filters to their defaults.
        allTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                liveView = false;
                selectAllTab();
                loadEvents(false);
                updateCountLabel(videoType);
                filterAlert = true;
                filterAll = true;
                filterHandled = true;
                filterFavorite = false;
                filterNoFavorite = true;
            }
        });

        // Switches to the snapshot picture list and sets favorites-only filtering with both
        // favorite options on, so a later filter result starts from all pictures.
        motionTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requesting = false;
                liveView = false;
                showPictureTab();
                //图片收藏
                filterAlert = false;
                filterAll = false;
                filterHandled = false;
                filterFavorite = true;
                filterNoFavorite = true;
            }
        });

        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode this button selects all or none; each press flips selectAll and
                // redraws.
                if (editMode == modeEdit) {
                    if (selectAll) {
                        selectAll = false;
                        setAllEdit(selectAll);
                    } else {
                        selectAll = true;
                        setAllEdit(selectAll);
                    }
                    refreshList();
                } else {

                    // Opened from live view, the filter screen starts with only the alert category
                    // set.
                    if (liveView) {
                        filterAlert = true;
                        filterAll = false;
                        filterHandled = false;
                    }
                    // While a load is still running, events may hold only the posted part, so it
                    // is refilled from allEvents and backed up before the filter screen opens.
                    if (refreshing) {
                        events.clear();
                        events.addAll(allEvents);
                        saveEventsToBackup(false);
                    }
                    LogUtil.d("tempFileLists->size1:" + backupEvents.size());
                    Intent intent = new Intent();
                    intent.setClass(EventStickyDisplayActivity.this, EventFilterActivity.class);
                    intent.putExtra("INTENT_ARLERT", filterAlert);
                    intent.putExtra("INTENT_ALL", filterAll);
                    intent.putExtra("INTENT_HANLER", filterHandled);
                    intent.putExtra("INTENT_FOVARITE", filterFavorite);
                    intent.putExtra("INTENT_NOFOVARITE", filterNoFavorite);
                    intent.putExtra("INTENT_FILETYPE", tabType);
                    // Request code 3; the chosen flags come back in onActivityResult and are
                    // applied by EventFilterTask.
                    startActivityForResult(intent, 3);
                }
            }
        });




        /**
         * 时间类型筛选列表显示部分
         */
        spinnerText = (TextView) findViewById(R.id.displaySpinner);
        tabLayout = (LinearLayout) findViewById(R.id.displayTabLayout);
        // Four entries, within an hour, half a day, a day and a week; the tapped popup position
        // indexes both this list and the switch below.
        timeItems = new ArrayList<>();
        LoopVideoItem lvi1 = new LoopVideoItem();
        lvi1.setLvName(getString(R.string.tips_search_within_an_hour));
        timeItems.add(lvi1);

        LoopVideoItem lvi2 = new LoopVideoItem();
        lvi2.setLvName(getString(R.string.tips_search_within_half_a_day));
        timeItems.add(lvi2);

        LoopVideoItem lvi3 = new LoopVideoItem();
        lvi3.setLvName(getString(R.string.tips_search_within_a_day));
        timeItems.add(lvi3);

        LoopVideoItem lvi4 = new LoopVideoItem();
        lvi4.setLvName(getString(R.string.tips_search_within_a_week));
        timeItems.add(lvi4);

        // Toggles the time range popup; each opening inflates a fresh list and a new PopupWindow.
        spinnerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {// popupWindow
                    popupWindow.dismiss();
                } else {
                    popupView = getLayoutInflater().inflate(R.layout.pop_menulist, null);
                    popupList = (ListView) popupView.findViewById(R.id.menulist);
                    PopWindowAdapter adapter = new PopWindowAdapter(EventStickyDisplayActivity.this, timeItems);
                    popupList.setAdapter(adapter);
                    popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> hstadapter, View item, int position, long id) {
                            // Each case formats now as the upper bound and now minus the range as
                            // the lower bound, e.g. position 1 gives now and now minus 12 hours,
                            // which filterByTime compares each event's sort time against.
                            String title = timeItems.get(position).getLvName();
                            spinnerText.setText(title);
                            String conditionTime = "";
                            String currentTime = "";
                            switch (position) {
                                case 0:
                                    Calendar calendar1 = Calendar.getInstance();

                                    Date currentData1 = calendar1.getTime();
                                    currentTime = dateFormat.format(currentData1);
                                    //获取前一个小时的时间
                                    calendar1.add(Calendar.HOUR_OF_DAY, -1);
                                    Date conditionData1 = calendar1.getTime();
                                    conditionTime = dateFormat.format(conditionData1);
                                    break;
                                case 1:
                                    Calendar calendar2 = Calendar.getInstance();
                                    Date currentData2 = calendar2.getTime();
                                    currentTime = dateFormat.format(currentData2);
                                    //获取12小时之前的时间
                                    calendar2.add(Calendar.HOUR_OF_DAY, -12);
                                    Date conditionData2 = calendar2.getTime();
                                    conditionTime = dateFormat.format(conditionData2);
                                    break;

                                case 2:
                                    Calendar calendar3 = Calendar.getInstance();
                                    Date currentData3 = calendar3.getTime();
                                    currentTime = dateFormat.format(currentData3);
                                    //获取24小时之前的时间
                                    calendar3.add(Calendar.HOUR_OF_DAY, -24);
                                    Date conditionData3 = calendar3.getTime();
                                    conditionTime = dateFormat.format(conditionData3);
                                    break;

                                case 3:
                                    Calendar calendar4 = Calendar.getInstance();
                                    Date currentData4 = calendar4.getTime();
                                    currentTime = dateFormat.format(currentData4);
                                    //获取一个星期之前的时间
                                    calendar4.add(Calendar.DAY_OF_WEEK, -7);
                                    Date conditionData4 = calendar4.getTime();
                                    conditionTime = dateFormat.format(conditionData4);
                                    break;

                                case 4:
                                    Calendar calendar5 = Calendar.getInstance();
                                    Date currentData5 = calendar5.getTime();
                                    currentTime = dateFormat.format(currentData5);
                                    //获取一个星期之前的时间
                                    calendar5.add(Calendar.DAY_OF_WEEK, -7);
                                    Date conditionData5 = calendar5.getTime();
                                    conditionTime = dateFormat.format(conditionData5);
                                    break;

                                default:
                                    break;
                            }//switch
                            LogUtil.d("需要过滤的时间段为:" + currentTime + " -:" + conditionTime);
                            filterByTime(currentTime, conditionTime);
                            if (popupWindow != null && popupWindow.isShowing()) {// popupWindow
                                popupWindow.dismiss();
                            }

                        }

                    });
                    // The width is a fixed 250 pixels; the height wraps the list.
                    popupWindow = new PopupWindow(popupView, 250, ViewGroup.LayoutParams.WRAP_CONTENT);
                    ColorDrawable dw = new ColorDrawable(0xFF444444);
                    popupWindow.setBackgroundDrawable(dw);
                    popupWindow.update();
                    popupWindow.setTouchable(true);
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setFocusable(true);
                    // Shown below the spinner text and shifted down by half its height.
                    popupWindow.showAsDropDown(spinnerText, 0, spinnerText.getHeight() / 2);
                    // Touches outside the popup dismiss it and are consumed; all others pass
                    // through.
                    popupWindow.setTouchInterceptor(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                                popupWindow.dismiss();
                                return true;
                            }
                            return false;
                        }
                    });
                }
            }
        });


        // A long press enters edit mode with the pressed entry selected and turns pull-to-refresh
        // off until exitEditMode turns it on again.
        eventList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                int type = events.get(position).EventType;
                refreshLayout.setEnabled(false);
                editMode = modeEdit;
                selectAll = false;
                events.get(position).setEdit(true);
                refreshList();
                updateEditMode();
                updateBottomButtons();
                return true;
            }
        });

        //收藏按钮
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each selected event is stored as a favorite keyed by its type and sort time, the
                // same pair isFavorite matches on; the database is opened and closed once per
                // event.
                collectSelected();
                for (int i = 0; i < selectedEvents.size(); i++) {
                    EventInfo evt = selectedEvents.get(i);
                    String time = evt.getSortTime();
                    int evtType = evt.EventType;
                    DatabaseManager db = DatabaseManager.getInstance(context);
                    db.open();
                    db.createFavorite(evtType, time);
                    db.close();
                }

                Toast.makeText(context, getString(R.string.favoriteSuccess), Toast.LENGTH_SHORT).show();
                exitEditMode();
                refreshList();
            }
        });

        //分享按钮
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Snapshots (type 19) share their file path and local recordings (type 20) their
                // video file path; camera events add nothing, so a selection of only those ends in
                // the dialog below.
                List<String> pathlist_pic = new ArrayList<String>();
                List<String> pathlist_video = new ArrayList<String>();
                collectSelected();
                for (int i = 0; i < selectedEvents.size(); i++) {
                    EventInfo evt = selectedEvents.get(i);
                    if (evt.EventType == 19) {//分享图片
                        pathlist_pic.add(evt.getPath());
                    }
                    if (evt.EventType == 20) {//分享视频
                        pathlist_video.add(evt.getVideoFile().getPath());
                    }
                }
                //首先要确定是图片还是视频,否则提示框:图片视频没有确定,保证只能分享图片还是视频
                if (pathlist_pic.size() == 0 && pathlist_video.size() == 0) {
                    Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(EventStickyDisplayActivity.this, getText(R.string.tips_check_unknown).toString(), getText(R.string.ok).toString(), 1);
                    dlg.setCanceledOnTouchOutside(false);
                    dlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    dlg.show();
                    //视频和图片不能同时分享
                } else if (pathlist_pic.size() > 0 && pathlist_video.size() > 0) {
                    Toast.makeText(EventStickyDisplayActivity.this, getString(R.string.do_not_share_phone_video_together), Toast.LENGTH_LONG).show();
                    //确定了只有图片
                } else {
                    // Only one of the two lists is non-empty here, so exactly one share intent is
                    // sent, with the matching MIME type.
                    if (pathlist_pic.size() > 0 && pathlist_video.size() == 0) {
                        ImageAndVideoShare.sendMultiple(EventStickyDisplayActivity.this, "image", "title", "hello,share my photo", pathlist_pic, "image/*");
                    }
                    //确定了只有视频
                    if (pathlist_video.size() > 0 && pathlist_pic.size() == 0) {
                        ImageAndVideoShare.sendMultiple(EventStickyDisplayActivity.this, "video", "title", "hello,share my video", pathlist_video, "video/*");
                    }

                }
            }
        });

        //下载按钮
        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        //删除按钮
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is collected before the confirmation dialog opens, so the
                // callbacks act on the entries selected at the time of the press.
                collectSelected();
                LogUtil.d("当前删除的类型:" + tabType + " 文件个数:" + selectedEvents.size() + " 全部文件的个数:" + events.size());
                // On the picture tab every selected entry is a snapshot whose file is deleted, and
                // its path is also dropped from snapshotPaths.
                if (tabType == 1) {
                    DialogUtil.showDialogOperateConfirm(context, new DialogCallback() {
                        @Override
                        public void onSureClick() {
                            List<String> deletePaths = new ArrayList<>();
                            for (int i = 0; i < selectedEvents.size(); i++) {
                                File file = new File(selectedEvents.get(i).getPath());
                                if (file.exists()) {
                                    file.delete();
                                }
                                //记录删除的路径
                                deletePaths.add(selectedEvents.get(i).getPath());
                            }
                            events.removeAll(selectedEvents);
                            // setImagesPath refills snapshotPaths per folder, so after
                            // loadSnapshots it holds only the last folder's paths.
                            snapshotPaths.removeAll(deletePaths);
                            backupEvents.removeAll(selectedEvents);
                            exitEditMode();
                            refreshList();
                            updateCountLabel(picType);
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    }, getString(R.string.displayDelFileConfirm), getString(R.string.cancel), getString(R.string.ok));
                } else {
                    // On the other tab only local recordings (type 20) have files to delete;
                    // camera events are removed from the lists without touching any file.
                    DialogUtil.showDialogOperateConfirm(context, new DialogCallback() {
                        @Override
                        public void onSureClick() {
                            for (int i = 0; i < selectedEvents.size(); i++) {
                                if (selectedEvents.get(i).EventType != 20) {
                                    continue;
                                }
                                File file = new File(selectedEvents.get(i).getVideoFile().getPath());
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                            events.removeAll(selectedEvents);
                            backupEvents.removeAll(selectedEvents);
                            exitEditMode();
                            refreshList();
                            updateCountLabel(videoType);
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    }, getString(R.string.displayDelFileConfirm), getString(R.string.cancel), getString(R.string.ok));

                }

            }
        });

        // Created only once; the list view keeps this adapter, and with it the events reference,
        // for the activity's lifetime.
        if (listAdapter == null) {
            listAdapter = new TestBaseAdapter(context);
            eventList.setAdapter(listAdapter);
        }

        // First load: the all tab, with a camera request when channel 0 is connected.
        selectAllTab();
        loadEvents(true);
    }

    /**
     * Marks the all tab selected, resets the spinner label and sets tabType 0; it loads nothing by
     * itself, so callers follow it with loadEvents.
     */
    private void selectAllTab() {
        allTab.setBackgroundResource(R.drawable.btn_selecttype_n_sel);
        motionTab.setBackgroundResource(R.drawable.btn_selecttype_n);
        spinnerText.setText(getString(R.string.displayFilterTime));
        tabType = 0;
    }


    /**
     * With fromCamera true the list is rebuilt from disk or, when the camera is connected, by a
     * new request whose replies fill events later; with false, events is refilled from allEvents
     * and sorted at most once per request through the sorted flag.
     */
    private void loadEvents(boolean fromCamera) {
        LogUtil.d("初始化视频数据:" + events.size());
        // Old entries are cleared and eventListReady reset so the next 793 reply lists local
        // recordings again.
        if (events.size() > 0) {
            LogUtil.d(" 视频数据存在老数据,清除数据:" + events.size());
            events.clear();
            eventListReady = false;
        }
        if (fromCamera) {
            // With no camera or no connection on channel 0, only local recordings are shown and
            // liveState is 0; otherwise the recent events are requested from the camera.
            if (camera == null || (!camera.isChannelConnected(0))) {
                liveState = 0;
                loadLocalVideos(false);
                saveEventsToBackup(false);
                refreshList();
            } else {
                liveState = 1;
                eventListReady = false;
                refreshing = true;
                queryRecent();
            }
        } else {
            // Nothing new is fetched here; the list shows whatever the last camera load
            // accumulated.
            events.addAll(allEvents);
            if (!sorted) {
                sorted = true;
                Collections.sort(events);
            }
            listAdapter.notifyDataSetChanged();
        }
    }


    /**
     * ==========================按时间过滤事件===========================start
     */
    private void filterByTime(String currentTime, String conditionTime) {
        LogUtil.d("==============根据条件过滤===================");
        // Starts from the unfiltered backup when the current list is smaller, e.g. after a
        // one-hour filter left 10 of 50 events, choosing a day restores the 50 before filtering
        // again.
        if (backupEvents.size() > events.size()) {
            events.clear();
            events.addAll(backupEvents);
        }

        try {
            Date date1 = dateFormat.parse(currentTime);
            Date date2 = dateFormat.parse(conditionTime);
            List<EventInfo> removeList = new ArrayList<>();
            for (int i = 0; i < events.size(); i++) {
                String sortTime = events.get(i).getSortTime();
                Date date3 = dateFormat.parse(sortTime);
                // Both bounds are exclusive, so an event stamped exactly at either bound is
                // removed.
                if (date3.before(date1) && date3.after(date2)) {
                    LogUtil.d(tag, " ---sortTime:" + sortTime + " currentTime:" + currentTime + " conditionTime:" + conditionTime + " i:" + i);

                } else {
                    removeList.add(events.get(i));
                    LogUtil.d(tag, " ---sortTime2:" + sortTime + " currentTime:" + currentTime + " conditionTime:" + conditionTime + " i:" + i);
                }
            }
            LogUtil.d(tag, " ---sortTime23:" + events);
            events.removeAll(removeList);
            refreshList();
            updateCountLabel(tabType);
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * ==========================按时间过滤事件============================end
     */
    //哪些是选中的存放于列表中
    private void collectSelected() {
        // Events whose edit flag is set are gathered in list order; an empty list leaves the
        // selection empty.
        selectedEvents.clear();
        if (events != null && events.size() > 0) {
            for (EventInfo evt : events) {
                if (evt.isEdit()) {
                    selectedEvents.add(evt);
                }
            }
        }
    }

    /**
     * 将当前列表备份,直播入口时只显示直播事件
     */
    private void saveEventsToBackup(boolean copy) {
        // The backup always takes the whole current list; with copy false in live view, events
        // then shrinks to the live motion events, and filters can later restore the full set from
        // the backup.
        backupEvents.clear();
        backupEvents.addAll(events);
        if (liveView && !copy) {
            events.clear();
            events.addAll(liveEvents);
        }
    }

    //更新编辑模式下地操作
    private void updateEditMode() {
        // Edit mode shows the bottom action bar, turns the filter and back buttons into text
        // buttons for select all and cancel, hides the time spinner and blocks tab switching;
        // normal mode restores the icons.
        if (editMode == modeEdit) {//编辑编辑模式
            bottomLayout.setVisibility(View.VISIBLE);
            filterText.setText(getString(R.string.displayAll));
            filterText.setBackground(null);
            backText.setText(getString(R.string.displayCancel));
            backText.setBackground(null);
            spinnerText.setVisibility(View.INVISIBLE);
            allTab.setClickable(false);
            motionTab.setClickable(false);
        } else { //初始化地时候
            bottomLayout.setVisibility(View.GONE);
            filterText.setText("");
            filterText.setBackgroundResource(R.drawable.event_filter);
            backText.setText("");
            backText.setBackgroundResource(R.drawable.btn_back);
            spinnerText.setVisibility(View.VISIBLE);
            allTab.setClickable(true);
            motionTab.setClickable(true);
        }
    }

    //退出编辑模式
    private void exitEditMode() {
        LogUtil.d("-------------setEnabled------------------true-----");
        // Leaving edit mode turns pull-to-refresh back on, restores the toolbar and clears every
        // edit flag; callers redraw with refreshList.
        editMode = modeNormal;
        refreshLayout.setEnabled(true);
        updateEditMode();
        if (events != null && events.size() > 0) {
            int eventSize = events.size();
            for (int i = 0; i < eventSize; i++) {
                if (events.get(i).isEdit()) {
                    events.get(i).setEdit(false);
                }
            }
        }
    }

    /**
     * Sets or clears the edit flag of every event in the current list.
     */
    private void setAllEdit(boolean allEEdit) {
        if (events != null && events.size() > 0) {
            int eventSize = events.size();
            for (int i = 0; i < eventSize; i++) {
                events.get(i).setEdit(allEEdit);
            }

        }
    }

    /**
     * Shows share and delete for snapshots and local recordings and hides share, download and
     * delete for camera events. Each selected entry overrides the one before, so the last selected
     * entry in list order decides; with nothing selected the buttons keep their state.
     */
    private void updateBottomButtons() {
        collectSelected();
        for (int i = 0; i < selectedEvents.size(); i++) {
            EventInfo evt = selectedEvents.get(i);
            if (evt.EventType == 20 || evt.EventType == 19) {
                shareButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                shareButton.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 事件单击监听
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogUtil.d("editState:" + editMode + " iEventType:" + tabType);
            if (editMode == modeNormal) {//非编辑模式
                if (tabType == 1) {//如果当前是图片模式
                    // The pager gets every picture path and time in list order, plus the tapped
                    // picture's path as its starting point.
                    ArrayList<String> path_ = new ArrayList<String>();
                    ArrayList<String> time_ = new ArrayList<String>();
                    for (int i = 0; i < events.size(); i++) {//遍历整个图片列表,
                        //如果是图片，取出路径
                        path_.add(events.get(i).getPath());
                        time_.add(events.get(i).getSortTime());
                    }
                    Intent intent = new Intent(EventStickyDisplayActivity.this, ImagePagerActivity.class);
                    intent.putStringArrayListExtra("image_urls", path_);//把数组传过去
                    intent.putStringArrayListExtra("image_time", time_);//把数组传过去
                    // Request code 200; a deletion in the viewer comes back as
                    // RESULT_CODE_EXPLOER_PIC with the position to drop.
                    intent.putExtra("image_index", path_.get(position));//图片路径
                    EventStickyDisplayActivity.this.startActivityForResult(intent, 200);//跳转ImagePagerActivity
                } else {
                    requesting = false;
                    EventInfo evt = events.get(position);
                    int iEventType = evt.EventType;
                    LogUtil.d("iEventType:" + tabType + " EventType:" + evt.EventType);
                    LogUtil.d("evt2" + evt);
                    LogUtil.d("allFilesLists:" + String.valueOf(events));
                    if (evt.EventType == 20) {
                        Intent intent = new Intent(EventStickyDisplayActivity.this, LocalPlaybackActivity.class);
                        Bundle bundle = new Bundle();
                        ArrayList<String> path_ = new ArrayList<String>();

                        // The path list stays aligned with events: other rows get null, so
                        // position indexes the tapped recording, e.g. rows camera event,
                        // recording, recording give [null, path1, path2] and position 1.
                        for (int i = 0; i < events.size(); i++) {

                            if (events.get(i).EventType == 20) {
                                //针对视频文件
                                String filename = events.get(i).getVideoFile().getPath();
                                path_.add(filename);
                            } else {
                                path_.add(null);//不用关注图片
                            }
                        }

                        int count = path_.size();
                        bundle.putStringArrayList("videos", path_);
                        bundle.putInt("position", position);
                        bundle.putInt("size", count);
                        bundle.putString("time", evt.getSortTime());
                        intent.putExtras(bundle);
                        EventStickyDisplayActivity.this.startActivityForResult(intent, 200);
                    } else {
                        EventInfo evt1 = events.get(position);
                        // The event gets status 1 before camera playback opens; getView hides the
                        // thumbnail only for status 2.
                        evt1.EventStatus = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("dev_uid", deviceUid);
                        bundle.putString("dev_uuid", deviceUuid);
                        bundle.putString("dev_nickname", deviceNickname);
                        bundle.putInt("camera_channel", channel);
                        bundle.putInt("event_type", evt1.EventType);//1：移动侦测  18:全时录像
                        bundle.putLong("event_time", evt1.Time);
                        bundle.putString("event_uuid", evt1.getUUID());
                        bundle.putString("view_acc", viewAccount);
                        bundle.putString("view_pwd", viewPassword);
                        // The raw event time bytes go along so onActivityResult can match the
                        // returned event by UUID and time.
                        bundle.putByteArray("event_time2", evt1.EventTime.toByteArray());
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        intent.setClass(EventStickyDisplayActivity.this, PlaybackRdtActivity.class);
                        // Request code 0; a RESULT_OK return carries a file path that becomes the
                        // entry's new thumbnail.
                        startActivityForResult(intent, 0);
                    }
                }
            } else { //全选和反选
                if (events.get(position).isEdit()) {
                    events.get(position).setEdit(false);
                } else {
                    events.get(position).setEdit(true);
                }
                updateBottomButtons();
                refreshList();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages and the delayed reconnect are dropped so they can't touch views after
        // destroy.
        handler.removeCallbacksAndMessages(null);
        if (camera != null) {
            camera.unregisterIOTCListener(this);
        }
        System.gc();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (camera != null) {
            camera.registerIOTCListener(this);
            // While started, this activity receives the progress dialog's timeout, and
            // dialogTimeout resets the loading state.
            DialogUtil.dialogTimeout = this;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (camera != null) {
            // On stop an IO control of type 38438 is sent for the device's channel index, the
            // loading flags are cleared and the listener removed, so replies arriving while
            // stopped are not handled.
            camera.sendIOCtrl(0, 38438, AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(deviceInfo.ChannelIndex));
            refreshing = false;
            requesting = false;
            DialogUtil.dialogTimeout = null;
            camera.unregisterIOTCListener(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The playback screen returns the event UUID, its time bytes and a file path; an event
        // with the same UUID and the same local time gets that file as its thumbnail.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            //回放返回后更新该事件的缩略图
            Bundle extras = data.getExtras();
            String eventUuid = extras.getString("event_uuid");
            String filePath = extras.getString("file_path");
            byte[] eventTimeBytes = extras.getByteArray("event_time2");
            String eventTime = new CustomCommand.STimeDay(eventTimeBytes).getLocalTime2(this, 1);
            if (eventTime != null && filePath != null) {
                for (EventInfo evt : events) {
                    if (evt.getUUID().equalsIgnoreCase(eventUuid)) {
                        String evtTime = evt.EventTime.getLocalTime2(this, 1);
                        if (evtTime != null && evtTime.equals(eventTime)) {
                            if (new File(filePath).exists()) {
                                evt.dra = new BitmapDrawable(CommonUtil.decodeSampledBitmapFromPath(filePath, 160, 160));
                                refreshList();
                            }
                            // Stops at the first UUID and time match, whether or not the file
                            // exists.
                            return;
                        }
                    }
                }
                return;
            }
        } else if (requestCode == 200 && resultCode == RESULT_CODE_EXPLOER_PIC) {
            Bundle extras = data.getExtras();
            String path = extras.getString("path");
            int position = extras.getInt("position");
            LogUtil.d("===删除图片:" + path + " 位置:" + position);
            // The returned position indexes events as it was when the viewer opened, so the list
            // must not change in between; the stored picture count then drops by one.
            EventInfo evt = events.get(position);
            events.remove(evt);
            backupEvents.remove(evt);
            snapshotPaths.remove(path);
            decrementPicCount();
            refreshList();
        } else if (requestCode == 200 && resultCode == RESULT_CODE_EXPLOER_VIDEO) {
            Bundle extras = data.getExtras();
            String path = extras.getString("path");
            int position = extras.getInt("position");
            LogUtil.d("===删除视频:" + path + " 位置:" + position);
            EventInfo evt = events.get(position);
            events.remove(evt);
            backupEvents.remove(evt);
            decrementVideoCount();
            refreshList();
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            // Runs a camera query for the returned time range and event type on the current
            // channel.
            Bundle extras = data.getExtras();
            startTime = extras.getLong("start_time");
            stopTime = extras.getLong("stop_time");
            eventType = extras.getInt("event_type");
            requestEvents(startTime, stopTime, eventType, channel);
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            //筛选页面返回
            liveView = false;
            Bundle extras = data.getExtras();
            boolean alert = extras.getBoolean("INTENT_ARLERT");
            boolean all = extras.getBoolean("INTENT_ALL");
            boolean handled = extras.getBoolean("INTENT_HANLER");
            boolean favorite = extras.getBoolean("INTENT_FOVARITE");
            boolean noFavorite = extras.getBoolean("INTENT_NOFOVARITE");
            int fileType = extras.getInt("INTENT_FILETYPE");
            filterAlert = alert;
            filterAll = all;
            filterHandled = handled;
            filterFavorite = favorite;
            filterNoFavorite = noFavorite;
            LogUtil.d("alert:" + alert + " all:" + all + " handler:" + handled + " favorite:" + favorite + " favoriteNo:" + noFavorite
                    + " resultType" + fileType);
            LogUtil.d("tempFileLists->size:" + backupEvents.size());
            // As in filterByTime, filtering starts from the unfiltered backup when the current
            // list is smaller.
            if (backupEvents.size() > events.size()) {
                events.clear();
                events.addAll(backupEvents);
            }
            // Filtering runs on a worker thread; events is replaced and the adapter notified
            // through message 1001.
            new Thread(new EventFilterTask(fileType)).start();
            spinnerText.setText(getString(R.string.event_seltime));
        }
    }

    //按品类和收藏过滤事件
    private class EventFilterTask implements Runnable {
        /**
         * File type from the filter screen: 1 uses the picture favorites query and the picture
         * counter, any other value the non-picture ones.
         */
        private int type;

        EventFilterTask(int type) {
            this.type = type;
        }

        @Override
        public void run() {
            // Builds tempFileLists in one of three ways: favorites only when no category is
            // chosen, categories only when neither favorite option is chosen, or categories
            // narrowed by favorite state. mapTemp, keyed by sort time, records which events are in
            // the result.
            List<EventInfo> tempFileLists = new ArrayList<>();
            Map<String, EventInfo> mapTemp = new HashMap<>();
            //品类都没有选中,只按收藏过滤
            if (!filterAlert && !filterAll && !filterHandled) {
                LogUtil.d("------------品类没有选中-----------");
                DatabaseManager dbManager = DatabaseManager.getInstance(context);
                dbManager.open();
                Cursor cursor = null;
                // Picture favorites or non-picture favorites are read for type 19, depending on
                // the file type.
                if (type == 1) {
                    cursor = dbManager.fetchPicFavorite(19);
                } else {
                    cursor = dbManager.fetchNoPicFavorite(19);
                }
                List<FavoriteEntity> favoriteLists = new ArrayList<>();
                if (cursor != null) {
                    while (cursor.moveToNext()) {    //将遍历所有的收藏项
                        int favoriteEventType = cursor.getInt(cursor.getColumnIndex("favoriteEventType"));
                        String favoriteTime = cursor.getString(cursor.getColumnIndex("favoriteTime"));
                        FavoriteEntity fe = new FavoriteEntity();
                        fe.setfEventType(favoriteEventType);
                        fe.setfTime(favoriteTime);
                        favoriteLists.add(fe);
                    }
                }
                // The database is closed only when a cursor came back.
                if (cursor != null) {
                    cursor.close();
                    dbManager.close();
                }
                // Works on a copy of events, sorted unless the list is already sorted.
                List<EventInfo> sortedEvents = new ArrayList<>(events);
                if (!sorted) {
                    Collections.sort(sortedEvents);
                }
                for (int i = 0; i < sortedEvents.size(); i++) {
                    EventInfo evt = sortedEvents.get(i);
                    //收藏图片
                    if (filterFavorite && isFavorite(favoriteLists, evt)) {
                        // An event is added once per sort time, so with both favorite options on
                        // every event is kept except later ones sharing a sort time with an
                        // earlier one.
                        if (mapTemp.get(evt.getSortTime()) == null) {
                            tempFileLists.add(evt);
                            mapTemp.put(evt.getSortTime(), evt);
                        }
                    }
                    //取消收藏图片
                    if (filterNoFavorite && (!isFavorite(favoriteLists, evt))) {
                        if (mapTemp.get(evt.getSortTime()) == null) {
                            tempFileLists.add(evt);
                            mapTemp.put(evt.getSortTime(), evt);
                        }
                    }
                }
                LogUtil.d("mapTemp->size:" + mapTemp.size());
            } else {//品类选中了其中一个
                //收藏没有被选中
                if (!filterFavorite && !filterNoFavorite) {
                    LogUtil.d("------------收藏没有选中-----------");
                    // Categories only: type 1 for alert, 18 for all and 20 for handled; each type
                    // matches only one flag, so an event joins at most once.
                    for (int i = 0; i < events.size(); i++) {
                        EventInfo evt = events.get(i);
                        int evtType = evt.EventType;
                        //警报
                        if (filterAlert && (evtType == 1)) {
                            tempFileLists.add(evt);
                            mapTemp.put(evt.getSortTime(), evt);
                        }
                        //全时录像
                        if (filterAll && (evt.EventType == 18)) {
                            tempFileLists.add(evt);
                            mapTemp.put(evt.getSortTime(), evt);
                        }

                        //视频
                        if (filterHandled && (evt.EventType == 20)) {
                            tempFileLists.add(evt);
                            mapTemp.put(evt.getSortTime(), evt);
                        }

                    }
                    LogUtil.d("mapTemp->size:" + mapTemp.size());

                } else {  //收藏和品类都选中了其中一个
                    LogUtil.d("---------收藏与品类都选中-------");
                    DatabaseManager dbManager = DatabaseManager.getInstance(context);
                    dbManager.open();
                    // All favorites are read here, whatever the file type.
                    Cursor cursor = dbManager.fetchFavorite();
                    List<FavoriteEntity> favoriteLists = new ArrayList<>();
                    if (cursor != null) {
                        while (cursor.moveToNext()) {    //将遍历所有的收藏项
                            int favoriteEventType = cursor.getInt(cursor.getColumnIndex("favoriteEventType"));
                            String favoriteTime = cursor.getString(cursor.getColumnIndex("favoriteTime"));
                            FavoriteEntity fe = new FavoriteEntity();
                            fe.setfEventType(favoriteEventType);
                            fe.setfTime(favoriteTime);
                            favoriteLists.add(fe);
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                        dbManager.close();
                    }
                    // Each event is first added by category, then taken out again if its favorite
                    // state is excluded; with both favorite options on nothing is taken out.
                    for (int i = 0; i < events.size(); i++) {
                        EventInfo evt = events.get(i);
                        int evtType = evt.EventType;
                        LogUtil.d("alert:" + filterAlert + " all:" + filterAll + " handler:" + filterHandled + " type:" + evtType);
                        //警报
                        if (filterAlert && (evtType == 1)) {
                            tempFileLists.add(evt);
                            mapTemp.put(evt.getSortTime(), evt);
                        }
                        //全时录像
                        if (filterAll && (evt.EventType == 18)) {
                            tempFileLists.add(evt);
                            mapTemp.put(evt.getSortTime(), evt);
                        }
                        //视频
                        if (filterHandled && (evt.EventType == 20)) {
                            tempFileLists.add(evt);
                            mapTemp.put(evt.getSortTime(), evt);
                        }
                        LogUtil.d("mapTemp->size:" + mapTemp.size() + " type:" + evtType);
                        //只看收藏:去掉未收藏的事件
                        if (filterFavorite && (!filterNoFavorite)) {
                            // Only favorites wanted: a non-favorite added above leaves both the
                            // list and the map.
                            if (!isFavorite(favoriteLists, evt)) {
                                if (mapTemp.get(evt.getSortTime()) != null) {
                                    tempFileLists.remove(evt);
                                    mapTemp.remove(evt.getSortTime());
                                }
                            }
                        }
                        //只看未收藏:去掉已收藏的事件
                        if ((!filterFavorite) && filterNoFavorite) {
                            if (isFavorite(favoriteLists, evt)) {
                                if (mapTemp.get(evt.getSortTime()) != null) {
                                    tempFileLists.remove(evt);
                                    mapTemp.remove(evt.getSortTime());
                                }
                            }
                        }
                    }
                }
            }
            // arg1 carries the file type so the handler updates the matching counter after
            // replacing events.
            Message msg = handler.obtainMessage();
            msg.what = 1001;
            msg.arg1 = type;
            msg.obj = tempFileLists;
            msg.sendToTarget();
        }
    }

    /**
     * 事件是否在收藏列表中(时间和类型都相同)
     */
    private boolean isFavorite(List<FavoriteEntity> favoriteLists, EventInfo evt) {
        // Linear scan; an event is a favorite when both its sort time string and its type equal a
        // stored favorite's, so a snapshot and a recording with the same time are told apart by
        // type.
        boolean favored = false;
        for (int i = 0; i < favoriteLists.size(); i++) {
            String time = favoriteLists.get(i).getfTime();//收藏的时间
            int type = favoriteLists.get(i).getfEventType();
            if (evt.getSortTime().equals(time) && evt.EventType == type) {
                favored = true;
                break;
            }
        }
        return favored;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first hides the wheel when wheelShowing is set and returns false; otherwise
        // finishWithResult returns the device identity and the case falls through to the default,
        // which passes the key to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (wheelShowing) {
                    wheelShowing = false;
                    Animation bottomSlideHide = AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide);
                    bottomSlideHide.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }
                    });

                    if (viewMode == ViewMode.CHANNEL) {
                    }
                    return false;
                } else {
                    finishWithResult();
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true with no items added, so the options menu stays empty.
        return true;
    }

    @SuppressWarnings("unused")
    private enum ViewMode {
        SEARCH, CHANNEL,
    }


    private ViewMode viewMode;


    /**
     * 刷新数据
     */
    private void refreshList() { //刷新
        //给条目分配标签
        assignTypeHeaders();
        // Headers are reassigned before every redraw because getHeaderId reads the ids they set.
        if (listAdapter != null) {
            LogUtil.d(tag, "================notifyDataSetChanged====================");
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds a copy of the given events to the list on the UI thread and refreshes it.
     */
    private void postAddEvents(List<EventInfo> added) {
        // Copied because callers clear the source list right after posting, before the runnable
        // runs on the handler's thread.
        final List<EventInfo> copy = new ArrayList<>(added);
        handler.post(new Runnable() {
            @Override
            public void run() {
                events.addAll(copy);
                refreshList();
            }
        });
    }

    /**
     * 给条目分配标签
     */
    private void assignTypeHeaders() {
        // Gives each event the header id of its calendar day: the counter starts at 1 and rises
        // when a day is first met, so the first day gets 2. Each event takes the counter's current
        // value, so a header covers one day only when events is grouped by day, e.g. days A, A, B
        // get 2, 2, 3.
        Map<String, Integer> mapTemp = new HashMap<>();
        int type = 1;
        int size = events.size();
        mapTemp.clear();
        for (int i = 0; i < size; i++) {
            EventInfo evt = events.get(i);
            String today = "";
            if (evt.EventType == 19) {
                today = evt.EventTime.getLocalTime(2);
            } else if (evt.EventType == 20) {
                today = evt.EventTime.getLocalTime(2);
            } else {
                today = evt.EventTime.getLocalTime(1);
            }
            // Only the date part before the first space is kept, the same split getHeaderView uses
            // for the header title.
            today = today.split(" ")[0];
            Integer count = mapTemp.get(today);
            if (count == null) {//保存标签名字
                type++;
                mapTemp.put(today, type);
            }
            evt.setType(type);
        }
    }

    /**
     * 返回设备信息并结束
     */
    private void finishWithResult() {
        // Nothing is returned or finished when no camera was found.
        if (camera != null) {
            Bundle bundle = new Bundle();
            bundle.putString("dev_uid", deviceUid);
            bundle.putString("dev_uuid", deviceUuid);
            Intent mIntent = new Intent();
            mIntent.putExtras(bundle);
            setResult(RESULT_OK, mIntent);
            finish();
        }
    }

    /**
     * 查询最近12小时的报警列表
     */
    private void queryRecent() {
        // The window is the last 720 minutes (12 hours) up to now with event type 0;
        // pull-to-refresh is off until the load ends or the dialog times out.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.MINUTE, -720);
        startTime = cal.getTimeInMillis();
        stopTime = System.currentTimeMillis();
        loadOffset = 0;
        eventType = 0;
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(false);

        requestEvents(startTime, stopTime, eventType, channel);
    }

    /**
     * 查询事件
     *
     * @param startTime
     * @param stopTime
     * @param eventType
     * @param channel
     */
    private void requestEvents(long startTime, long stopTime, int eventType, int channel) {
        LogUtil.d("startTime:" + startTime + " stopTime:" + stopTime + " eventType:" + eventType + " channel:" + channel);
        if (camera != null) {
            // 792: 事件列表请求
            camera.sendIOCtrl(0, 792, AVIOCTRLDEFs.SMsgAVIoctrlListEventReq.parseConent(channel, startTime, stopTime, (byte) eventType, (byte) 0));
            // Sorting is reset so the next full list gets sorted again; the progress dialog times
            // out after 15000 ms into dialogTimeout.
            requesting = true;
            sorted = false;
            DialogUtil.showProgressDialog(context, null, 15000);
        }
    }

    /********************************************IRegisterIOTCListener start***********************************************************/
    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        // Session changes of this camera go to the handler as message 1002 with the result code in
        // arg1.
        LogUtil.d(">>>receiveSessionInfo:resultCode:" + resultCode);
        if (this.camera == camera) {
            Message msg = handler.obtainMessage();
            msg.arg1 = resultCode;
            msg.what = 1002;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        // Replies of type 793 are parsed here; every other IO control type is handed to the
        // handler with its channel and bytes, under the type as the message code.
        LogUtil.d(tag, ">>>receiveIOCtrlData:sessionChannel:" + avChannel + "  avIOCtrlMsgType:" + Integer.toHexString(avIOCtrlMsgType));
        if (this.camera == camera) {
            if (avIOCtrlMsgType == 793) {// 事件列表的返回
                // The first reply of a load lists local recordings into receivedEvents so they
                // merge with this batch.
                if (!eventListReady) {
                    loadLocalVideos(true);
                    eventListReady = true;
                }
                // Layout read below: total count little-endian at offset 4, end flag at byte 9,
                // batch count at byte 10, records from offset 12. Shorter replies, or replies with
                // no request outstanding, are ignored.
                if (data.length >= 12 && requesting) {
                    byte endFlag = data[9]; //((byte*)data)[9] = 0:数据发送未完毕, 后面还会继续发送; 1:数据发送完毕, 后面不再发送;
                    byte count = data[10]; //((byte*)data)[10]：返回当前发送给客户端的事件条数
                    LogUtil.d("返回报警列表:是否到结尾(1为结尾):" + endFlag + "\n 当前返回的条数:" + count + "\n 总条数:" + Packet.byteArrayToInt_Little(data, 4) + "集合的大小:" + events.size() + "次数:" + loadStep);
                    if (count > 0) {
                        fullTimeCount = 0;
                        motionCount = 0;
                        int eventSize = AVIOCTRLDEFs.SAvEvent.getTotalSize();
                        // Parses no more records than the bytes hold, e.g. count 5 with room for
                        // only 3 records parses 3.
                        int received = Math.min(count, (data.length - 12) / eventSize);
                        for (int i = 0; i < received; i++) {
                            byte[] time = new byte[8];
                            // Each record starts with 8 bytes of time, followed by the event type
                            // at byte 8 and the status at byte 9.
                            System.arraycopy(data, 12 + i * eventSize, time, 0, 8);
                            //事件的时间
                            CustomCommand.STimeDay mTimeDar = new CustomCommand.STimeDay(time);
                            String time2Trans = mTimeDar.getLocalTime2(this, 1);
                            // Records whose local time string contains 1970 are skipped and not
                            // counted.
                            if (time2Trans.contains("1970")) {
                                continue;
                            } else {
                                byte eventType = data[12 + i * eventSize + 8];
                                byte eventStatus = data[12 + i * eventSize + 9];
                                if (eventType == 0) {
                                    fullTimeCount++;
                                } else if (eventType == 1) {
                                    motionCount++;
                                }
                                // A thumbnail saved earlier for this event is looked up in the
                                // app's files directory under the device UID and the event's local
                                // time.
                                String imageName = deviceUid + "_" + time2Trans + ".jpg";
                                String imagePath = getFilesDir() + "/" + imageName;

                                //已保存的事件缩略图
                                BitmapDrawable dra = null;
                                File file2 = new File(imagePath);
                                if (file2.exists()) {
                                    dra = new BitmapDrawable(CommonUtil.decodeSampledBitmapFromPath(imagePath, 160, 160));
                                }
                                if (dra != null) {
                                    // Only the all tab (tabType 0) keeps camera events; type 0 is
                                    // stored as 18, and records are inserted at the front,
                                    // reversing batch order.
                                    if (tabType == 0) {
                                        if (eventType == 0) {
                                            eventType = 18; //自定义的全时录像
                                        }
                                        receivedEvents.add(0, new EventInfo(eventType, mTimeDar, eventStatus, dra));
                                        if (liveView && eventType == 1) {
                                            liveEvents.add(0, new EventInfo(eventType, mTimeDar, eventStatus, dra));

                                        }
                                    }
                                } else {//将没有图片的全时录像和移动侦测加入列表
                                    if (tabType == 0) {
                                        if (eventType == 0) {
                                            eventType = 18; //自定义的全时录像
                                        }
                                        receivedEvents.add(0, new EventInfo(eventType, mTimeDar, eventStatus));
                                        if (liveView && eventType == 1) {
                                            liveEvents.add(0, new EventInfo(eventType, mTimeDar, eventStatus));
                                        }
                                    }
                                }
                            }
                        }
                        //超过480条后只加入缓存列表,并更新计数
                        if (events.size() <= 480) {
                            // Up to 480 shown events, the batch is posted to the list and kept in
                            // allEvents; beyond that it only goes to allEvents and message 10001
                            // shows allEvents' size as the video count. In live view only the live
                            // motion events are used.
                            if (liveView) {
                                postAddEvents(liveEvents);
                                allEvents.addAll(liveEvents);
                                liveEvents.clear();
                            } else {
                                postAddEvents(receivedEvents);
                                allEvents.addAll(receivedEvents);
                                receivedEvents.clear();
                            }
                        } else {
                            int size;
                            if (liveView) {
                                allEvents.addAll(liveEvents);
                                liveEvents.clear();
                                size = allEvents.size();
                            } else {
                                allEvents.addAll(receivedEvents);
                                receivedEvents.clear();
                                size = allEvents.size();
                            }
                            Message msg = handler.obtainMessage();
                            msg.arg1 = size;
                            msg.what = 10001;
                            msg.sendToTarget();
                        }
                        // loadStep rises only for non-empty batches, so value 6 is the seventh
                        // such batch; it sorts and redraws the list through the handler before the
                        // end arrives.
                        if (loadStep == 6) { // 第6次返回时先排序刷新一次
                            LogUtil.d("文件大小:" + events.size() + " loadVideoSteps:" + loadStep);
                            sorted = true;
                            Message msg = handler.obtainMessage();
                            msg.arg1 = events.size();
                            msg.what = 10000;
                            msg.sendToTarget();
                        }
                        loadStep++;
                        // During a load or refresh every non-empty batch tells the handler to
                        // close the refresh header and restore item clicks.
                        if (refreshing) {
                            handler.sendEmptyMessage(1000);
                        }
                    } else {
                        //count == 0 的情况下也加入缓存列表中
                        allEvents.addAll(receivedEvents);
                        receivedEvents.clear();
                    }
                    // 事件加载完毕
                    if (endFlag == 1) {

                        // End flag 1: the request is finished, allEvents is sorted and message 793
                        // replaces events with it.
                        requesting = false;

                        loadStep = 0;
                        Collections.sort(allEvents);
                        LogUtil.i("返回当前的条数:" + count + "\n移动侦测=" + motionCount + "\n全时录像=" + fullTimeCount + "\n当前集合的大小:" + allEvents.size());
                        handler.sendEmptyMessage(793);//更新的操作
                    }
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("sessionChannel", avChannel);
                bundle.putByteArray("data", data);
                Message msg = new Message();
                msg.what = avIOCtrlMsgType;
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }
    }


    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
        // Channel results go to the handler as message 1003 with the result in arg1.
        LogUtil.d(">>>receiveChannelInfo:sessionChannel:" + avChannel + " resultCode:" + resultCode);
        if (this.camera == camera) {
            Message msg = handler.obtainMessage();
            msg.what = 1003;
            msg.arg1 = resultCode;
            handler.sendMessage(msg);
        }
    }

    /**
     * 重连摄像头
     */
    private void reconnectCamera() {
        // Stops and disconnects channel 0, registers this listener again and reconnects with the
        // device's stored view account; the new session state comes back through
        // receiveSessionInfo.
        DialogUtil.showProgressDialog(context, null, 0);
        LogUtil.d("===============showProgressDialog================");
        camera.stop(0);
        camera.disconnect();
        camera.registerIOTCListener(this);
        camera.connect(deviceUid);
        camera.start(0, deviceInfo.View_Account, deviceInfo.View_Password);
    }

    /**
     * Called when a session reports result 2: resets the retry count and reloads the current tab
     * only when nothing is shown.
     */
    private void reloadIfEmpty() {
        retryCount = 0;
        if (events.size() == 0) {
            events.clear();
            backupEvents.clear();
            allEvents.clear();
            if (tabType == 0) {
                selectAllTab();
                loadEvents(true);
            } else {
                showPictureTab();
            }
        }
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, byte[] buf) {
    }

    @Override
    public void receiveFrameH264Data(Camera arg0, int arg1, byte[] arg2) {

    }


    /**
     * 接受消息的处理
     */
    private Handler handler = new Handler() {
        // Bound to the looper of the thread that creates the activity; the camera callbacks reach
        // the views through the cases below.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1002: //会话状态变化
                    int result = msg.arg1;
                    // Results other than 1 and 2 end the refresh; the first loss reconnects by
                    // itself after 500 ms, later ones ask the user first. Result 2 hides the
                    // progress and reloads when empty; result 1 changes nothing.
                    if (result != 2 && result != 1) {
                        refreshing = false;
                        if (retryCount < 1) {// 断开时重连一次
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    reconnectCamera();
                                }
                            }, 500);
                            retryCount++;
                        } else { //多次断开
                            DialogUtil.showSureAndCancelDialog(context,
                                    new DialogCallback() {
                                        @Override
                                        public void onSureClick() {
                                            reconnectCamera();
                                        }

                                        @Override
                                        public void onCancelClick() {

                                        }
                                    }, getString(R.string.camera_status_lost),
                                    getString(R.string.cancel),
                                    getString(R.string.txt_reconnect_camera));
                        }
                    } else if (result == 2) {
                        DialogUtil.hideProgressDialog();
                        reloadIfEmpty();
                    }
                    break;
                case 793://事件列表加载完毕
                    // Final step of a camera load: events gets every accumulated event, the backup
                    // is taken without the live-view swap, and the video counter and list are
                    // refreshed.
                    DialogUtil.hideProgressDialog();
                    refreshLayout.setEnabled(true);
                    events.clear();
                    events.addAll(allEvents);
                    saveEventsToBackup(true);
                    updateCountLabel(videoType);
                    refreshList();
                    refreshing = false;
                    break;
                case 1000:
                    // Closes the pull-to-refresh header with the finished image and text and
                    // restores the item click listener removed in onRefresh.
                    refreshLayout.setRefreshing(false);
                    headerProgress.setVisibility(View.GONE);
                    headerImage.setImageResource(R.drawable.search_fresh_finish);
                    headerImage.setVisibility(View.VISIBLE);
                    headerText.setText(getString(R.string.search_finish_refresh));
                    eventList.setOnItemClickListener(itemClickListener);
                    break;
                case 1001:
                    // Applies EventFilterTask's result: events is replaced and the counter picked
                    // by arg1 (1 pictures, else videos) is updated.
                    DialogUtil.hideProgressDialog();
                    events.clear();
                    events.addAll((List<EventInfo>) msg.obj);
                    updateCountLabel(msg.arg1);
                    refreshList();
                    break;

                // Mid-load sort and redraw; the progress dialog is hidden once at least 80 events
                // are shown.
                case 10000:
                    Collections.sort(events);
                    refreshList();
                    if (events.size() >= 80) {
                        LogUtil.d("===============================");
                        DialogUtil.hideProgressDialog();//关闭动画
                    }
                    updateCountLabel(videoType);
                    break;

                case 10001:
                    // Shows the number of accumulated events once the visible list has stopped
                    // growing past 480.
                    int videoSize2 = msg.arg1;
                    videoCountText.setText("(" + videoSize2 + ")");
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * 批量加载视频的分类路径
     */
    private String[] dateNames = null;
    private String[] dateValues = null;
    /**
     * Names of the CH folders under the recording directory, refilled by listChannelDirs.
     */
    private List<String> channelDirs = new ArrayList<String>();
    /**
     * Shared buffer refilled by listVideoFiles for one folder at a time; loadLocalVideos copies it
     * out after each call.
     */
    private List<VideoFile> videoFiles = new ArrayList<VideoFile>();
    /**
     * Set on the UI thread once the thumbnail worker has finished; getView shows the default image
     * until then, and loadLocalVideos doesn't start the worker again afterwards.
     */
    private boolean thumbsLoaded = false;

    //保存到每个通道的list中
    private HashMap<Integer, List<VideoFile>> videoFilesByChannel = new HashMap<Integer, List<VideoFile>>();
    //保存视频相对应的缩略图
    private HashMap<String, Bitmap> thumbnailCache = new HashMap<String, Bitmap>();
    //抓拍图片的通道文件夹
    private List<String> snapshotChannelDirs = new ArrayList<String>();
    //抓拍图片的路径
    private final List<String> snapshotPaths = new ArrayList<String>();

    /**
     * Builds type 20 events from the recording files under the device's folder, one list per CH
     * folder, and starts a worker for thumbnails and durations. With fromCamera true they go to
     * receivedEvents for the camera reply to merge; otherwise they replace events directly and
     * finish the load.
     */
    private void loadLocalVideos(boolean fromCamera) {
        LogUtil.d("初始化本地的视频:" + fromCamera);
        recordDir = new File(ConstantUtil.recordFileUrl + deviceUid);//本地视频文件的路径：按设备UID存放
        listChannelDirs(recordDir.getAbsolutePath());

        // 加载本地视频的缩略图
        final List<String> dirs = new ArrayList<String>(channelDirs);
        // The worker gets a copy of the folder names because channelDirs is cleared on the next
        // listing.
        Thread thread0 = new Thread(new Runnable() {
            public void run() {
                //得到本地视频的缩略图
                loadThumbnails(recordDir.getAbsolutePath(), dirs);
            }
        });
        // Each channel's list is a copy, because listVideoFiles clears and refills the shared
        // videoFiles. allVideos collects every channel, and that is what the loop below adds.
        List<VideoFile> allVideos = new ArrayList<VideoFile>();
        for (int i = 0; i < channelDirs.size(); i++) {
            //分配到每个不同的文件夹下面取
            listVideoFiles(recordDir + "/" + channelDirs.get(i));
            List<VideoFile> videoList = new ArrayList<VideoFile>();
            videoList.addAll(videoFiles);
            //将某个通道的所有视频文件放入集合中
            videoFilesByChannel.put(i, videoList);
            allVideos.addAll(videoList);
        }

        // The worker is created on every call but started only until thumbnails have been loaded
        // once.
        if (!thumbsLoaded) {
            thread0.start();
        }

        if (!fromCamera) {
            events.clear();//先清除缓存
        } else {
            receivedEvents.clear();
        }

        // Each recording's time comes from its file name; inserting at index 0 reverses the order,
        // and the local case sorts afterwards.
        for (int i = 0; i < allVideos.size(); i++) {
            VideoFile file = (VideoFile) allVideos.get(i);
            CustomCommand.STimeDay timeDar = parseFileTime(file.getPath());//根据视频文件名得到这个视频文件的时间
            if (fromCamera) {
                receivedEvents.add(0, new EventInfo(20, timeDar, 1, file));
            } else {
                events.add(0, new EventInfo(20, timeDar, 1, file));
            }
        }

        // Local-only load: the list is sorted, allEvents mirrors it, the video counter is saved
        // and message 1000 closes the refresh header.
        if (!fromCamera) {
            refreshing = false;
            Collections.sort(events);
            allEvents.clear();
            allEvents.addAll(events);
            updateCountLabel(videoType);
            handler.sendEmptyMessage(1000);
        }
    }

    //列出目录下的视频文件
    private void listVideoFiles(String videoPath) {
        // Lists every entry of the folder, not only video files, sorted by name; a missing or
        // empty folder leaves videoFiles empty.
        videoFiles.clear();
        File file = new File(videoPath);
        String[] videoNames = file.list();
        if (videoNames != null && videoNames.length > 0) {
            Arrays.sort(videoNames);//排序
            for (String videoName : videoNames) {//循环里面所有的视频文件
                VideoFile videoFile = new VideoFile();
                videoFile.setPath(videoPath + "/" + videoName);
                videoFile.setName(videoName);
                videoFiles.add(videoFile);
            }
        }
    }

    /**
     * Runs on a worker thread over the channel folders copied when it started. Thumbnails and
     * durations are collected here and matched to each VideoFile by path on the UI thread.
     */
    private void loadThumbnails(String rfd, List<String> dirs) {
        // Each file is opened twice, once for a mini thumbnail and once through a MediaPlayer for
        // its duration, so the work grows with the number of recordings; all results are handed to
        // the UI thread in one batch at the end.
        String url = "";
        final HashMap<String, Bitmap> thumbs = new HashMap<String, Bitmap>();
        final HashMap<String, String> durations = new HashMap<String, String>();
        for (int i = 0; i < dirs.size(); i++) {
            //分配到每个不同的目录
            File dir = new File(rfd + "/" + dirs.get(i));

            String[] names = dir.list();
            if (names != null && names.length > 0) {
                Arrays.sort(names);//对视频进行排序
                int k = 0;

                for (int j = 0; j < names.length; j++) {//就是说有的通道下可能没有视频文件
                    //视频的路径
                    url = rfd + "/" + dirs.get(i) + "/" + names[j];
                    // createVideoThumbnail can return null; the null is stored as well, and
                    // getView then sets no background for that row.
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(url, MediaStore.Video.Thumbnails.MINI_KIND);
                    LogUtil.d("加载视频的缩略图:" + url + " i:" + i + " j:" + k + " bmp:" + bitmap);
                    //保存路径
                    thumbs.put(url, bitmap);
                    //读取视频时长
                    MediaPlayer mp = MediaPlayer.create(this, Uri.fromFile(new File(url)));
                    // MediaPlayer.create returns null when the file can't be opened, and then no
                    // duration is recorded; each player is released right after reading.
                    if (mp != null) {
                        Time time = new Time();
                        // The duration in milliseconds is set into a Time and formatted with its
                        // minute and second fields.
                        time.set(mp.getDuration());
                        durations.put(url, time.format("%M:%S"));//分秒
                        mp.release();
                    }
                    k++;
                }
            }
        }
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Thumbnails and durations reach a VideoFile only when the path string built here
                // equals the one listVideoFiles built.
                thumbnailCache.putAll(thumbs);
                for (List<VideoFile> files : videoFilesByChannel.values()) {
                    for (VideoFile file : files) {
                        if (thumbs.containsKey(file.getPath())) {
                            file.setImage(thumbs.get(file.getPath()));
                        }
                        if (durations.containsKey(file.getPath())) {
                            file.setDuration(durations.get(file.getPath()));
                        }
                    }
                }
                thumbsLoaded = true;
                listAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Collects the names of subfolders starting with CH; other entries are ignored and a missing
     * folder gives an empty list.
     */
    private void listChannelDirs(String dir) { //查找目录下有多少个通道文件夹
        channelDirs.clear();
        File file = new File(dir);
        File filesFile[] = file.listFiles();
        if (filesFile != null && filesFile.length > 0) {
            for (File f : filesFile) {
                if (f.isDirectory() && f.getName().startsWith("CH")) {
                    channelDirs.add(f.getName());
                }
            }
        }
    }

    //切换到图片列表
    private void showPictureTab() {
        // Switches to the picture tab and reloads snapshots synchronously on the UI thread behind
        // a progress dialog.
        allTab.setBackgroundResource(R.drawable.btn_selecttype_n);
        motionTab.setBackgroundResource(R.drawable.btn_selecttype_n_sel);
        spinnerText.setText(getString(R.string.event_seltime));
        tabType = 1;
        DialogUtil.showProgressDialog(context, null);
        loadSnapshots();
    }

    //加载本地的抓拍图片
    private void loadSnapshots() {
        // Each CH folder's paths are read by setImagesPath and turned into type 19 events with the
        // time parsed from the file name; the list is sorted after each folder, then backed up and
        // counted as pictures.
        File snapshotDir = new File(ConstantUtil.snapshotFileUrl + deviceUid);
        listSnapshotChannelDirs(snapshotDir.getAbsolutePath());
        events.clear();
        for (int i = 0; i < snapshotChannelDirs.size(); i++) {
            setImagesPath(snapshotDir + "/" + snapshotChannelDirs.get(i));
            for (int j = 0; j < snapshotPaths.size(); j++) {
                String path = snapshotPaths.get(j);
                CustomCommand.STimeDay timeDay = parseFileTime(path);
                events.add(0, new EventInfo(19, timeDay, 1, path));
            }
            Collections.sort(events);
        }
        refreshList();
        // The backup is taken after redrawing; in live view saveEventsToBackup(false) then
        // replaces events with liveEvents.
        saveEventsToBackup(false);
        updateCountLabel(picType);
        DialogUtil.hideProgressDialog();
        refreshing = false;
        handler.sendEmptyMessage(1000);
    }

    private void listSnapshotChannelDirs(String dir) { //查找抓拍目录下有多少个通道文件夹
        snapshotChannelDirs.clear();
        File[] files = new File(dir).listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                if (f.isDirectory() && f.getName().startsWith("CH")) {
                    snapshotChannelDirs.add(f.getName());
                }
            }
        }
    }

    /**
     * Refills snapshotPaths with every entry of one folder, sorted by name and then reversed so
     * the last name comes first; synchronized on the activity.
     */
    public final synchronized void setImagesPath(String dir) {
        snapshotPaths.clear();
        String[] names = new File(dir).list();
        if (names != null && names.length > 0) {
            Arrays.sort(names);
            int length = names.length;
            for (int i = 0; i < length; i++) {
                String path = dir + "/" + names[i];
                snapshotPaths.add(path);
                LogUtil.d(tag, ">>>加载的图片文件:" + path);
            }
            //最新的图片在前
            Collections.reverse(snapshotPaths);
        }
    }

    /**
     * Stores the current size of events as the picture or video count, on the label and in the
     * preferences onCreate reads, and shows the matching empty-state view when the list is empty.
     */
    private void updateCountLabel(int type) {
        int counter = events.size();
        LogUtil.d("当前的类型type:" + type + " count:" + counter);
        SharedPreferences sp = getSharedPreferences("Push Setting", Context.MODE_PRIVATE);
        if (type == picType) {
            picCount = counter;
            emptyText.setText(getString(R.string.event_no_photos));
            emptyIcon.setImageResource(R.drawable.event_nopic);
            picCountText.setText("(" + picCount + ")");
            sp.edit().putString(deviceUid + "_PIC_SIZE", "" + picCount).commit();
        } else {
            videoCount = counter;
            emptyText.setText(getString(R.string.event_no_videos));
            emptyIcon.setImageResource(R.drawable.event_no_video);
            videoCountText.setText("(" + videoCount + ")");
            sp.edit().putString(deviceUid + "_VIDEO_SIZE", "" + videoCount).commit();
        }
        if (events.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }


    /**
     * 根据文件名解析文件时间:图片为 IMG_日期_时间,视频为 日期_时间
     */
    private CustomCommand.STimeDay parseFileTime(String path) {
        // Uses the last path segment split on underscores. Pictures are IMG_yyyyMMdd_HHmmss..., so
        // parts 1 and 2 hold date and time; recordings are yyyyMMdd_HHmmss..., so parts 0 and 1
        // do. Shorter names throw an index exception.
        String str[] = path.split("/");
        String fileName = str[str.length - 1];
        String str2[] = fileName.split("_");
        CustomCommand.STimeDay timeDar;

        if (str2[0].equalsIgnoreCase("IMG")) {
            LogUtil.d(tag, ">>>图片");
            String year = str2[1].substring(0, 4);
            String month = str2[1].substring(4, 6);
            String day = str2[1].substring(6, 8);
            String hour = str2[2].substring(0, 2);
            String minute = str2[2].substring(2, 4);
            String second = str2[2].substring(4, 6);
            LogUtil.d(tag, ">>>year:" + year + " month:" + month + " day:" + day + " hour:" + hour + " minute:" + minute + " second:" + second);
            timeDar = new CustomCommand.STimeDay(year, month, day, hour, minute, second);
        } else {
            LogUtil.d(tag, ">>>视频");
            String year = str2[0].substring(0, 4);
            String month = str2[0].substring(4, 6);
            String day = str2[0].substring(6, 8);
            String hour = str2[1].substring(0, 2);
            String minute = str2[1].substring(2, 4);
            String second = str2[1].substring(4, 6);
            LogUtil.d(tag, ">>>year:" + year + " month:" + month + " day:" + day + " hour:" + hour + " minute:" + minute + " second:" + second);
            timeDar = new CustomCommand.STimeDay(year, month, day, hour, minute, second);
        }
        return timeDar;
    }


    public byte[] getTimeZoneString(byte[] param) {
        // 截取到第一个0字节为止,没有0字节时返回空数组
        int length = 0;
        for (int i = 0; i < param.length; i++) {
            if (param[i] == 0) {
                length = i;
                break;
            }
        }
        // e.g. [65, 66, 0, 67] gives length 2 and returns [65, 66].
        byte[] timezone = new byte[length];
        System.arraycopy(param, 0, timezone, 0, length);
        return timezone;
    }


    //事件列表适配器,按日期分组显示
    public class TestBaseAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {
        /**
         * Reads the activity's events list directly; rows are grouped under headers by the ids
         * assigned in assignTypeHeaders.
         */
        private final Context context;
        private LayoutInflater inflater;
        /**
         * Holder of the row most recently bound; getView sets it before each use.
         */
        private ItemHolder holder;


        public TestBaseAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * The header title is the date part of the event's local time, format 2 for snapshots and
         * recordings and format 1 for camera events, matching the grouping in assignTypeHeaders.
         */
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderHolder holder;
            if (convertView == null) {
                holder = new HeaderHolder();
                convertView = inflater.inflate(R.layout.header, parent, false);
                holder.titleText = (TextView) convertView.findViewById(R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (HeaderHolder) convertView.getTag();
            }

            EventInfo evt = events.get(position);
            String time = null;
            if (evt.EventType == 19) { //19:抓拍图片 ，20：本地录像
                time = evt.EventTime.getLocalTime(2);
            } else if (evt.EventType == 20) {
                time = evt.EventTime.getLocalTime(2);
            } else {
                time = evt.EventTime.getLocalTime(1);

            }

            time = time.split(" ")[0];
            holder.titleText.setText(time);

            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // Rows with the same type value share one sticky header.
            return events.get(position).getType();
        }

        @Override
        public int getCount() {
            return events.size();
        }

        @Override
        public Object getItem(int position) {
            return events.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one row: the camera nickname, the time after the first space, a type label and
         * icon (pressed variant when selected) and a thumbnail.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LogUtil.i("getView--->position:" + position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.event_sticky_listview_item, null);
                holder = new ItemHolder();
                holder.eventText = (TextView) convertView.findViewById(R.id.event);
                holder.cameraNameText = (TextView) convertView.findViewById(R.id.cameraName);
                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                holder.thumbLayout = (FrameLayout) convertView.findViewById(R.id.eventLayout);
                holder.typeIcon = (ImageView) convertView.findViewById(R.id.image_eventtype);
                holder.playIcon = (ImageView) convertView.findViewById(R.id.imageview_2);
                holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.relative);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            final EventInfo event = events.get(position);
            if (event != null) {
                holder.cameraNameText.setText(deviceNickname);
                holder.thumbLayout.setVisibility(View.VISIBLE);

                //编辑模式下选中的条目
                if (event.isEdit()) {
                    holder.rootLayout.setBackgroundResource(R.drawable.bg_eventlist_press);
                } else {
                    holder.rootLayout.setBackgroundResource(R.drawable.bg_eventlist);
                }

                // Snapshots decode their file through CommonUtil with 160 by 160 arguments on
                // every bind, and the result is kept in event.dra.
                if (event.EventType == 19) {
                    String time = event.EventTime.getLocalTime(2);
                    String arr[] = time.split(" ");
                    holder.timeText.setText(arr[1]);
                    holder.eventText.setText(EventStickyDisplayActivity.this.getString(R.string.eventSnapPic));
                    String filePath = event.getPath();
                    File file = new File(filePath);
                    if (file.exists()) {
                        event.dra = new BitmapDrawable(CommonUtil.decodeSampledBitmapFromPath(filePath, 160, 160));
                        holder.thumbLayout.setBackground(event.dra);
                    }

                    if (event.isEdit()) {
                        holder.typeIcon.setImageResource(R.drawable.ic_manultime_press);
                    } else {
                        holder.typeIcon.setImageResource(R.drawable.ic_manultime);
                    }
                } else if (event.EventType == 20) {
                    String time = event.EventTime.getLocalTime(2);
                    String arr[] = time.split(" ");
                    holder.timeText.setText(arr[1]);
                    holder.eventText.setText(EventStickyDisplayActivity.this.getString(R.string.eventLocalRecord));
                    // Recording thumbnails come from thumbnailCache once the worker has finished;
                    // until then the default image and no play icon are shown.
                    if (thumbsLoaded) {
                        String url = events.get(position).getVideoFile().getPath();
                        LogUtil.d("缩略图路径urlMap:" + url);
                        if (thumbnailCache.get(url) != null) {
                            Bitmap bitmap = thumbnailCache.get(url);
                            BitmapDrawable dra = new BitmapDrawable(bitmap);
                            holder.thumbLayout.setBackground(dra);
                        }
                        holder.playIcon.setVisibility(View.VISIBLE);
                    } else {
                        //缩略图未加载完时显示默认图
                        holder.thumbLayout.setBackgroundResource(R.drawable.ic_defaultvideo);
                        holder.playIcon.setVisibility(View.GONE);
                    }

                    if (event.isEdit()) {
                        holder.typeIcon.setImageResource(R.drawable.ic_manultime_press);
                    } else {
                        holder.typeIcon.setImageResource(R.drawable.ic_manultime);

                    }
                } else {//全时录像或移动侦测
                    // Camera events use the thumbnail found when they were parsed, if any,
                    // otherwise the default image.
                    String time = event.EventTime.getLocalTime(1);
                    String arr[] = time.split(" ");
                    holder.timeText.setText(arr[1]);
                    if (event.dra != null) {
                        holder.thumbLayout.setBackground(event.dra);
                        holder.playIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.thumbLayout.setBackgroundResource(R.drawable.ic_defaultvideo);
                        holder.playIcon.setVisibility(View.GONE);
                    }
                    if (event.EventType == 18) { //全时录像
                        if (event.isEdit()) {
                            holder.typeIcon.setImageResource(R.drawable.ic_fulltime_press);
                        } else {
                            holder.typeIcon.setImageResource(R.drawable.ic_fulltime);
                        }
                        holder.eventText.setText(EventStickyDisplayActivity.this.getString(R.string.evttype_fulltime_recording)); //全时录像
                    } else if (event.EventType == 1) { //移动侦测
                        if (event.isEdit()) {
                            holder.typeIcon.setImageResource(R.drawable.ic_motiondetect_press);
                        } else {
                            holder.typeIcon.setImageResource(R.drawable.ic_motiondetect);
                        }
                        holder.eventText.setText(EventStickyDisplayActivity.this.getString(R.string.evttype_motion_detection)); //移动侦测
                    }

                    if (holder.thumbLayout != null && (camera != null)) {
                        // The thumbnail shows only when the status is not 2 and the camera reports
                        // playback support on channel 0; the non-short-circuit & evaluates both.
                        holder.thumbLayout.setVisibility(((event.EventStatus != 2) & (camera.getPlaybackSupported(0))) ? View.VISIBLE : View.GONE);
                    }
                }
            }

            return convertView;
        }

        /**
         * No sections are used, and the index methods map positions to themselves.
         */
        @Override
        public Object[] getSections() {
            return new Object[0];
        }

        @Override
        public int getPositionForSection(int section) {
            return section;
        }

        @Override
        public int getSectionForPosition(int position) {
            return position;
        }

        /**
         * View references of one row, kept as the row view's tag so recycled rows skip
         * findViewById.
         */
        private final class ItemHolder {
            public TextView eventText;
            public TextView cameraNameText;
            public TextView timeText;
            public FrameLayout thumbLayout;
            public ImageView typeIcon;
            public ImageView playIcon;
            public RelativeLayout rootLayout;
        }

        class HeaderHolder {
            TextView titleText;
        }
    }

    /**
     * Wheel adapter over wheelItems, using the shared wheel item layout.
     */
    private class WheelStringAdapter extends AbstractWheelTextAdapter {
        /**
         * Constructor
         */
        protected WheelStringAdapter(Context context) {
            super(context, R.layout.wheel_view_adapter, NO_RESOURCE);
            setItemTextResource(R.id.txt_wheel_item);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }

        @Override
        public int getItemsCount() {
            return wheelItems.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return wheelItems.get(index);
        }
    }

    private class TimeRangeWheelAdapter extends AbstractWheelTextAdapter {
        /**
         * Five labels, the four popup ranges plus a custom range, read from resources when the
         * adapter is built in onCreate.
         */
        private String[] timeLabels = new String[]{
                EventStickyDisplayActivity.this.getText(R.string.tips_search_within_an_hour).toString(),
                EventStickyDisplayActivity.this.getText(R.string.tips_search_within_half_a_day).toString(),
                EventStickyDisplayActivity.this.getText(R.string.tips_search_within_a_day).toString(),
                EventStickyDisplayActivity.this.getText(R.string.tips_search_within_a_week).toString(),
                EventStickyDisplayActivity.this.getText(R.string.tips_search_custom).toString()};


        protected TimeRangeWheelAdapter(Context context) {
            super(context, R.layout.wheel_view_adapter, NO_RESOURCE);
            setItemTextResource(R.id.txt_wheel_item);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }

        @Override
        public int getItemsCount() {
            return timeLabels.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return timeLabels[index];
        }
    }

    @Override
    public void receiveFrameInfo(Camera arg0, int arg1, long arg2, int arg3, int arg4, int arg5, int arg6, int arg7) {

    }


    @Override
    public void dialogTimeout() {
        if (events.size() == 0) {
            requesting = false;
        }
        refreshing = false;
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(true);
    }

    /**
     * 根据视频的删除更新界面显示
     */
    private void decrementVideoCount() {
        // e.g. a stored "7" shows (6) and stores "6"; with nothing stored, the default "0" gives
        // -1.
        SharedPreferences sp = getSharedPreferences("Push Setting", Context.MODE_PRIVATE);
        String size = sp.getString(deviceUid + "_VIDEO_SIZE", "0");
        // The count shown is the stored count minus one, and it is written back so the next
        // deletion counts from it.
        int sizeTemp = Integer.valueOf(size) - 1;
        videoCountText.setText("(" + sizeTemp + ")");
        sp.edit().putString(deviceUid + "_VIDEO_SIZE", "" + sizeTemp).commit();
    }

    /**
     * 根据图片的删除更新界面显示
     */
    private void decrementPicCount() {

        // Works like decrementVideoCount, on the picture count key and label.
        SharedPreferences sp = getSharedPreferences("Push Setting", Context.MODE_PRIVATE);
        String size = sp.getString(deviceUid + "_PIC_SIZE", "0");
        int sizeTemp = Integer.valueOf(size) - 1;
        picCountText.setText("(" + sizeTemp + ")");
        sp.edit().putString(deviceUid + "_PIC_SIZE", "" + sizeTemp).commit();
    }


}
