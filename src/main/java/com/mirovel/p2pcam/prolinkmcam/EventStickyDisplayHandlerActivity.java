/*
 * Shows a camera's recordings for one selected day as a list with a sticky header per date, in two
 * tabs: a video tab that merges the device's event list with local recordings, and a picture tab
 * built from local snapshots. On the video tab with channel 0 connected, requestEvents sends a
 * search and receiveIOCtrlData parses each reply packet. It buffers entries in pendingEvents and
 * allEvents, and hands changes to the UI thread through addEventsOnUi and uiHandler. The adapter
 * reads the events field live, so every change to it is followed by refreshList, which regroups
 * rows by date before redrawing. tempFileLists keeps a copy of the unfiltered list, which
 * EventFilterActivity results and FilterRunnable filter from. A long press enters edit mode, where
 * taps toggle selection and the bottom bar favorites, shares or deletes the selection; per-device
 * counts persist in the "Push Setting" preferences.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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

import com.limxing.library.DataWheelView;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class EventStickyDisplayHandlerActivity extends AppCompatActivity implements DialogUtil.DialogTimeOutCallback, IRegisterIOTCListener
{
	/**
	 * Result codes returned by the picture and video viewers, which are started with request code
	 * 200. onActivityResult treats either one as "the item at the returned position was deleted".
	 */
	final static public int		RESULT_CODE_EXPLOER_PIC				= 500;
	final static public int		RESULT_CODE_EXPLOER_VIDEO			= 600;

	// 编辑状态, 1 为正在编辑, 2 为未在编辑
	private static int							editState;
	// 视频类型
	private static int							iEventType							= 0;
	// 图片类型
	private static int							iEventTypePicture					= 1;

	private ImageButton						channelButton;
	private TextView						channelText;
	private RangeWheelAdapter				rangeWheelAdapter;
	private StringWheelAdapter				stringWheelAdapter;
	/**
	 * Read from the launching intent in onCreate. devUuid and devUid pick the matching DeviceInfo
	 * and MyCamera; devUid also names the local record and snapshot folders and prefixes the count
	 * keys in preferences.
	 */
	private String								devUuid, devUid, devNickname, viewAcc, viewPwd, connStatus;
	private int									cameraChannel;
	// 查询的开始与结束时间
	private long								startTime;
	/**
	 * loadDay sets startTime and endTime to the same selected time; requestEvents passes both to
	 * the device as the search range.
	 */
	private long								endTime;
	private int									eventType;
	private TextView						allTab;
	private SuperSwipeRefreshLayout		refreshLayout;
	private TextView						filterText;
	private LinearLayout					filterLayout;
	private List<LoopVideoItem>			loopVideoItems;
	private View								motionTab;
	private View								allTabView;
	private TextView						historyDateText;
	private ListMode							listMode;
	// 筛选条件
	private boolean								filterAlert;
	/**
	 * These five flags go to EventFilterActivity and come back from it. In FilterRunnable, alert,
	 * all and handler select event types 1, 18 and 20, while favorite and no-favorite select rows
	 * by whether a favorite record exists.
	 */
	private boolean								filterAll;
	private boolean								filterHandler;
	private boolean								filterFavorite;
	private boolean								filterNoFavorite;
	/**
	 * Set by the first reply packet of a search after local recordings are merged into
	 * pendingEvents, so later packets of the same search don't add them again. loadEvents clears
	 * it before each new device search.
	 */
	private boolean								listLoaded;
	/**
	 * True while a device search or pull refresh runs; PullRefreshListener refuses a new refresh
	 * while it is set. The 793 handler, dialogTimeout, onStop and both local loaders clear it.
	 */
	private boolean								isRefreshing;
	/**
	 * Counts reply packets that carried entries during the current search. When it reaches 6 the
	 * UI thread sorts and redraws the partial list early. It returns to 0 on the last packet or
	 * when a pull refresh starts.
	 */
	private int									loadStep;
	private File								recordDir;
	private TextView						motionTabText;
	private LinearLayout					bottomLayout;
	private LinearLayout					backLayout;
	private LinearLayout					favoriteLayout;
	private LinearLayout					shareCallLayout;
	private LinearLayout					uploadCallLayout;
	private LinearLayout					deleteCallLayout;
	private Context							mActivity;

	// 布局头部关联变量
	private ProgressBar					headerProgress;
	private TextView						headerText;
	private ImageView						headerImage;

	private TextView						backText;
	/**
	 * Toggled by the filter button while editing, to select or clear every row; a long press that
	 * enters edit mode resets it to false.
	 */
	private boolean								mIsAllSelected;
	private LinearLayout					emptyLayout;
	private TextView						emptyText;
	private ImageView						emptyIcon;
	private TextView						picCountText;
	private TextView						videoCountText;
	// 图片数量
	private int									picCount;
	// 视频数量
	private int									videoCount;
	/**
	 * Starts from the isLiveView extra. While true, only motion entries (type 1) from device
	 * replies reach the displayed list, and the filter button forces the alert-only filter. A tab
	 * press, pull refresh or applied filter sets it to false.
	 */
	private boolean								liveView;
	/**
	 * Gates parsing in receiveIOCtrlData, so reply packets count only while a request is
	 * outstanding. The last packet, onStop, the picture tab and dialogTimeout on an empty list
	 * clear it.
	 */
	private boolean								isSearching;
	/**
	 * Tells whether events is already in sorted order. requestEvents clears it; loadEvents(false)
	 * and FilterRunnable sort only while it is false.
	 */
	private boolean								isSorted;
	private AlertDialog						dateDialog;
	// 查询的时间
	private long								selectedTime;
	private TestBaseAdapter					listAdapter;
	private MyCamera							camera;
	// 当前显示的列表
	private List<EventInfo>			events								= new ArrayList<EventInfo>();
	// 暂存文件列表 供类型筛选使用
	private List<EventInfo>			tempFileLists						= new ArrayList<EventInfo>();
	// 查询回来的全部列表
	private List<EventInfo>			allEvents							= new ArrayList<EventInfo>();
	// 本次查询返回尚未加入的列表
	private List<EventInfo>			pendingEvents						= new ArrayList<EventInfo>();
	private View								loadingView						= null;
	private StickyListHeadersListView	eventListView						= null;
	private ArrayList<String>				dateOptions						= new ArrayList<String>();
	private boolean								bottomBarShown					= false;
	// 0 为视频, 1 为图片
	private int									currentType						= 1;
	/**
	 * 0 when loadEvents found no camera or channel 0 not connected and fell back to local
	 * recordings, 1 when it queried the device.
	 */
	private int									connState							= 0;
	/**
	 * These hold the same values editState takes (1 editing, 2 normal), but the code compares
	 * editState with the literals.
	 */
	private final int							stateEditing						= 1;
	private final int							stateNormal						= 2;
	SimpleDateFormat							sdf									= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Looked up in onCreate. onStop and reconnect read its ChannelIndex and view credentials
	 * without a null check, so they need a match in DeviceList.
	 */
	private DeviceInfo						deviceInfo							= null;
	// 全天录像数量
	int												fullTimeCount					= 0;
	// 移动侦测数量
	int												motionCount						= 0;
	private String								logTag								= "EventStickyDisplayActivity";
	/**
	 * collectSelected rebuilds this list, in display order, from rows whose edit flag is set.
	 * Favorite, share and delete all act on this snapshot.
	 */
	List<EventInfo>								selectedEvents					= new ArrayList<EventInfo>();
	// 单画面进入时只保留移动侦测
	List<EventInfo>								liveEvents							= new ArrayList<EventInfo>();

	/**
	 * In normal mode (editState 2) a tap opens a viewer. On the picture tab, ImagePagerActivity
	 * gets every path and sort time, starting at the tapped one. On the video tab a local
	 * recording (type 20) opens LocalPlaybackActivity, and any other event opens
	 * PlaybackRdtActivity for device playback. In edit mode a tap only flips that row's selection.
	 */
	private AdapterView.OnItemClickListener	itemClickListener	= new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			LogUtil.d("editState:" + editState + " iEventType:" + currentType);
			if (editState == 2)
			{
				if (currentType == 1)
				{
					ArrayList<String> imageUrls = new ArrayList<String>();
					ArrayList<String> imageTime = new ArrayList<String>();
					// Both lists are built from events in display order. The viewer returns a
					// position, and onActivityResult uses it to remove the same row.
					for (int i = 0; i < events.size(); i++)
					{
						imageUrls.add(events.get(i).getPath());
						imageTime.add(events.get(i).getSortTime());
					}
					Intent imageIntent = new Intent(mActivity, ImagePagerActivity.class);
					imageIntent.putStringArrayListExtra("image_urls", imageUrls);
					imageIntent.putStringArrayListExtra("image_time", imageTime);
					imageIntent.putExtra("image_index", imageUrls.get(position));
					startActivityForResult(imageIntent, 200);
				} else
				{
					isSearching = false;
					EventInfo evt = events.get(position);
					int type = evt.EventType;
					if (evt.EventType == 20)
					{
						Intent intent = new Intent(mActivity, LocalPlaybackActivity.class);
						Bundle bundle2 = new Bundle();
						ArrayList<String> path2 = new ArrayList<>();
						// path2 has one entry per row, so index position lines up with the tapped
						// row, and device events get null. Example: rows [type 1, type 20, type
						// 20] give [null, p1, p2], and position 2 selects p2.
						for (int i = 0; i < events.size(); i++)
						{
							if (events.get(i).EventType == 20)
							{
								path2.add(events.get(i).getVideoFile().getPath());
							} else
							{
								path2.add(null);
							}
						}
						int size2 = path2.size();
						bundle2.putStringArrayList("videos", path2);
						bundle2.putInt("position", position);
						bundle2.putInt("size", size2);
						bundle2.putString("time", evt.getSortTime());
						intent.putExtras(bundle2);
						startActivityForResult(intent, 200);
					} else
					{
						EventInfo eventInfo = events.get(position);
						// The event is marked as viewed before launch. Request code 0 later brings
						// back a snapshot path, which onActivityResult applies to this event as
						// its thumbnail.
						eventInfo.EventStatus = 1;
						Bundle bundle = new Bundle();
						bundle.putString("dev_uid", devUid);
						bundle.putString("dev_uuid", devUuid);
						bundle.putString("dev_nickname", devNickname);
						bundle.putInt("camera_channel", cameraChannel);
						bundle.putInt("event_type", eventInfo.EventType);
						bundle.putLong("event_time", eventInfo.Time);
						bundle.putString("event_uuid", eventInfo.getUUID());
						bundle.putString("view_acc", viewAcc);
						bundle.putString("view_pwd", viewPwd);
						// The raw time bytes travel with the request and come back in the result,
						// where their local time string is compared with each event's.
						bundle.putByteArray("event_time2", eventInfo.EventTime.toByteArray());
						Intent playbackActivityIntent = new Intent();
						playbackActivityIntent.putExtras(bundle);
						playbackActivityIntent.setClass(mActivity, PlaybackRdtActivity.class);
						startActivityForResult(playbackActivityIntent, 0);
					}
				}
			} else
			{
				if (events.get(position).isEdit())
				{
					events.get(position).setEdit(false);
				} else
				{
					events.get(position).setEdit(true);
				}
				// The buttons are recomputed before the redraw so share and delete match the new
				// selection.
				updateEditButtons();
				refreshList();
			}
		}
	};

	/**
	 * Counts automatic reconnects since the last good session. One silent retry is allowed before
	 * the user is asked; reloadIfEmpty resets it to 0.
	 */
	private int									retryCount							= 0;

	/**
	 * Runs list updates on the main looper. 793 ends a search, 1000 ends the pull-refresh header,
	 * 1001 ends filtering, 1002 carries session state, 10000 sorts an early batch and 10001 shows
	 * the running total. Other reply types are posted with their type as what and fall to default.
	 */
	private Handler							uiHandler							= new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				// 事件列表查询结束
				case 793:
				{
					DialogUtil.hideProgressDialog();
					refreshLayout.setEnabled(true);
					// The finished list is copied into tempFileLists so later filters can start
					// from the full result.
					backupEvents(true);
					updateCounts(iEventType);
					refreshList();
					isRefreshing = false;
				}
					break;
				// Ends the refresh header and restores the item click listener that onRefresh
				// removed while loading.
				case 1000:
					refreshLayout.setRefreshing(false);
					eventListView.setEnabled(true);
					headerProgress.setVisibility(View.GONE);
					headerImage.setImageResource(R.drawable.search_fresh_finish);
					headerImage.setVisibility(View.VISIBLE);
					headerText.setText(getString(R.string.search_finish_refresh));
					eventListView.setOnItemClickListener(itemClickListener);
					break;
				// 筛选完成
				case 1001:
					DialogUtil.hideProgressDialog();
					// arg1 carries the file type the filter ran with, so the matching picture or
					// video count is updated from the filtered list.
					updateCounts(msg.arg1);
					refreshList();
					break;
				// 连接状态
				case 1002:
				{
					int resultCode = msg.arg1;
					// Codes other than 1 and 2 take the lost-connection path. Code 1 does nothing
					// here; code 2 also hides the progress dialog and reloads an empty list.
					if (resultCode != 2 && resultCode != 1)
					{
						isRefreshing = false;
						// The first failure schedules a quiet reconnect after 500 ms. Later
						// failures show a dialog whose confirm button reconnects. Example:
						// retryCount 0 schedules a retry and becomes 1; the next failure finds 1
						// and shows the dialog.
						if (retryCount < 1)
						{
							uiHandler.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									reconnect();
								}
							}, 500L);
							retryCount++;
							break;
						}
						DialogUtil.showSureAndCancelDialog(mActivity, new DialogCallback()
						{
							@Override
							public void onSureClick()
							{
								reconnect();
							}

							@Override
							public void onCancelClick()
							{}
						},
								getString(R.string.camera_status_lost),
								getString(R.string.cancel),
								getString(R.string.txt_reconnect_camera));
						break;
					}
					if (resultCode == 2)
					{
						DialogUtil.hideProgressDialog();
						reloadIfEmpty();
					}
				}
					break;
				case 10000:
					Collections.sort(events);
					refreshList();
					// The progress dialog is hidden early only when the partial list already has
					// 80 rows; otherwise it stays until message 793 or its timeout.
					if (events.size() >= 80)
					{
						DialogUtil.hideProgressDialog();
					}
					updateCounts(iEventType);
					break;
				case 10001:
				{
					int iSize = msg.arg1;
					// arg1 is the running size of allEvents from the reply parser, so the video
					// count grows as packets arrive.
					videoCountText.setText("(" + iSize + ")");
				}
					break;
				default:
					break;
			}
		}
	};

	private String[]							dateItems							= null;
	private String[]							timeItems							= null;
	// 录像的通道目录
	private List<String>					mListChannel						= new ArrayList<>();
	/**
	 * Scratch list that loadVideoFiles refills for one channel at a time; loadLocalVideos copies
	 * it before the next channel overwrites it.
	 */
	private List<VideoFile>				mListVideoFile					= new ArrayList<>();
	/**
	 * Set on the UI thread once thumbnails and durations have been attached. Until then the
	 * adapter shows a default image for local recordings, and loadLocalVideos keeps starting the
	 * thumbnail thread on each call.
	 */
	private boolean								mIsThumbnails					= false;
	/**
	 * Maps a channel's position in mListChannel to its files; the thumbnail pass walks every list
	 * here to attach images and durations by path.
	 */
	private HashMap<Integer, List<VideoFile>>	mMapVideoFile		= new HashMap<>();
	/**
	 * Thumbnails keyed by full file path, read by getView for type 20 rows.
	 */
	private HashMap<String, Bitmap>		mMapBitmap						= new HashMap<>();
	// 截图的通道目录
	private List<String>					mListImageChannel				= new ArrayList<>();
	/**
	 * Snapshot paths of the last channel folder setImagesPath scanned, last name first. Deletions
	 * remove paths here too, so it keeps in step with the displayed rows.
	 */
	private final List<String>				mListImage						= new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.event_sticky_display_handler_activity);
		// editState is static, so each new entry resets it to normal; the static scroll listener
		// reads the same field.
		editState = 2;
		mActivity = this;
		loadStep = 0;
		// The default filter turns on all three type filters, excludes favorites and includes
		// non-favorites.
		filterAlert = true;
		filterAll = true;
		filterHandler = true;
		filterFavorite = false;
		filterNoFavorite = true;
		isSearching = false;

		// The launching intent must carry extras, because getExtras is used without a null check
		// and devUuid and devUid are dereferenced below.
		Bundle extras = getIntent().getExtras();
		devUuid = extras.getString("dev_uuid");
		devUid = extras.getString("dev_uid");
		devNickname = extras.getString("dev_nickname");
		cameraChannel = extras.getInt("camera_channel");
		viewAcc = extras.getString("view_acc");
		viewPwd = extras.getString("view_pwd");
		connStatus = extras.getString("conn_status");
		liveView = extras.getBoolean("isLiveView", false);
		LogUtil.i("\u8fdb\u5165\u8fd9\u4e2a\u754c\u9762\u7684\u5165\u53e3(true\u4e3a\u5355\u753b\u9762\u8fdb\u5165):"
				+ liveView + "\u6444\u50cf\u673amDevUID:" + devUid + "\u6444\u50cf\u673a\u540d\u79f0mDevNickName:" + devNickname);

		// A device matches only when both UUID and UID match, ignoring case; if none does,
		// deviceInfo stays null.
		for (DeviceInfo info : NewMultiViewHanlerActivity.DeviceList)
		{
			if (devUuid.equalsIgnoreCase(info.UUID) && devUid.equalsIgnoreCase(info.UID))
			{
				deviceInfo = info;
				break;
			}
		}
		// The camera is matched by UUID alone, and its event count is reset. If none matches,
		// camera stays null, device searches are skipped and only local files load.
		for (MyCamera cam : NewMultiViewHanlerActivity.CameraList)
		{
			if (devUuid.equalsIgnoreCase(cam.getUUID()))
			{
				camera = cam;
				camera.resetEventCount();
				break;
			}
		}

		picCountText = (TextView) findViewById(R.id.eventPicCount);
		videoCountText = (TextView) findViewById(R.id.eventVideoCount);
		eventListView = (StickyListHeadersListView) findViewById(R.id.lstEventList);
		eventListView.setVerticalScrollBarEnabled(false);
		eventListView.setOnItemClickListener(itemClickListener);
		eventListView.setDivider(null);
		eventListView.setDividerHeight(0);

		refreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.refreshable_view);
		// The header's progress bar, text and image are switched by PullRefreshListener and by
		// message 1000 to show the pull, loading and finished states.
		View headerView = LayoutInflater.from(refreshLayout.getContext()).inflate(R.layout.layout_head, null);
		headerProgress = (ProgressBar) headerView.findViewById(R.id.pb_view);
		headerText = (TextView) headerView.findViewById(R.id.text_view);
		headerText.setText(getString(R.string.search_down_refresh));
		headerImage = (ImageView) headerView.findViewById(R.id.image_view);
		headerProgress.setVisibility(View.GONE);
		refreshLayout.setHeaderView(headerView);
		refreshLayout.setOnPullRefreshListener(new PullRefreshListener());

		allTab = (TextView) findViewById(R.id.tx_event_all);
		motionTabText = (TextView) findViewById(R.id.tx_event_motiondetect);
		motionTab = findViewById(R.id.tv_event_motiondetect);
		allTabView = findViewById(R.id.tv_event_all);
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
		favoriteLayout = (LinearLayout) findViewById(R.id.contentBottonFavorite);
		shareCallLayout = (LinearLayout) findViewById(R.id.contentBottonShare);
		uploadCallLayout = (LinearLayout) findViewById(R.id.bottomDownLayout);
		deleteCallLayout = (LinearLayout) findViewById(R.id.contentBottonDel);
		rangeWheelAdapter = new RangeWheelAdapter(this);
		stringWheelAdapter = new StringWheelAdapter(this);
		ImageView tv1 = (ImageView) findViewById(R.id.tv1);

		// Counts saved by earlier visits show at once. They are stored as strings under devUid
		// plus _VIDEO_SIZE or _PIC_SIZE, defaulting to "0".
		SharedPreferences pref = getSharedPreferences("Push Setting", Context.MODE_PRIVATE);
		String videoSize = pref.getString(devUid + "_VIDEO_SIZE", "0");
		String picSize = pref.getString(devUid + "_PIC_SIZE", "0");
		picCountText.setText("(" + picSize + ")");
		videoCountText.setText("(" + videoSize + ")");
		LogUtil.d("\u521d\u59cb\u5316:\u663e\u793a\u7684\u89c6\u9891\u5927\u5c0f\u4e3a:" + videoSize
				+ " \u56fe\u7247\u7684\u5927\u5c0f\u4e3a:" + picSize);

		((TextView) findViewById(R.id.tvHistorySelTime)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectDataDialog(v);
			}
		});
		((TextView) findViewById(R.id.tvHistoryForwardDay)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 前一天
				selectedTime = selectedTime - 86400000L;
				updateDateLabel();
				reloadForDate();
			}
		});
		((TextView) findViewById(R.id.tvHistoryAfterDay)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 后一天
				selectedTime = selectedTime + 86400000L;
				updateDateLabel();
				reloadForDate();
			}
		});
		// Pull-to-refresh is enabled only while the list is scrolled to the top and not in edit
		// mode.
		eventListView.setOnScrollListener(new SwpipeListViewOnScrollListener(refreshLayout));

		backLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// In edit mode, back cancels the selection instead of closing the screen.
				if (editState == 1)
				{
					exitEditMode();
					refreshList();
				} else
				{
					finish();
				}
			}
		});
		allTabView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The video tab jumps to today and, through loadEvents(false), shows allEvents
				// from the last search without querying the device. The counts update before the
				// filters return to their defaults.
				liveView = false;
				selectedTime = System.currentTimeMillis();
				updateDateLabel();
				selectAllTab();
				loadEvents(false);
				updateCounts(iEventType);
				filterAlert = true;
				filterAll = true;
				filterHandler = true;
				filterFavorite = false;
				filterNoFavorite = true;
			}
		});
		motionTab.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The picture tab jumps to today and rescans the snapshot folders through
				// selectMotionTab. With no type filter and both favorite flags on, the next filter
				// run takes FilterRunnable's favorite-only branch.
				isSearching = false;
				liveView = false;
				selectedTime = System.currentTimeMillis();
				updateDateLabel();
				selectMotionTab();
				filterAlert = false;
				filterAll = false;
				filterHandler = false;
				filterFavorite = true;
				filterNoFavorite = true;
			}
		});
		filterLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// In edit mode the filter button becomes select-all or clear-all, toggling every
				// row's edit flag.
				if (editState == 1)
				{
					// 全选或取消全选
					if (mIsAllSelected)
					{
						mIsAllSelected = false;
						setAllEdit(mIsAllSelected);
					} else
					{
						mIsAllSelected = true;
						setAllEdit(mIsAllSelected);
					}
					refreshList();
				} else
				{
					// In live view the filter screen opens with only the alert type on, matching
					// the motion-only list.
					if (liveView)
					{
						filterAlert = true;
						filterAll = false;
						filterHandler = false;
					}
					// While a search is still running, events may hold only part of the results.
					// It is refilled from allEvents and backed up so filtering starts from
					// everything received.
					if (isRefreshing)
					{
						events.clear();
						events.addAll(allEvents);
						backupEvents(false);
					}
					LogUtil.d("tempFileLists->size1:" + tempFileLists.size());
					Intent intent = new Intent();
					intent.setClass(mActivity, EventFilterActivity.class);
					intent.putExtra("INTENT_ARLERT", filterAlert);
					intent.putExtra("INTENT_ALL", filterAll);
					intent.putExtra("INTENT_HANLER", filterHandler);
					intent.putExtra("INTENT_FOVARITE", filterFavorite);
					intent.putExtra("INTENT_NOFOVARITE", filterNoFavorite);
					intent.putExtra("INTENT_FILETYPE", currentType);
					startActivityForResult(intent, 3);
				}
			}
		});

		loopVideoItems = new ArrayList<>();
		LoopVideoItem hourItem = new LoopVideoItem();
		hourItem.setLvName(getString(R.string.tips_search_within_an_hour));
		loopVideoItems.add(hourItem);
		LoopVideoItem halfDayItem = new LoopVideoItem();
		halfDayItem.setLvName(getString(R.string.tips_search_within_half_a_day));
		loopVideoItems.add(halfDayItem);
		LoopVideoItem dayItem = new LoopVideoItem();
		dayItem.setLvName(getString(R.string.tips_search_within_a_day));
		loopVideoItems.add(dayItem);
		LoopVideoItem weekItem = new LoopVideoItem();
		weekItem.setLvName(getString(R.string.tips_search_within_a_week));
		loopVideoItems.add(weekItem);

		// 长按进入编辑模式
		eventListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				int type = events.get(position).EventType;
				refreshLayout.setEnabled(false);
				editState = 1;
				mIsAllSelected = false;
				events.get(position).setEdit(true);
				refreshList();
				updateEditBar();
				updateEditButtons();
				return true;
			}
		});
		favoriteLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Each selected row is stored as a favorite under its event type and sort time,
				// the same pair isFavorite compares. The database is opened and closed once per
				// item.
				collectSelected();
				for (int i = 0; i < selectedEvents.size(); i++)
				{
					EventInfo info = selectedEvents.get(i);
					String sortTime = info.getSortTime();
					int type = info.EventType;
					DatabaseManager db = DatabaseManager.getInstance(mActivity);
					db.open();
					db.createFavorite(type, sortTime);
					db.close();
				}
				Toast.makeText(mActivity, getString(R.string.favoriteSuccess), Toast.LENGTH_SHORT).show();
				exitEditMode();
				refreshList();
			}
		});
		shareCallLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				List<String> imagePaths = new ArrayList<>();
				List<String> videoPaths = new ArrayList<>();
				collectSelected();
				for (int i = 0; i < selectedEvents.size(); i++)
				{
					EventInfo info = selectedEvents.get(i);
					// Only snapshots (19) and local recordings (20) have local files to share. A
					// selection of device events only yields two empty lists and shows the
					// unknown-type dialog.
					if (info.EventType == 19)
					{
						imagePaths.add(info.getPath());
					}
					if (info.EventType == 20)
					{
						videoPaths.add(info.getVideoFile().getPath());
					}
				}
				if (imagePaths.size() == 0 && videoPaths.size() == 0)
				{
					Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(mActivity,
							getText(R.string.tips_check_unknown).toString(),
							getText(R.string.ok).toString(), 1);
					dialog.setCanceledOnTouchOutside(false);
					dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
					dialog.show();
				} else if (imagePaths.size() > 0 && videoPaths.size() > 0)
				{
					// 图片与视频不能一起分享
					Toast.makeText(mActivity, getString(R.string.do_not_share_phone_video_together), Toast.LENGTH_LONG).show();
				} else
				{
					if (imagePaths.size() > 0 && videoPaths.size() == 0)
					{
						ImageAndVideoShare.sendMultiple(mActivity, "image", "title", "hello,share my photo", imagePaths, "image/*");
					}
					if (videoPaths.size() > 0 && imagePaths.size() == 0)
					{
						ImageAndVideoShare.sendMultiple(mActivity, "video", "title", "hello,share my video", videoPaths, "video/*");
					}
				}
			}
		});
		uploadCallLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{}
		});
		deleteCallLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				collectSelected();
				LogUtil.d("\u5f53\u524d\u5220\u9664\u7684\u7c7b\u578b:" + currentType
						+ " \u6587\u4ef6\u4e2a\u6570:" + selectedEvents.size()
						+ " \u5168\u90e8\u6587\u4ef6\u7684\u4e2a\u6570:" + events.size());
				// On the picture tab, each selected file is deleted from disk if it exists. It is
				// then removed from events, tempFileLists and mListImage, and the picture count is
				// recomputed from what remains.
				if (currentType == 1)
				{
					DialogUtil.showDialogOperateConfirm(mActivity, new DialogCallback()
					{
						@Override
						public void onSureClick()
						{
							List<String> deletedPaths = new ArrayList<>();
							for (int i = 0; i < selectedEvents.size(); i++)
							{
								File file = new File(selectedEvents.get(i).getPath());
								if (file.exists())
								{
									file.delete();
								}
								deletedPaths.add(selectedEvents.get(i).getPath());
							}
							events.removeAll(selectedEvents);
							mListImage.removeAll(deletedPaths);
							tempFileLists.removeAll(selectedEvents);
							exitEditMode();
							refreshList();
							updateCounts(iEventTypePicture);
						}

						@Override
						public void onCancelClick()
						{}
					},
							getString(R.string.displayDelFileConfirm),
							getString(R.string.cancel),
							getString(R.string.ok));
				} else
				{
					DialogUtil.showDialogOperateConfirm(mActivity, new DialogCallback()
					{
						@Override
						public void onSureClick()
						{
							// On the video tab only local recordings (20) are deleted from disk,
							// but every selected row, device events included, leaves events and
							// tempFileLists.
							for (int i = 0; i < selectedEvents.size(); i++)
							{
								if (selectedEvents.get(i).EventType != 20)
								{
									continue;
								}
								File file = new File(selectedEvents.get(i).getVideoFile().getPath());
								if (file.exists())
								{
									file.delete();
								}
							}
							events.removeAll(selectedEvents);
							tempFileLists.removeAll(selectedEvents);
							exitEditMode();
							refreshList();
							updateCounts(iEventType);
						}

						@Override
						public void onCancelClick()
						{}
					},
							getString(R.string.displayDelFileConfirm),
							getString(R.string.cancel),
							getString(R.string.ok));
				}
			}
		});

		historyDateText = (TextView) findViewById(R.id.historyDate);
		historyDateText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectDataDialog(v);
			}
		});

		// The adapter reads events directly, so each change to that list needs
		// notifyDataSetChanged, usually through refreshList.
		if (listAdapter == null)
		{
			listAdapter = new TestBaseAdapter(mActivity);
			eventListView.setAdapter(listAdapter);
		}
		// The screen opens on the video tab for today; loadEvents(true) either queries the device
		// or shows local recordings.
		selectAllTab();
		selectedTime = System.currentTimeMillis();
		updateDateLabel();
		loadEvents(true);
	}

	/**
	 * Marks the video tab as selected and sets currentType to 0; callers start loading separately.
	 */
	private void selectAllTab()
	{
		allTabView.setBackgroundResource(R.drawable.btn_selecttype_n_sel);
		motionTab.setBackgroundResource(R.drawable.btn_selecttype_n);
		currentType = 0;
	}

	/**
	 * Opens a wheel date picker preset to selectedTime. OK stores the chosen time and reloads that
	 * day through reloadForDate; Cancel only closes the dialog.
	 */
	public void selectDataDialog(View v)
	{
		View view = View.inflate(this, R.layout.history_date_pick_dialog, null);

		DataWheelView myDatePickerDialog = (DataWheelView) view.findViewById(R.id.startLoopViewData);
		myDatePickerDialog.setTitleName(getString(R.string.sel_date));
		Calendar curCal = Calendar.getInstance();
		curCal.setTimeInMillis(selectedTime);
		myDatePickerDialog.setDateWithUser(curCal.get(Calendar.YEAR), curCal.get(Calendar.MONTH), curCal.get(Calendar.DAY_OF_MONTH));

		dateDialog = new AlertDialog.Builder(this).setView(view).create();
		dateDialog.show();

		myDatePickerDialog.setListenerCancelClick(new DataWheelView.OnListenerCancelClick()
		{
			@Override
			public void selectCancelData()
			{
				dateDialog.cancel();
			}
		});
		myDatePickerDialog.setListenerOKClick(new DataWheelView.OnListenerOKClick()
		{
			@Override
			public void selectData(long time)
			{
				dateDialog.cancel();
				selectedTime = time;
				updateDateLabel();
				reloadForDate();
			}
		});
	}

	/**
	 * With flag true a fresh load starts. If there is no camera or channel 0 is not connected,
	 * local recordings of the selected day load synchronously; otherwise a device search is sent
	 * and its results arrive through receiveIOCtrlData. With flag false, allEvents is shown again
	 * and sorted only if this search hasn't sorted yet.
	 */
	private void loadEvents(boolean flag)
	{
		LogUtil.d("\u521d\u59cb\u5316\u89c6\u9891\u6570\u636e:" + events.size());
		if (events.size() > 0)
		{
			LogUtil.d(" \u89c6\u9891\u6570\u636e\u5b58\u5728\u8001\u6570\u636e,\u6e05\u9664\u6570\u636e:" + events.size());
			events.clear();
			listLoaded = false;
		}
		if (flag)
		{
			if (camera == null || !camera.isChannelConnected(0))
			{
				// 未连接时只加载本地录像
				connState = 0;
				loadLocalVideos(false);
				backupEvents(false);
				refreshList();
			} else
			{
				// With channel 0 connected, the device is queried.
				connState = 1;
				// Cleared so the first reply packet merges local recordings into pendingEvents.
				listLoaded = false;
				isRefreshing = true;
				loadDay(selectedTime);
			}
		} else
		{
			events.addAll(allEvents);
			if (!isSorted)
			{
				isSorted = true;
				Collections.sort(events);
			}
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Rebuilds selectedEvents from rows with the edit flag set; it stays empty when nothing is
	 * selected.
	 */
	private void collectSelected()
	{
		selectedEvents.clear();
		if (events != null && events.size() > 0)
		{
			for (EventInfo item : events)
			{
				if (item.isEdit())
				{
					selectedEvents.add(item);
				}
			}
		}
	}

	// 在界面线程中更新显示列表
	private void addEventsOnUi(List<EventInfo> items, final boolean replace)
	{
		// The items are copied at call time because callers clear pendingEvents or liveEvents
		// right after. The Runnable may run later on the UI thread and must not see those changes.
		final List<EventInfo> copy = new ArrayList<EventInfo>(items);
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (replace)
				{
					events.clear();
				}
				events.addAll(copy);
			}
		});
	}

	/**
	 * Copies the current events into tempFileLists; the flag argument does not change what is
	 * copied.
	 */
	private void backupEvents(boolean flag)
	{
		tempFileLists.clear();
		tempFileLists.addAll(events);
	}

	/**
	 * In edit mode this shows the bottom action bar, turns the filter and back buttons into the
	 * all and cancel labels, and makes both tabs unclickable so currentType stays fixed while rows
	 * are selected. Normal mode restores icons and clickable tabs.
	 */
	private void updateEditBar()
	{
		if (editState == 1)
		{
			bottomLayout.setVisibility(View.VISIBLE);
			filterText.setText(getString(R.string.displayAll));
			filterText.setBackground(null);
			backText.setText(getString(R.string.displayCancel));
			backText.setBackground(null);
			allTabView.setClickable(false);
			motionTab.setClickable(false);
		} else
		{
			bottomLayout.setVisibility(View.GONE);
			filterText.setText("");
			filterText.setBackgroundResource(R.drawable.event_filter);
			backText.setText("");
			backText.setBackgroundResource(R.drawable.btn_back);
			allTabView.setClickable(true);
			motionTab.setClickable(true);
		}
	}

	/**
	 * Returns to normal mode, re-enables pull-to-refresh, restores the top bar and clears every
	 * row's edit flag. Callers then call refreshList to redraw.
	 */
	private void exitEditMode()
	{
		LogUtil.d("-------------setEnabled------------------true-----");
		editState = 2;
		refreshLayout.setEnabled(true);
		updateEditBar();
		if (events != null && events.size() > 0)
		{
			int iSize = events.size();
			for (int i = 0; i < iSize; i++)
			{
				if (events.get(i).isEdit())
				{
					events.get(i).setEdit(false);
				}
			}
		}
	}

	private void setAllEdit(boolean edit)
	{
		if (events != null && events.size() > 0)
		{
			int iSize = events.size();
			for (int i = 0; i < iSize; i++)
			{
				events.get(i).setEdit(edit);
			}
		}
	}

	/**
	 * The last selected item in display order decides the buttons: a device event hides share,
	 * upload and delete, while a snapshot or recording shows share and delete. An empty selection
	 * leaves them as they were. Example: [20, 1] ends hidden; [1, 20] ends visible.
	 */
	private void updateEditButtons()
	{
		collectSelected();

		for (int i = 0; i < selectedEvents.size(); i++)
		{
			EventInfo item = selectedEvents.get(i);

			if (item.EventType != 20 && item.EventType != 19)
			{
				shareCallLayout.setVisibility(View.GONE);
				uploadCallLayout.setVisibility(View.GONE);
				deleteCallLayout.setVisibility(View.GONE);
			} else
			{
				shareCallLayout.setVisibility(View.VISIBLE);
				deleteCallLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Drops pending messages and delayed reconnects so none of them reach views after
		// destruction.
		uiHandler.removeCallbacksAndMessages(null);
		if (camera != null)
		{
			camera.unregisterIOTCListener(this);
		}
		System.gc();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if (camera != null)
		{
			// The listener is registered on every start and removed in onStop, so replies are
			// handled only while the screen is visible. This activity also becomes DialogUtil's
			// timeout target.
			camera.registerIOTCListener(this);
			DialogUtil.dialogTimeout = this;
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		if (camera != null)
		{
			// 请求视频模式
			camera.sendIOCtrl(0, 38438, AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(deviceInfo.ChannelIndex));
			isRefreshing = false;
			isSearching = false;
			DialogUtil.dialogTimeout = null;
			camera.unregisterIOTCListener(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// A result from PlaybackRdtActivity: the returned snapshot becomes the thumbnail of the
		// first event whose UUID and local time string both match. Nothing changes if the file is
		// missing.
		if (requestCode == 0 && resultCode == RESULT_OK)
		{
			Bundle bundle = intent.getExtras();
			String uuid = bundle.getString("event_uuid");
			String imgPath = bundle.getString("file_path");
			byte[] timeBytes = bundle.getByteArray("event_time2");

			String stime = new CustomCommand.STimeDay(timeBytes).getLocalTime2(mActivity, 1);

			if (stime != null && imgPath != null)
			{
				for (EventInfo info : events)
				{
					if (info.getUUID().equalsIgnoreCase(uuid))
					{
						String time = info.EventTime.getLocalTime2(mActivity, 1);

						if (time != null && time.equals(stime))
						{
							if (new File(imgPath).exists())
							{
								info.dra = new BitmapDrawable(CommonUtil.decodeSampledBitmapFromPath(imgPath, 160, 160));
								refreshList();
							}
							return;
						}
					}
				}
				return;
			}
		} else if (requestCode == 200 && resultCode == RESULT_CODE_EXPLOER_PIC)
		{
			Bundle bundle = intent.getExtras();
			String path = bundle.getString("path");
			int position = bundle.getInt("position");
			LogUtil.d("===\u5220\u9664\u56fe\u7247:" + path + " \u4f4d\u7f6e:" + position);
			EventInfo f = events.get(position);
			events.remove(f);
			tempFileLists.remove(f);
			mListImage.remove(path);
			decrementPicCount();
			refreshList();
		} else if (requestCode == 200 && resultCode == RESULT_CODE_EXPLOER_VIDEO)
		{
			Bundle bundle = intent.getExtras();
			String path = bundle.getString("path");
			int position = bundle.getInt("position");
			LogUtil.d("===\u5220\u9664\u89c6\u9891:" + path + " \u4f4d\u7f6e:" + position);
			EventInfo f = events.get(position);
			events.remove(f);
			tempFileLists.remove(f);
			decrementVideoCount();
			refreshList();
		} else if (requestCode == 1 && resultCode == RESULT_OK)
		{
			Bundle bundle = intent.getExtras();
			startTime = bundle.getLong("start_time");
			endTime = bundle.getLong("stop_time");
			eventType = bundle.getInt("event_type");
			requestEvents(startTime, endTime, eventType, cameraChannel);
		} else if (requestCode == 3 && resultCode == RESULT_OK)
		{
			liveView = false;
			Bundle bundle = intent.getExtras();
			boolean alertOn = bundle.getBoolean("INTENT_ARLERT");
			boolean allOn = bundle.getBoolean("INTENT_ALL");
			boolean handleOn = bundle.getBoolean("INTENT_HANLER");
			boolean favoriteOn = bundle.getBoolean("INTENT_FOVARITE");
			boolean noFavoriteOn = bundle.getBoolean("INTENT_NOFOVARITE");
			int type = bundle.getInt("INTENT_FILETYPE");
			filterAlert = alertOn;
			filterAll = allOn;
			filterHandler = handleOn;
			filterFavorite = favoriteOn;
			filterNoFavorite = noFavoriteOn;
			LogUtil.d("alert:" + alertOn + " all:" + allOn + " handler:" + handleOn + " favorite:"
					+ favoriteOn + " favoriteNo:" + noFavoriteOn + " resultType" + type);
			LogUtil.d("tempFileLists->size:" + tempFileLists.size());
			// Example: 30 rows were filtered down to 12. tempFileLists still has 30, so filtering
			// restarts from all 30 instead of narrowing the 12.
			if (tempFileLists.size() > events.size())
			{
				events.clear();
				events.addAll(tempFileLists);
			}
			// Filtering runs off the UI thread and events is replaced on the UI thread. It reports
			// back with message 1001 carrying the file type.
			new Thread(new FilterRunnable(type)).start();
		}
	}

	// 判断是否为收藏
	private boolean isFavorite(List<FavoriteEntity> list, EventInfo file)
	{
		boolean isFavorite = false;
		for (int i = 0; i < list.size(); i++)
		{
			// A match needs both the same sort time string and the same event type; the first hit
			// ends the scan, and an empty list gives false.
			if (file.getSortTime().equals(list.get(i).getfTime())
					&& file.EventType == list.get(i).getfEventType())
			{
				isFavorite = true;
				break;
			}
		}
		return isFavorite;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean entry = false;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// If bottomBarShown is set, back clears it and stops there. Otherwise
				// finishWithResult runs, and the key then falls through to the default back
				// handling.
				if (bottomBarShown)
				{
					bottomBarShown = false;
					Animation hideAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.bottombar_slide_hide);
					hideAnimation.setAnimationListener(new Animation.AnimationListener()
					{
						@Override
						public void onAnimationStart(Animation animation)
						{}

						@Override
						public void onAnimationRepeat(Animation animation)
						{}

						@Override
						public void onAnimationEnd(Animation animation)
						{}
					});

					if (listMode == ListMode.CHANNEL)
					{
					}
					break;
				}
				finishWithResult();
				// falls through
			default:
				entry = super.onKeyDown(keyCode, event);
				break;
		}
		return entry;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Configuration cfg = getResources().getConfiguration();
		if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{}
		else if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT)
		{}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	/**
	 * Regroups rows by date before notifying, because getHeaderId reads the group that
	 * assignDateGroups stored on each item.
	 */
	private void refreshList()
	{
		assignDateGroups();
		if (listAdapter != null)
		{
			LogUtil.d(logTag, "================notifyDataSetChanged====================");
			listAdapter.notifyDataSetChanged();
		}
	}

	// 按日期分组, 每一天一个头部
	private void assignDateGroups()
	{
		// Gives each new date the next number, starting at 2, and stores it as the item's type,
		// which becomes its header id. A row whose date was seen before takes the current number,
		// so dates group correctly only when their rows sit together, as after sorting. Example:
		// sorted dates A, A, B give 2, 2, 3.
		Map<String, Integer> daysMap = new HashMap<String, Integer>();
		daysMap.clear();

		int group = 1;
		for (int i = 0; i < events.size(); i++)
		{
			EventInfo file = events.get(i);
			String time = null;
			if (file.EventType == 19)
			{
				time = file.EventTime.getLocalTime(2);
			} else if (file.EventType == 20)
			{
				time = file.EventTime.getLocalTime(2);
			} else
			{
				time = file.EventTime.getLocalTime(1);
			}

			// The date is the text before the first space of the local time string. Snapshots and
			// recordings use getLocalTime(2); device events use getLocalTime(1).
			String d = time.split(" ")[0];
			if (daysMap.get(d) == null)
			{
				group++;
				daysMap.put(d, group);
			}
			file.setType(group);
		}
	}

	private void finishWithResult()
	{
		// The device ids are returned and the screen finishes only when a camera was found.
		if (camera != null)
		{
			Bundle bundle = new Bundle();
			bundle.putString("dev_uid", devUid);
			bundle.putString("dev_uuid", devUuid);

			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private void updateDateLabel()
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		historyDateText.setText(dateFormat.format(Long.valueOf(selectedTime)));
	}

	/**
	 * Clears the shown list, the backup and allEvents, then reloads the current tab for
	 * selectedTime; the picture tab reloads through selectMotionTab.
	 */
	private void reloadForDate()
	{
		updateDateLabel();
		events.clear();
		listAdapter.notifyDataSetChanged();
		tempFileLists.clear();
		allEvents.clear();
		if (currentType == 0)
		{
			selectAllTab();
			loadEvents(true);
		} else
		{
			selectMotionTab();
		}
	}

	/**
	 * Sends a search with start and end both set to the given time and event type 0.
	 * Pull-to-refresh stays disabled until message 793 or dialogTimeout enables it.
	 */
	private void loadDay(long time)
	{
		startTime = time;
		endTime = time;
		selectedTime = time;
		eventType = 0;
		refreshLayout.setRefreshing(false);
		refreshLayout.setEnabled(false);
		requestEvents(startTime, endTime, eventType, cameraChannel);
	}

	/**
	 * Without a camera nothing is sent and no progress dialog appears. Otherwise the search
	 * starts, isSorted is cleared and a progress dialog is shown with 15000 passed as its time
	 * argument.
	 */
	private void requestEvents(long startTime, long stopTime, int eventType, int channel)
	{
		LogUtil.d("startTime:" + startTime + " stopTime:" + stopTime + " eventType:" + eventType + " channel:" + channel);

		if (camera != null)
		{
			// 请求事件列表
			camera.sendIOCtrl(0, 792, AVIOCTRLDEFs.SMsgAVIoctrlListEventReq.parseConent(channel, startTime, stopTime, (byte) eventType, (byte) 0));
			isSearching = true;
			isSorted = false;
			DialogUtil.showProgressDialog(mActivity, null, 15000);
		}
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data)
	{
		LogUtil.d(logTag, ">>>receiveIOCtrlData:sessionChannel:" + sessionChannel + "  avIOCtrlMsgType:" + Integer.toHexString(avIOCtrlMsgType));
		// Only replies from this activity's own camera are handled.
		if (this.camera == camera)
		{
			// 事件列表返回
			if (avIOCtrlMsgType == 793)
			{
				// The first reply packet of a search merges local recordings into pendingEvents
				// (flag true), so they reach the list with the first batch.
				if (!listLoaded)
				{
					loadLocalVideos(true);
					listLoaded = true;
				}
				// Packets shorter than the 12-byte header, or arriving when no search is active,
				// are dropped.
				if (data.length >= 12 && isSearching)
				{
					// 是否为最后一包 (1 为结尾)
					byte last = data[9];
					// 当前条数
					byte count = data[10];
					LogUtil.d("\u8fd4\u56de\u62a5\u8b66\u5217\u8868:\u662f\u5426\u5230\u7ed3\u5c3e(1\u4e3a\u7ed3\u5c3e):"
							+ last + " \u5f53\u524d\u8fd4\u56de\u7684\u6761\u6570:" + count
							+ " \u603b\u6761\u6570:" + Packet.byteArrayToInt_Little(data, 4)
							+ "\u96c6\u5408\u7684\u5927\u5c0f:" + events.size() + "\u6b21\u6570:" + loadStep);
					if (count > 0)
					{
						fullTimeCount = 0;
						motionCount = 0;
						int size = AVIOCTRLDEFs.SAvEvent.getTotalSize();
						// Entry i starts at 12 + i*size: 8 time bytes, then type at +8 and status
						// at +9. The loop stops at count or when an entry's first 10 bytes would
						// pass the end of data. Example, taking size as 16: entry 2 starts at 44
						// and needs data.length of at least 54.
						for (int i = 0; i < count && i * size + 12 + 10 <= data.length; i++)
						{
							byte[] atime = new byte[8];
							System.arraycopy(data, i * size + 12, atime, 0, 8);
							CustomCommand.STimeDay alarmTime = new CustomCommand.STimeDay(atime);
							String localTime = alarmTime.getLocalTime2(mActivity, 1);
							// Entries whose local time contains 1970 are skipped.
							if (!localTime.contains("1970"))
							{
								byte type = data[i * size + 12 + 8];
								byte status = data[i * size + 12 + 9];
								if (type == 0)
								{
									fullTimeCount++;
								} else if (type == 1)
								{
									motionCount++;
								}
								// A snapshot stored as devUid_localTime.jpg in the app's files
								// directory becomes the entry's thumbnail when it exists.
								String fileName = devUid + "_" + localTime + ".jpg";
								String path = getFilesDir() + "/" + fileName;
								BitmapDrawable dra = null;
								if (new File(path).exists())
								{
									dra = new BitmapDrawable(CommonUtil.decodeSampledBitmapFromPath(path, 160, 160));
								}
								if (dra != null)
								{
									// Entries are kept only on the video tab (currentType 0). Type
									// 0 becomes 18, which the adapter and filters show as
									// full-time recording. New entries go to the front, which
									// reverses packet order until the list is sorted.
									if (currentType == 0)
									{
										// 全天录像
										if (type == 0)
										{
											type = 18;
										}
										pendingEvents.add(0, new EventInfo(type, alarmTime, status, dra));
										if (liveView && type == 1)
										{
											liveEvents.add(0, new EventInfo(type, alarmTime, status, dra));
										}
									}
								} else if (currentType == 0)
								{
									if (type == 0)
									{
										type = 18;
									}
									pendingEvents.add(0, new EventInfo(type, alarmTime, status));
									if (liveView && type == 1)
									{
										liveEvents.add(0, new EventInfo(type, alarmTime, status));
									}
								}
							}
						}
						int total;
						// While events holds at most 480 rows, each batch is also shown at once;
						// past that only allEvents grows, and the whole list appears when the last
						// packet replaces events. In live view only the motion entries move on.
						if (events.size() <= 480)
						{
							if (liveView)
							{
								addEventsOnUi(liveEvents, false);
								allEvents.addAll(liveEvents);
								liveEvents.clear();
								total = allEvents.size();
							} else
							{
								addEventsOnUi(pendingEvents, false);
								allEvents.addAll(pendingEvents);
								pendingEvents.clear();
								total = allEvents.size();
							}
						} else if (liveView)
						{
							allEvents.addAll(liveEvents);
							liveEvents.clear();
							total = allEvents.size();
						} else
						{
							allEvents.addAll(pendingEvents);
							pendingEvents.clear();
							total = allEvents.size();
						}
						Message msgT = uiHandler.obtainMessage();
						msgT.arg1 = total;
						msgT.what = 10001;
						msgT.sendToTarget();

						// On the seventh packet with entries (loadStep 6), message 10000 sorts and
						// redraws the partial list.
						if (loadStep == 6 && allEvents.size() != 0)
						{
							LogUtil.d("\u6587\u4ef6\u5927\u5c0f:" + events.size() + " loadVideoSteps:" + loadStep);
							isSorted = true;
							Message msgT1 = uiHandler.obtainMessage();
							msgT1.arg1 = events.size();
							msgT1.what = 10000;
							msgT1.sendToTarget();
						}
						loadStep++;
						if (isRefreshing)
						{
							uiHandler.sendEmptyMessage(1000);
						}
					} else
					{
						// A packet without entries still moves whatever pendingEvents holds into
						// allEvents, including merged local recordings.
						allEvents.addAll(pendingEvents);
						pendingEvents.clear();
					}
					// On the last packet (data[9] == 1), allEvents is sorted and replaces events.
					// Both the replacement and message 793 go through the main looper in that
					// order, so the 793 handler sees the complete list.
					if (last == 1)
					{
						isSearching = false;
						loadStep = 0;
						Collections.sort(allEvents);
						addEventsOnUi(allEvents, true);
						LogUtil.i("\u8fd4\u56de\u5f53\u524d\u7684\u6761\u6570:" + count
								+ "\n\u79fb\u52a8\u4fa6\u6d4b=" + motionCount + "\n\u5168\u65f6\u5f55\u50cf=" + fullTimeCount
								+ "\n\u5f53\u524d\u96c6\u5408\u7684\u5927\u5c0f:" + events.size());
						uiHandler.sendEmptyMessage(793);
					}
				}
			} else
			{
				// Other reply types go to uiHandler with the session channel and raw bytes in a
				// Bundle, using the message type as what.
				Bundle bundle = new Bundle();
				bundle.putInt("sessionChannel", sessionChannel);
				bundle.putByteArray("data", data);
				Message msg = new Message();
				msg.what = avIOCtrlMsgType;
				msg.setData(bundle);
				uiHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void receiveFrameH264Data(Camera camera, int avChannel, byte[] data)
	{}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, byte[] data)
	{}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp)
	{}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode)
	{
		LogUtil.d(">>>receiveSessionInfo:resultCode:" + resultCode);
		if (this.camera == camera)
		{
			// The session result is passed to the UI thread as message 1002, where the retry and
			// reconnect logic runs.
			Message msg = uiHandler.obtainMessage();
			msg.arg1 = resultCode;
			msg.what = 1002;
			uiHandler.sendMessage(msg);
		}
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode)
	{
		LogUtil.d(">>>receiveChannelInfo:sessionChannel:" + avChannel + " resultCode:" + resultCode);
		if (this.camera == camera)
		{
			// The channel result is posted as message 1003 with the code in arg1.
			Message msg = uiHandler.obtainMessage();
			msg.what = 1003;
			msg.arg1 = resultCode;
			uiHandler.sendMessage(msg);
		}
	}

	// 重新连接摄像机
	private void reconnect()
	{
		// Restarts the session: stop channel 0, disconnect, re-register the listener, connect by
		// UID, and start channel 0 with the stored view account and password. The outcome comes
		// back through receiveSessionInfo.
		DialogUtil.showProgressDialog(mActivity, null, 0);
		LogUtil.d("===============showProgressDialog================");
		camera.stop(0);
		camera.disconnect();
		camera.registerIOTCListener(this);
		camera.connect(devUid);
		camera.start(0, deviceInfo.View_Account, deviceInfo.View_Password);
	}

	// 连接成功后列表为空时重新加载
	private void reloadIfEmpty()
	{
		// A good session resets the retry count. Only an empty list is reloaded, so rows already
		// on screen survive a reconnect.
		retryCount = 0;
		if (events.size() == 0)
		{
			events.clear();
			tempFileLists.clear();
			allEvents.clear();
			if (currentType == 0)
			{
				selectAllTab();
				loadEvents(true);
			} else
			{
				selectMotionTab();
			}
		}
	}

	/**
	 * Type 1 (iEventTypePicture) updates the picture count; any other value updates the video
	 * count. Both take events.size(), so after filtering the stored count is the filtered size. An
	 * empty list shows the placeholder with that tab's text and icon.
	 */
	private void updateCounts(int type)
	{
		int size = events.size();
		LogUtil.d("\u5f53\u524d\u7684\u7c7b\u578btype:" + type + " count:" + size);
		SharedPreferences pref = getSharedPreferences("Push Setting", Context.MODE_PRIVATE);
		if (type == iEventTypePicture)
		{
			picCount = size;
			emptyText.setText(getString(R.string.event_no_photos));
			emptyIcon.setImageResource(R.drawable.event_nopic);
			picCountText.setText("(" + picCount + ")");
			pref.edit().putString(devUid + "_PIC_SIZE", "" + picCount).commit();
		} else
		{
			videoCount = size;
			emptyText.setText(getString(R.string.event_no_videos));
			emptyIcon.setImageResource(R.drawable.event_no_video);
			videoCountText.setText("(" + videoCount + ")");
			pref.edit().putString(devUid + "_VIDEO_SIZE", "" + videoCount).commit();
		}

		if (events.size() == 0)
		{
			emptyLayout.setVisibility(View.VISIBLE);
		} else
		{
			emptyLayout.setVisibility(View.GONE);
		}
	}

	// 截取到第一个 0 字节之前的内容, 没有 0 字节时返回空数组
	public byte[] getTimeZoneString(byte[] bytes)
	{
		// Example: bytes [0x41, 0x42, 0, 0x43] give [0x41, 0x42]. A leading 0 also gives an empty
		// array.
		int i = 0;
		while (true)
		{
			if (i >= bytes.length)
			{
				i = 0;
				break;
			}
			if (bytes[i] == 0)
			{
				break;
			}
			i++;
		}
		byte[] result = new byte[i];
		System.arraycopy(bytes, 0, result, 0, i);
		return result;
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int frameType, byte[] info, boolean isIFrame,
			int codecId)
	{}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNum, int frameCount, int incompleteFrameCount,
			int extra)
	{}

	/**
	 * Scans the CH folders under the device's record folder, keeps files whose names parse to the
	 * selected day as type 20 rows, and starts the thumbnail pass. Flag true adds rows to
	 * pendingEvents for merging with a device search. Flag false replaces events, sorts, copies
	 * into allEvents, updates the video count and ends the refresh header.
	 */
	private void loadLocalVideos(boolean flag)
	{
		LogUtil.d("\u521d\u59cb\u5316\u672c\u5730\u7684\u89c6\u9891:" + flag);
		recordDir = new File(ConstantUtil.recordFileUrl + devUid);

		listChannelDirs(recordDir.getAbsolutePath());

		// The thread gets its own copy of the channel names, because mListChannel is cleared by
		// the next scan.
		final List<String> channels = new ArrayList<>(mListChannel);
		Thread mThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				loadThumbnails(recordDir.getAbsolutePath(), channels);
			}
		});

		// Each channel's file list is copied into mMapVideoFile under the channel's index. The
		// files of every channel become events below.
		List<VideoFile> allVideoFiles = new ArrayList<>();
		for (int i = 0; i < mListChannel.size(); i++)
		{
			// loadVideoFiles refills the shared mListVideoFile, so it is copied before the next
			// channel overwrites it.
			loadVideoFiles(recordDir + "/" + mListChannel.get(i));
			List<VideoFile> mListVideo = new ArrayList<>();
			mListVideo.addAll(mListVideoFile);
			mMapVideoFile.put(i, mListVideo);
			allVideoFiles.addAll(mListVideo);
		}
		// 缩略图只加载一次
		if (!mIsThumbnails)
		{
			mThread.start();
		}
		if (!flag)
		{
			events.clear();
		} else
		{
			pendingEvents.clear();
		}

		for (int i = 0; i < allVideoFiles.size(); i++)
		{
			VideoFile videoFile = allVideoFiles.get(i);
			// parseEventTime returns null for files from other days, so only the selected day's
			// files become rows.
			CustomCommand.STimeDay eventTime = parseEventTime(videoFile.getPath());
			if (eventTime != null)
			{
				if (flag)
				{
					pendingEvents.add(0, new EventInfo(20, eventTime, 1, videoFile));
				} else
				{
					events.add(0, new EventInfo(20, eventTime, 1, videoFile));
				}
			}
		}

		if (!flag)
		{
			isRefreshing = false;
			Collections.sort(events);
			allEvents.clear();
			allEvents.addAll(events);
			updateCounts(iEventType);
			uiHandler.sendEmptyMessage(1000);
		}
	}

	/**
	 * A missing or empty folder leaves the list empty; names are sorted ascending before they are
	 * added.
	 */
	private void loadVideoFiles(String rDir)
	{
		mListVideoFile.clear();
		String[] files = new File(rDir).list();
		if (files != null && files.length > 0)
		{
			Arrays.sort(files);
			for (String f : files)
			{
				VideoFile vf = new VideoFile();
				vf.setPath(rDir + "/" + f);
				vf.setName(f);
				mListVideoFile.add(vf);
			}
		}
	}

	// 获取视频的缩略图与时长
	private void loadThumbnails(String rDir, List<String> channels)
	{
		// Results are collected here and matched to each VideoFile by path on the UI thread.
		final HashMap<String, Bitmap> thumbs = new HashMap<>();
		final HashMap<String, String> durations = new HashMap<>();
		for (int i = 0; i < channels.size(); i++)
		{
			String[] files = new File(rDir + "/" + channels.get(i)).list();
			if (files != null && files.length > 0)
			{
				Arrays.sort(files);
				int j = 0;
				for (String f : files)
				{
					String path = rDir + "/" + channels.get(i) + "/" + f;
					// Each file gets a thumbnail and, when MediaPlayer.create can open it, a
					// duration. MediaPlayer.create returns null on failure, and then no duration
					// is stored; each player is released right after reading.
					Bitmap bmp = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
					LogUtil.d("\u52a0\u8f7d\u89c6\u9891\u7684\u7f29\u7565\u56fe:" + path + " i:" + i + " j:" + j + " bmp:" + bmp);
					thumbs.put(path, bmp);

					Uri uri = Uri.fromFile(new File(path));
					MediaPlayer player = MediaPlayer.create(mActivity, uri);
					if (player != null)
					{
						Time time = new Time();
						time.set(player.getDuration());
						// The duration in milliseconds is set on a Time and formatted with %M:%S.
						durations.put(path, time.format("%M:%S"));
						player.release();
					}
					j++;
				}
			}
		}

		// Results are applied on the UI thread, where the adapter and mMapVideoFile are read, then
		// the list is redrawn.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mMapBitmap.putAll(thumbs);
				for (List<VideoFile> list : mMapVideoFile.values())
				{
					for (VideoFile vf : list)
					{
						if (thumbs.containsKey(vf.getPath()))
						{
							vf.setImage(thumbs.get(vf.getPath()));
						}
						if (durations.containsKey(vf.getPath()))
						{
							vf.setDuration(durations.get(vf.getPath()));
						}
					}
				}
				mIsThumbnails = true;
				listAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Only subfolders whose names start with CH count as channels; their order follows listFiles.
	 */
	private void listChannelDirs(String rPath)
	{
		mListChannel.clear();
		File[] files = new File(rPath).listFiles();
		if (files != null && files.length > 0)
		{
			for (File f : files)
			{
				if (f.isDirectory() && f.getName().startsWith("CH"))
				{
					mListChannel.add(f.getName());
				}
			}
		}
	}

	//======================图片部分=======================
	private void selectMotionTab()
	{
		// Switches to the picture tab (currentType 1) and loads snapshots synchronously. The
		// progress dialog shown here is hidden at the end of loadSnapshots.
		allTabView.setBackgroundResource(R.drawable.btn_selecttype_n);
		motionTab.setBackgroundResource(R.drawable.btn_selecttype_n_sel);
		currentType = 1;
		DialogUtil.showProgressDialog(mActivity, null);
		loadSnapshots();
	}

	private void loadSnapshots()
	{
		// Each CH folder under the snapshot root is read into mListImage, and every name that
		// parses to the selected day becomes a type 19 row. Afterwards mListImage holds only the
		// last folder's paths.
		File rootDir = new File(ConstantUtil.snapshotFileUrl + devUid);

		listImageChannelDirs(rootDir.getAbsolutePath());

		events.clear();
		for (int i = 0; i < mListImageChannel.size(); i++)
		{
			setImagesPath(rootDir + "/" + mListImageChannel.get(i));

			for (int j = 0; j < mListImage.size(); j++)
			{
				String p = mListImage.get(j);
				CustomCommand.STimeDay eventTime = parseEventTime(p);
				if (eventTime != null)
				{
					events.add(0, new EventInfo(19, eventTime, 1, p));
				}
			}
			// events is sorted after each folder, so rows from every folder end up in one sorted
			// order.
			Collections.sort(events);
		}

		refreshList();
		backupEvents(false);
		updateCounts(iEventTypePicture);
		DialogUtil.hideProgressDialog();
		isRefreshing = false;
		uiHandler.sendEmptyMessage(1000);
	}

	private void listImageChannelDirs(String rPath)
	{
		mListImageChannel.clear();
		File[] files = new File(rPath).listFiles();
		if (files != null && files.length > 0)
		{
			for (File f : files)
			{
				if (f.isDirectory() && f.getName().startsWith("CH"))
				{
					mListImageChannel.add(f.getName());
				}
			}
		}
	}

	public final synchronized void setImagesPath(String channelDir)
	{
		// Synchronized on the activity. It fills mListImage with full paths sorted ascending and
		// then reversed, so ["a","c","b"] gives c, b, a.
		mListImage.clear();
		String[] files = new File(channelDir).list();
		if (files != null && files.length > 0)
		{
			Arrays.sort(files);
			for (int i = 0, len = files.length; i < len; i++)
			{
				String filename = channelDir + "/" + files[i];
				mListImage.add(filename);
				LogUtil.d(logTag, ">>>\u52a0\u8f7d\u7684\u56fe\u7247\u6587\u4ef6:" + filename);
			}
			Collections.reverse(mListImage);
		}
	}

	// 从文件名解析时间, 不是所选日期时返回 null
	private CustomCommand.STimeDay parseEventTime(String fileName)
	{
		// Splits the last path segment on underscores. Names starting with IMG read the date from
		// part 1 and the time from part 2; other names use parts 0 and 1. Both read the date as
		// yyyyMMdd and the time as HHmmss, so a time part 093012 gives 09, 30 and 12. Shorter
		// parts make substring throw.
		String[] tempName = fileName.split("/");
		String[] fileTime = tempName[tempName.length - 1].split("_");
		String year;
		String month;
		String day;
		String hour;
		String minute;
		String second;
		if (fileTime[0].equalsIgnoreCase("IMG"))
		{
			LogUtil.d(logTag, ">>>\u56fe\u7247");
			year = fileTime[1].substring(0, 4);
			month = fileTime[1].substring(4, 6);
			day = fileTime[1].substring(6, 8);
			hour = fileTime[2].substring(0, 2);
			minute = fileTime[2].substring(2, 4);
			second = fileTime[2].substring(4, 6);
		} else
		{
			LogUtil.d(logTag, ">>>\u89c6\u9891");
			year = fileTime[0].substring(0, 4);
			month = fileTime[0].substring(4, 6);
			day = fileTime[0].substring(6, 8);
			hour = fileTime[1].substring(0, 2);
			minute = fileTime[1].substring(2, 4);
			second = fileTime[1].substring(4, 6);
		}

		// Only files from selectedTime's calendar day return a time; others return null and are
		// left out.
		return isSameDay(selectedTime, year, month, day) ? new CustomCommand.STimeDay(year, month, day, hour, minute, second) : null;
	}

	@Override
	public void dialogTimeout()
	{
		// With nothing shown, later reply packets are ignored. With rows already shown, the search
		// stays open so the remaining packets still count.
		if (events.size() == 0)
		{
			isSearching = false;
		}
		isRefreshing = false;
		// The refresh spinner stops and pull-to-refresh is enabled again after a timeout.
		refreshLayout.setRefreshing(false);
		refreshLayout.setEnabled(true);
	}

	private void decrementVideoCount()
	{
		// Reads the stored count and subtracts one instead of recounting events. For example, a
		// stored "5" shows and saves 4.
		int count = Integer.valueOf(getSharedPreferences("Push Setting", Context.MODE_PRIVATE).getString(devUid + "_VIDEO_SIZE", "0")).intValue() - 1;
		videoCountText.setText("(" + count + ")");
		getSharedPreferences("Push Setting", Context.MODE_PRIVATE).edit().putString(devUid + "_VIDEO_SIZE", "" + count).commit();
	}

	private void decrementPicCount()
	{
		int count = Integer.valueOf(getSharedPreferences("Push Setting", Context.MODE_PRIVATE).getString(devUid + "_PIC_SIZE", "0")).intValue() - 1;
		picCountText.setText("(" + count + ")");
		getSharedPreferences("Push Setting", Context.MODE_PRIVATE).edit().putString(devUid + "_PIC_SIZE", "" + count).commit();
	}

	private boolean isSameDay(long time, String year, String month, String day)
	{
		// Compares the four-digit year, zero-padded month (Calendar.MONTH + 1) and day as text, in
		// the default time zone. Example: a time on day 3 of month 7 matches "07" and "03".
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.get(Calendar.YEAR);
		int currentMonth = calendar.get(Calendar.MONTH) + 1;
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		String monthText = currentMonth < 10 ? "0" + currentMonth : "" + currentMonth;
		String dayText = currentDay < 10 ? "0" + currentDay : "" + currentDay;
		return String.valueOf(calendar.get(Calendar.YEAR)).equals(year) && monthText.equals(month) && dayText.equals(day);
	}

	/**
	 * Static, so it reads the static editState. The optional second listener gets each onScroll
	 * call after the refresh decision.
	 */
	public static class SwpipeListViewOnScrollListener implements AbsListView.OnScrollListener
	{
		private SuperSwipeRefreshLayout		refreshLayout;
		private AbsListView.OnScrollListener	scrollListener;

		public SwpipeListViewOnScrollListener(SuperSwipeRefreshLayout refreshLayout)
		{
			this.refreshLayout = refreshLayout;
		}

		public SwpipeListViewOnScrollListener(SuperSwipeRefreshLayout refreshLayout, AbsListView.OnScrollListener scrollListener)
		{
			this.refreshLayout = refreshLayout;
			this.scrollListener = scrollListener;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			// 只有在列表顶部且非编辑状态时才允许下拉刷新
			View childAt = view.getChildAt(firstVisibleItem);
			if (firstVisibleItem == 0 && (childAt == null || childAt.getTop() == 0) && editState != 1)
			{
				refreshLayout.setEnabled(true);
			} else
			{
				refreshLayout.setEnabled(false);
			}
			if (scrollListener != null)
			{
				scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}
	}

	/**
	 * Wheel items come from dateOptions and show in txt_wheel_item; the count follows that list's
	 * size.
	 */
	private class StringWheelAdapter extends AbstractWheelTextAdapter
	{
		protected StringWheelAdapter(Context context)
		{
			super(context, R.layout.wheel_view_adapter, NO_RESOURCE);
			setItemTextResource(R.id.txt_wheel_item);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent)
		{
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount()
		{
			return dateOptions.size();
		}

		@Override
		protected CharSequence getItemText(int index)
		{
			return dateOptions.get(index);
		}
	}

	private class RangeWheelAdapter extends AbstractWheelTextAdapter
	{
		private String[] labels;

		protected RangeWheelAdapter(Context context)
		{
			super(context, R.layout.wheel_view_adapter, NO_RESOURCE);
			// Five fixed labels: an hour, half a day, a day, a week and custom.
			labels = new String[]
					{
							getText(R.string.tips_search_within_an_hour).toString(),
							getText(R.string.tips_search_within_half_a_day).toString(),
							getText(R.string.tips_search_within_a_day).toString(),
							getText(R.string.tips_search_within_a_week).toString(),
							getText(R.string.tips_search_custom).toString(), };

			setItemTextResource(R.id.txt_wheel_item);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent)
		{
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount()
		{
			return labels.length;
		}

		@Override
		protected CharSequence getItemText(int index)
		{
			return labels[index];
		}
	}

	/**
	 * Reads events directly by position. Header ids are the groups from assignDateGroups, so
	 * refreshList has to run after the list changes. The section methods report no sections and
	 * map indexes to themselves.
	 */
	public class TestBaseAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter
	{
		/**
		 * One holder field is reused across getView calls; each row keeps its own holder as the
		 * view's tag.
		 */
		private ItemHolder			holder;
		private LayoutInflater	inflater;

		public TestBaseAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent)
		{
			HeaderHolder headerHolder;
			if (convertView == null)
			{
				headerHolder = new HeaderHolder();
				convertView = inflater.inflate(R.layout.header, parent, false);
				headerHolder.tx_header = (TextView) convertView.findViewById(R.id.text1);
				convertView.setTag(headerHolder);
			} else
			{
				headerHolder = (HeaderHolder) convertView.getTag();
			}
			EventInfo headerInfo = events.get(position);
			// The header shows the date part of the row's local time, using the same time format
			// per type as assignDateGroups.
			String headerTime = (headerInfo.EventType == 19 || headerInfo.EventType == 20) ? headerInfo.EventTime.getLocalTime(2) : headerInfo.EventTime.getLocalTime(1);
			headerHolder.tx_header.setText(headerTime.split(" ")[0]);
			return convertView;
		}

		@Override
		public long getHeaderId(int position)
		{
			return events.get(position).getType();
		}

		@Override
		public int getCount()
		{
			return events.size();
		}

		@Override
		public Object getItem(int position)
		{
			return events.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LogUtil.i("getView--->position:" + position);

			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.event_sticky_listview_item, null);
				holder = new ItemHolder();
				holder.tx_describle = (TextView) convertView.findViewById(R.id.event);
				holder.camera = (TextView) convertView.findViewById(R.id.cameraName);
				holder.tx_time = (TextView) convertView.findViewById(R.id.time);
				holder.layout = (FrameLayout) convertView.findViewById(R.id.eventLayout);
				holder.img_ev = (ImageView) convertView.findViewById(R.id.image_eventtype);
				holder.video = (ImageView) convertView.findViewById(R.id.imageview_2);
				holder.relative = (RelativeLayout) convertView.findViewById(R.id.relative);
				convertView.setTag(holder);
			} else
			{
				holder = (ItemHolder) convertView.getTag();
			}

			EventInfo info = events.get(position);

			if (info != null)
			{
				holder.camera.setText(devNickname);
				holder.layout.setVisibility(View.VISIBLE);

				if (info.isEdit())
				{
					holder.relative.setBackgroundResource(R.drawable.bg_eventlist_press);
				} else
				{
					holder.relative.setBackgroundResource(R.drawable.bg_eventlist);
				}

				// Snapshot rows decode their thumbnail from disk, at 160 by 160, each time they
				// are bound and keep it on the item.
				if (info.EventType == 19)
				{
					// 截图
					String[] tme = info.EventTime.getLocalTime(2).split(" ");
					holder.tx_time.setText(tme[1]);
					holder.tx_describle.setText(getString(R.string.eventSnapPic));

					String picPath = info.getPath();
					if (new File(picPath).exists())
					{
						info.dra = new BitmapDrawable(CommonUtil.decodeSampledBitmapFromPath(picPath, 160, 160));
						holder.layout.setBackground(info.dra);
					}
					if (info.isEdit())
					{
						holder.img_ev.setImageResource(R.drawable.ic_manultime_press);
					} else
					{
						holder.img_ev.setImageResource(R.drawable.ic_manultime);
					}
				} else if (info.EventType == 20)
				{
					// 本地录像
					String[] tme2 = info.EventTime.getLocalTime(2).split(" ");
					holder.tx_time.setText(tme2[1]);
					holder.tx_describle.setText(getString(R.string.eventLocalRecord));

					// Local recordings show a cached thumbnail only after the background pass has
					// finished, and a default image before.
					if (mIsThumbnails)
					{
						String urlId = events.get(position).getVideoFile().getPath();
						LogUtil.d("\u7f29\u7565\u56fe\u8def\u5f84urlMap:" + urlId);

						if (mMapBitmap.get(urlId) != null)
						{
							Bitmap bitmap = mMapBitmap.get(urlId);
							BitmapDrawable dra = new BitmapDrawable(bitmap);
							holder.layout.setBackground(dra);
						}
						holder.video.setVisibility(View.VISIBLE);
					} else
					{
						holder.layout.setBackgroundResource(R.drawable.ic_defaultvideo);
						holder.video.setVisibility(View.GONE);
					}

					if (info.isEdit())
					{
						holder.img_ev.setImageResource(R.drawable.ic_manultime_press);
					} else
					{
						holder.img_ev.setImageResource(R.drawable.ic_manultime);
					}
				} else
				{
					String[] videoTimes = info.EventTime.getLocalTime(1).split(" ");
					holder.tx_time.setText(videoTimes[1]);
					if (info.dra != null)
					{
						holder.layout.setBackground(info.dra);
						holder.video.setVisibility(View.VISIBLE);
					} else
					{
						holder.layout.setBackgroundResource(R.drawable.ic_defaultvideo);
						holder.video.setVisibility(View.GONE);
					}
					if (info.EventType == 18)
					{
						if (info.isEdit())
						{
							holder.img_ev.setImageResource(R.drawable.ic_fulltime_press);
						} else
						{
							holder.img_ev.setImageResource(R.drawable.ic_fulltime);
						}
						holder.tx_describle.setText(getString(R.string.evttype_fulltime_recording));
					} else if (info.EventType == 1)
					{
						if (info.isEdit())
						{
							holder.img_ev.setImageResource(R.drawable.ic_motiondetect_press);
						} else
						{
							holder.img_ev.setImageResource(R.drawable.ic_motiondetect);
						}
						holder.tx_describle.setText(getString(R.string.evttype_motion_detection));
					}

					// For device events the thumbnail area is hidden when the status is 2 or
					// channel 0 does not support playback.
					if (holder.layout != null && camera != null)
					{
						boolean entry = camera.getPlaybackSupported(0);
						holder.layout.setVisibility(info.EventStatus == 2 || !entry ? View.GONE : View.VISIBLE);
					}
				}
			}

			return convertView;
		}

		@Override
		public Object[] getSections()
		{
			return new Object[0];
		}

		@Override
		public int getPositionForSection(int sectionIndex)
		{
			return sectionIndex;
		}

		@Override
		public int getSectionForPosition(int position)
		{
			return position;
		}

		class HeaderHolder
		{
			TextView tx_header;
		}

		private final class ItemHolder
		{
			public TextView			tx_describle;

			public TextView			tx_time;

			public FrameLayout		layout;

			public ImageView			img_ev;

			public ImageView			video;

			public RelativeLayout	relative;

			public TextView			camera;
		}
	}

	// 按筛选条件过滤列表
	private class FilterRunnable implements Runnable
	{
		private int resultType;

		FilterRunnable(int resultType)
		{
			this.resultType = resultType;
		}

		@Override
		public void run()
		{
			// There are three branches. With no type filter, rows are kept by favorite state only,
			// using fetchPicFavorite when resultType is 1 and fetchNoPicFavorite otherwise. With
			// no favorite filter, rows are kept by types 1, 18 and 20. With both, rows are kept by
			// type and then dropped by favorite state when exactly one favorite flag is on.
			int i = 0;
			List<EventInfo> fileLists = new ArrayList<EventInfo>();
			Map<String, EventInfo> mapTemp = new HashMap<>();

			if (!filterAlert && !filterAll && !filterHandler)
			{
				LogUtil.d("------------\u54c1\u7c7b\u6ca1\u6709\u9009\u4e2d-----------");
				DatabaseManager db = DatabaseManager.getInstance(mActivity);
				db.open();
				Cursor cursor;
				if (resultType == 1)
				{
					cursor = db.fetchPicFavorite(19);
				} else
				{
					cursor = db.fetchNoPicFavorite(19);
				}
				List<FavoriteEntity> favorites = new ArrayList<>();
				if (cursor != null)
				{
					while (cursor.moveToNext())
					{
						int favoriteEventType = cursor.getInt(cursor.getColumnIndex("favoriteEventType"));
						String favoriteTime = cursor.getString(cursor.getColumnIndex("favoriteTime"));
						FavoriteEntity favoriteEntity = new FavoriteEntity();
						favoriteEntity.setfEventType(favoriteEventType);
						favoriteEntity.setfTime(favoriteTime);
						favorites.add(favoriteEntity);
					}
				}
				if (cursor != null)
				{
					cursor.close();
					db.close();
				}
				List<EventInfo> sortedEvents = new ArrayList<EventInfo>(events);
				// The list is copied so sorting doesn't reorder events on this thread.
				if (!isSorted)
				{
					Collections.sort(sortedEvents);
				}
				for (; i < sortedEvents.size(); i++)
				{
					EventInfo evet = sortedEvents.get(i);
					// mapTemp is keyed by sort time, so only the first row for each time string is
					// kept; a later row with the same time is skipped even if its type differs.
					if (filterFavorite && isFavorite(favorites, evet) && mapTemp.get(evet.getSortTime()) == null)
					{
						fileLists.add(evet);
						mapTemp.put(evet.getSortTime(), evet);
					}
					if (filterNoFavorite && !isFavorite(favorites, evet) && mapTemp.get(evet.getSortTime()) == null)
					{
						fileLists.add(evet);
						mapTemp.put(evet.getSortTime(), evet);
					}
				}
				LogUtil.d("mapTemp->size:" + mapTemp.size());
			} else if (!filterFavorite && !filterNoFavorite)
			{
				LogUtil.d("------------\u6536\u85cf\u6ca1\u6709\u9009\u4e2d-----------");
				for (; i < events.size(); i++)
				{
					EventInfo evet = events.get(i);
					int eventType1 = evet.EventType;
					if (filterAlert && eventType1 == 1)
					{
						fileLists.add(evet);
						mapTemp.put(evet.getSortTime(), evet);
					}
					if (filterAll && eventType1 == 18)
					{
						fileLists.add(evet);
						mapTemp.put(evet.getSortTime(), evet);
					}
					if (filterHandler && eventType1 == 20)
					{
						fileLists.add(evet);
						mapTemp.put(evet.getSortTime(), evet);
					}
				}
				LogUtil.d("mapTemp->size:" + mapTemp.size());
			} else
			{
				LogUtil.d("---------\u6536\u85cf\u4e0e\u54c1\u7c7b\u90fd\u9009\u4e2d-------");
				DatabaseManager db = DatabaseManager.getInstance(mActivity);
				db.open();
				Cursor cursor = db.fetchFavorite();
				List<FavoriteEntity> favorites = new ArrayList<>();
				if (cursor != null)
				{
					while (cursor.moveToNext())
					{
						int favoriteEventType = cursor.getInt(cursor.getColumnIndex("favoriteEventType"));
						String favoriteTime = cursor.getString(cursor.getColumnIndex("favoriteTime"));
						FavoriteEntity favoriteEntity = new FavoriteEntity();
						favoriteEntity.setfEventType(favoriteEventType);
						favoriteEntity.setfTime(favoriteTime);
						favorites.add(favoriteEntity);
					}
				}
				if (cursor != null)
				{
					cursor.close();
					db.close();
				}
				for (; i < events.size(); i++)
				{
					EventInfo evet = events.get(i);
					int eventType1 = evet.EventType;
					LogUtil.d("alert:" + filterAlert + " all:" + filterAll + " handler:" + filterHandler + " type:" + eventType1);
					if (filterAlert && eventType1 == 1)
					{
						fileLists.add(evet);
						mapTemp.put(evet.getSortTime(), evet);
					}
					if (filterAll && eventType1 == 18)
					{
						fileLists.add(evet);
						mapTemp.put(evet.getSortTime(), evet);
					}
					if (filterHandler && eventType1 == 20)
					{
						fileLists.add(evet);
						mapTemp.put(evet.getSortTime(), evet);
					}
					LogUtil.d("mapTemp->size:" + mapTemp.size() + " type:" + eventType1);
					// 只要收藏时去掉未收藏的
					if (filterFavorite && !filterNoFavorite && !isFavorite(favorites, evet) && mapTemp.get(evet.getSortTime()) != null)
					{
						fileLists.remove(evet);
						mapTemp.remove(evet.getSortTime());
					}
					// 只要未收藏时去掉已收藏的
					if (!filterFavorite && filterNoFavorite && isFavorite(favorites, evet) && mapTemp.get(evet.getSortTime()) != null)
					{
						fileLists.remove(evet);
						mapTemp.remove(evet.getSortTime());
					}
				}
			}
			// The replacement is queued on the UI thread before 1001 is sent, so the 1001 handler
			// counts the filtered list.
			addEventsOnUi(fileLists, true);
			Message message = uiHandler.obtainMessage();
			message.what = 1001;
			message.arg1 = resultType;
			message.sendToTarget();
		}
	}

	class PullRefreshListener implements SuperSwipeRefreshLayout.OnPullRefreshListener
	{
		@Override
		public void onRefresh()
		{
			// While a load is running, a pull only shows a toast. Otherwise taps are blocked until
			// message 1000, every list is cleared, and the current tab reloads for selectedTime.
			LogUtil.d("isStickyListRefresh:" + isRefreshing);
			if (!isRefreshing)
			{
				loadStep = 0;
				eventListView.setEnabled(false);
				eventListView.setOnItemClickListener(null);
				isSearching = true;
				isRefreshing = true;
				liveView = false;
				headerText.setText(getString(R.string.search_now_refresh));
				headerImage.setVisibility(View.GONE);
				headerProgress.setVisibility(View.VISIBLE);
				events.clear();
				listAdapter.notifyDataSetChanged();
				tempFileLists.clear();
				allEvents.clear();
				if (currentType == 0)
				{
					selectAllTab();
					loadEvents(true);
				} else
				{
					selectMotionTab();
				}
			} else
			{
				refreshLayout.setRefreshing(false);
				ToastUtil.showTips(mActivity, getString(R.string.history_refresh_later), 2000);
			}
		}

		@Override
		public void onPullDistance(int distance)
		{
			LogUtil.d("debug:distance = " + distance);
		}

		@Override
		public void onPullEnable(boolean enable)
		{
			LogUtil.d("debug:onPullEnable = " + enable);
			// The header text changes with whether the pull has gone far enough to trigger a
			// refresh.
			headerText.setText(enable ? getString(R.string.search_pull_refresh) : getString(R.string.search_down_refresh));
		}
	}

	private enum ListMode
	{
		SEARCH, CHANNEL
	}
}
