/*
 * Plays back a recorded camera event. On create it finds the camera whose UUID matches the intent
 * extras and sends a play-record command. A 38428 reply on ioctrlHandler starts a background
 * SessionThread, which reads the file over an RDT channel on the camera's existing session and
 * writes it to local storage. When the download ends with data received, the thread posts
 * refreshWhat back to ioctrlHandler, and the saved file is then played with MediaPlayer on a
 * SurfaceView. Playback begins only after both onPrepared and onVideoSizeChanged have fired. The
 * activity also rearranges its layout on rotation, toggles a favorite record in DatabaseManager
 * and drives a seek bar from a self-reposting progress runnable.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;

import talvevik.CommonUtil;

import com.mirovel.util.CommItem;
import com.mirovel.util.GloableDialogUtil;
import com.pelmelia.utils.LogUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.MonitorClickListener;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.RDTAPIs;
import com.tutk.IOTC.St_RDT_Status;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;
import com.tutk.P2PCam264.MyCamera;
import com.tutk.customized.command.CustomCommand;

import general.DatabaseManager;

/**
 * The activity implements the player, surface and camera listener interfaces itself. The same
 * instance is passed to MediaPlayer, to the SurfaceHolder and to MyCamera.registerIOTCListener.
 */
public class PlaybackRdtActivity extends BaseScreenActivity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
		SurfaceHolder.Callback,  CameraListener ,
		IRegisterIOTCListener , MediaCodecListener, MonitorClickListener
	{
 /**
  * Static, so the value outlives one activity instance. It is set to 3 when a play command is sent
  * and reset to 0 by the tap timeout. initViews reads it to choose between the play and pause
  * button images.
  */
 private static int playStatus = 0;//回放的状态
 private String filePath ; //播放的文件路径
 public static final int COMMAPIS_STOPPED = -1001;
 
	public static final int STATUS_INIT_SEARCH_DEV	= 10;
	public static final int MAXNUM_DO_INDEX		    = 8;
 private TextView bitRateText,frameRateText,frameCountText,incompleteFrameCountText;//码率帧数等数据
 /**
  * Any nonzero value makes initIOTCRDT call RDT_Initialize, and this class never assigns the
  * field.
  */
 public static int ms_nIOTCInit = -13;
 /**
  * Parsed from the raw bytes under "event_time2". It serves as the command time argument, the
  * title text, the favorite key, the snapshot name and the download file name.
  */
 private CustomCommand.STimeDay eventTime;//事件时间戳
	private Context context;
 private String devNickname ,viewAccount,viewPassword;//设备的昵称,视频设备的账号,密码
 private String localEventTime;//报警的时间
	private String devUuid,devUid,eventUuid;//视频设备的id
	/**
	 * originalEventType keeps the type exactly as received and is the key for favorites. eventType
	 * may be remapped in onCreate and is what commands and the type label use.
	 */
	private int cameraChannel,eventType,originalEventType;
 private MyCamera camera = null;
 
 private boolean isFavorite,isPlaying;//收藏状态,是否播放中
 private ProgressBar progressBar;
 private ImageButton playPauseButton,centerPlayButton;
 private ImageView favoriteImage;
 private LinearLayout  favoriteLayout,backLayout,bottomBar,
  softPlayLayout,localPlaybackLayout,displayBottomLayout;//显示底部的控件
 private RelativeLayout softMonitorLayout; //显示视频的layout
	private RelativeLayout titleBar;
 private View playbackDistanceView;//回放距离底部
	private TextView eventTypeText, eventTimeText,resolutionText, currentTimeText,
			totalTimeText;
	private BitmapDrawable stripedBackground, splitStripedBackground;
 private int videoWidth,videoHeight;//视频的宽高
	private int recordState = -1;
 private boolean isEnabled = true;
	private boolean showControls = true;// 显示底部和顶部 开关
	private String snapshotPath = "" ;
 private MediaPlayer mediaPlayer; //播放控件
 private SurfaceHolder surfaceHolder;
	private SurfaceView surfaceView;
 private SeekBar playSeekBar;
	/**
	 * startRdtSession fills every slot with a new CommItem. Only slot 0 is used afterwards: the
	 * session thread writes the download into it, and startPlayer reads its path.
	 */
	protected CommItem [] m_arrRDT_ID = new CommItem[MAXNUM_DO_INDEX];
	protected boolean m_bHasClientConn 	= false;
 int statusCode = STATUS_INIT_SEARCH_DEV;
	protected SessionThread m_threadSession = null;
 private boolean isSessionRunning;
 private GloableDialogUtil dialogUtil; //操作对话框们
 /**
  * ioctrlHandler also receives IOCTRL replies with their message type as `what`. Any message whose
  * `what` equals this value therefore triggers startPlayer(5).
  */
 private final int refreshWhat = 100 ; //下载完成后通知开始播放的消息
 /**
  * Written on the UI thread (startRdtSession, onStop) and read by SessionThread's loop, hence
  * volatile. The loop keeps reading only while it is false.
  */
 volatile boolean sessionFinished = true;//为true时停止读取数据
 /**
  * Only playModeForward is used, as the mode of the onCreate command; the tap handler passes
  * literal modes instead.
  */
 private int playModeStop = 0x0;
 private int playModeForward = 0x1;
 private int playModePause = 0x2;
 /**
  * Together with isPrepared this gates startVideoPlayback and the local play/pause taps.
  * resetVideoState clears both flags.
  */
 private boolean isVideoSizeReady;
	/**
	 * In landscape, true means the title and bottom bars are visible. OnClick flips it after each
	 * animateBars call.
	 */
	boolean controlsShown = true;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playback_rdt_portrait);
		context = this ;
		dialogUtil = new GloableDialogUtil(context);
		stripedBackground = (BitmapDrawable) getResources().getDrawable(
				R.drawable.bg_striped);
		splitStripedBackground = (BitmapDrawable) getResources().getDrawable(
				R.drawable.bg_striped_split_img);
		Bundle extras = getIntent().getExtras();
		// When the intent carries no extras, the strings default to empty, the channel and event
		// type to -1, eventUuid to null and eventTime to null.
		devUuid = extras != null ? extras.getString("dev_uuid") : "";
		devUid = extras != null ? extras.getString("dev_uid") : "";
		devNickname = extras != null ? extras.getString("dev_nickname") : "";
		cameraChannel = extras != null ? extras.getInt("camera_channel") : -1;
		viewAccount = extras != null ? extras.getString("view_acc") : "";
		viewPassword = extras != null ? extras.getString("view_pwd") : "";
		eventType = extras != null ? extras.getInt("event_type") : -1;
		eventUuid = extras != null ? extras.getString("event_uuid") : null;
		eventTime = extras != null ? new CustomCommand.STimeDay(
				extras.getByteArray("event_time2")) : null;
		LogUtil.d("===============播放的视频数据值=======================");
		LogUtil.d("mDevUUID:" + devUuid + " mDevUID:" + devUid
				+ " mDevNickname:" + devNickname + " mViewAcc:" + viewAccount
				+ " mEvtType:" + eventType + " mEvtTime2:" + eventTime);
		// Saved before the remap below, so favorites are stored and looked up under the caller's
		// type.
		originalEventType = eventType;
		
		// A type of 18 is sent to the camera and shown in the label as 0, while originalEventType
		// keeps 18.
		if (eventType == 18)
		{
		
			eventType = 0;
		}
		
		TextView titleText = (TextView) findViewById(R.id.title_txt);
		localEventTime = eventTime.getLocalTime(1);
		LogUtil.d("报警的时间:" + localEventTime);
		titleText.setText(localEventTime);
		// Linear search of the shared CameraList with a case-insensitive UUID match. The first
		// match is kept and registered as IOTC listener, so its replies reach receiveIOCtrlData.
		for (MyCamera camera : NewMultiViewHanlerActivity.CameraList) {
			if (devUuid.equalsIgnoreCase(camera.getUUID())) {
				this.camera = camera;
				this.camera.registerIOTCListener(this);
				break;
			}
		}
		// initViews runs before playStatus is assigned below. The button image it picks therefore
		// comes from the static value left over from an earlier instance.
		initViews(showControls);
	
		if (camera != null) {
			// 播放录像
			LogUtil.d("=============发送时间指令:");
			
			// Asks the camera to play the record forward. Its 38428 reply, routed through
			// receiveIOCtrlData and ioctrlHandler, is what starts the download.
			camera.sendIOCtrl(0, 38427, AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(
					cameraChannel, playModeForward, eventType, eventTime
							.toByteArray()));
			
			playStatus = 3;
		}
		playbackDistanceView = findViewById(R.id.playbackDistance);
		displayBottomLayout = (LinearLayout) findViewById(R.id.displayBottomLayout);
		softPlayLayout = (LinearLayout) findViewById(R.id.llSoftPlayLayout);
		backLayout = (LinearLayout) findViewById(R.id.moreBackLayout);
		// camera stays null when no entry in CameraList matches devUuid, and the path then uses
		// devUid instead.
		snapshotPath = this.getFilesDir().toString() + "/"
				+ (camera != null ? camera.getUID() : devUid) + "_"
				+ eventTime.getLocalTime2(this, 1) + ".jpg";
		// The result is set at creation, so the caller receives the event UUID, the snapshot path
		// and the raw time bytes however the activity finishes.
		setResult(RESULT_OK, new Intent().putExtra("event_uuid", eventUuid)
				.putExtra("file_path", snapshotPath).putExtra("event_time2", eventTime.toByteArray()));
		// In portrait a tap finishes the activity with a slide-right transition. In landscape it
		// only forces portrait, so a second tap is needed to leave.
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isScreenPortrait()) {
					overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
					finish();
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		});
		// At this point videoWidth and videoHeight are still 0, so the video area gets a 16:9
		// height from the screen width.
		adjustVideoLayout();
	}
	
 @Override
 protected void onStart() {
		super.onStart();
		screenSensorConsole();
	}
 
 
 @Override
 protected void onStop() {
		super.onStop();
		stopSensor();
		// Setting sessionFinished makes the download loop leave after its current RDT_Read
		// returns, which takes at most its 1000 ms timeout. The player is not touched here.
		if (isSessionRunning) {
			LogUtil.d("==============停止读取视频数据流=============");
			isSessionRunning = false;
			sessionFinished = true;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Android calls this instead of recreating the activity only when the activity declares that
	 * it handles orientation changes itself.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			playbackDistanceView.setVisibility(View.GONE);
			displayBottomLayout.setVisibility(View.GONE);
			// With the bars hidden and controlsShown false, the first tap in landscape shows them
			// again through OnClick.
			controlsShown = false;
			titleBar.setVisibility(View.GONE);
			bottomBar.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) softMonitorLayout
					.getLayoutParams();
			params.height = LinearLayout.LayoutParams.MATCH_PARENT;
			softMonitorLayout.setLayoutParams(params);
			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) bottomBar
					.getLayoutParams();
			params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// addRule with anchor 0 removes a rule. The bottom bar is pinned to the parent bottom
			// and no longer placed below the video, so it overlays the full-height video.
			params1.addRule(RelativeLayout.BELOW, 0);
			bottomBar.setLayoutParams(params1);

			RelativeLayout.LayoutParams softPlayParams = (RelativeLayout.LayoutParams) softPlayLayout
					.getLayoutParams();
			softPlayParams.addRule(RelativeLayout.BELOW, 0);
			softPlayLayout.setLayoutParams(softPlayParams);
			hideSystemBar();
			// Enables the landscape sensor and disables the portrait one; the portrait branch does
			// the reverse.
			landscapeSensor.enable();
			portraitSensor.disable();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			playbackDistanceView.setVisibility(View.VISIBLE);
			displayBottomLayout.setVisibility(View.VISIBLE);
			titleBar.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) softMonitorLayout
					.getLayoutParams();
			// A fixed 300 dp height. adjustVideoLayout at the end replaces these params with a
			// height derived from the screen width.
			params.height = CommonUtil.Dp2Px(context, 300.0F);
			softMonitorLayout.setLayoutParams(params);
			RelativeLayout.LayoutParams softPlayParams = (RelativeLayout.LayoutParams) softPlayLayout
					.getLayoutParams();
			softPlayParams.addRule(RelativeLayout.BELOW, titleBar.getId());
			softPlayLayout.setLayoutParams(softPlayParams);

			bottomBar.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) bottomBar
					.getLayoutParams();
			// Puts the bar back below the video area and removes the ALIGN_PARENT_BOTTOM rule that
			// landscape added.
			params1.addRule(RelativeLayout.BELOW, softPlayLayout.getId());
			params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			bottomBar.setLayoutParams(params1);
			showSystemBar();
			portraitSensor.enable();
			landscapeSensor.disable();

		}
		adjustVideoLayout();

	}
 public void hideSystemBar() {
		// Above API 19 the immersive-sticky flag is added, so swiped-in system bars hide again on
		// their own. Otherwise the same flags are used without it.
		if (Build.VERSION.SDK_INT > 19) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LOW_PROFILE
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		} else {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LOW_PROFILE
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
		}
		// 重新设置标题栏的 topMargin
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleBar
				.getLayoutParams();
		params.topMargin = 0;
		titleBar.setLayoutParams(params);

	}



 /**
  * LAYOUT_FULLSCREEN lets the content extend under the status bar. The title bar therefore gets a
  * top margin equal to the status bar height so it sits below it.
  */
 public void showSystemBar() {
		int statusBarHeight = this.getStatusBarHeight();
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		// 重新设置标题栏的 topMargin
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleBar
				.getLayoutParams();
		params.topMargin = statusBarHeight;
		titleBar.setLayoutParams(params);
	}

	/**
	 * Cache for getStatusBarHeight. A value of 0 means either not looked up yet or a failed
	 * lookup, and both cases retry on the next call.
	 */
	int statusBarHeight;

 public int getStatusBarHeight() {
		if (statusBarHeight == 0) {
			try {
				// Reads the resource id of status_bar_height from the platform's internal dimen
				// class by reflection and converts it to pixels. Any failure is printed and leaves
				// 0.
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = (Integer) field.get(o);
				statusBarHeight = getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Only sets the exit transition; super.onKeyDown still performs the usual back handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
		
	}
	
	
	
 private void initViews(boolean showControls){

		eventTypeText = (TextView) findViewById(R.id.txtEventType);
		eventTimeText = (TextView) findViewById(R.id.txtEventTime);
		resolutionText = (TextView) findViewById(R.id.txtResolution);
		frameRateText = (TextView) findViewById(R.id.txtFrameRate);
		bitRateText = (TextView) findViewById(R.id.txtBitRate);
		frameCountText = (TextView) findViewById(R.id.txtFrameCount);
		incompleteFrameCountText = (TextView) findViewById(R.id.txtIncompleteFrameCount);
	
		bottomBar = (LinearLayout) findViewById(R.id.bottom_seeking_bar);
		localPlaybackLayout = (LinearLayout) findViewById(R.id.localPlayBackLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		playPauseButton = (ImageButton) findViewById(R.id.btn_playpause);
		centerPlayButton = (ImageButton) findViewById(R.id.btnCenter);
		// Both buttons share one listener, so the center overlay button behaves exactly like the
		// bar button.
		playPauseButton.setOnClickListener(playPauseClickListener);
		playPauseButton.setBackgroundResource(R.drawable.btn_pause);
		centerPlayButton.setOnClickListener(playPauseClickListener);
		centerPlayButton.setVisibility(View.GONE);
	

		favoriteImage = (ImageView) findViewById(R.id.imgFavorite);
		favoriteLayout = (LinearLayout) findViewById(R.id.contentBottonFavorite);
		titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		// The label uses the remapped eventType, not originalEventType.
		eventTypeText.setText(NewMultiViewHanlerActivity.getEventType(this,eventType, false));
		eventTimeText.setText(eventTime.getLocalTime(1));
		
		softMonitorLayout = (RelativeLayout) findViewById(R.id.layoutSoftMonitor);

		currentTimeText = (TextView) findViewById(R.id.txt_current);
		totalTimeText = (TextView) findViewById(R.id.txt_total);
		TextView titleText = (TextView) findViewById(R.id.title_txt);
		playSeekBar = (SeekBar) findViewById(R.id.playSeekbar);

		titleText.setText(localEventTime);

	
		surfaceView = (SurfaceView) findViewById(R.id.videoView);
		surfaceHolder = surfaceView.getHolder();
		// Registering this callback is what lets surfaceDestroyed release the player when the
		// surface goes away.
		surfaceHolder.addCallback(this);
		surfaceHolder.setFormat(PixelFormat.RGBA_8888);
		// playStatus 3 or 1 shows the pause image, and 2 or 4 shows the play image with the center
		// button. Any other value keeps the pause image set above.
		if (playStatus == 3 || playStatus == 1) {
			playPauseButton.setBackgroundResource(R.drawable.btn_pause);
			centerPlayButton.setVisibility(View.GONE);
		}
		if (playStatus == 2 || playStatus == 4) {
			playPauseButton.setBackgroundResource(R.drawable.btn_play);
			centerPlayButton.setVisibility(View.VISIBLE);
		}
		// Must run after favoriteImage is bound, because it sets that image from the database
		// state.
		loadFavoriteState();
		favoriteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The key pair (originalEventType, localEventTime) matches the one
				// loadFavoriteState queries. Each tap flips isFavorite, opens the database,
				// deletes or inserts the row and closes it again.
				int type = originalEventType;

				if (isFavorite) {
					isFavorite = false;
					DatabaseManager mDbManager = DatabaseManager
							.getInstance(context);
					mDbManager.open();
					mDbManager.delFavorite(String.valueOf(type),
							localEventTime);
					mDbManager.close();
					favoriteImage
							.setImageResource(R.drawable.bottom_favorite);
					Toast.makeText(
							context,
							getString(
									R.string.favoriteCacel),
							Toast.LENGTH_SHORT).show();
				} else {
					isFavorite = true;
					DatabaseManager mDbManager = DatabaseManager
							.getInstance(context);
					mDbManager.open();
					long i = mDbManager.createFavorite(type, localEventTime);
					mDbManager.close();
					LogUtil.d("i:" + i);
					favoriteImage
							.setImageResource(R.drawable.popup_white_favorite_press);
					Toast.makeText(
							context,
							getString(
									R.string.favoriteSuccess),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Only onProgressChanged acts. progressUpdater also calls setProgress every 100 ms, but
		// those updates arrive with fromUser false and do not seek.
		playSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress,
							boolean fromUser) {
						if (fromUser && mediaPlayer != null) {
							// The progress is in milliseconds, since max is set to the duration.
							// mediaPlayer is null until the download finishes, so dragging the bar
							// earlier is ignored.
							mediaPlayer.seekTo(progress);
						}
					}
				});

	}
	
	/**
	 * The favorite state depends only on whether the query returns at least one row. The loop over
	 * the cursor just logs each row's time and type.
	 */
	private void loadFavoriteState() {
		String type = String.valueOf(originalEventType);
		LogUtil.d("类型:" + type + " 报警时间:" + localEventTime);

		DatabaseManager mDbManager = DatabaseManager.getInstance(context);
		mDbManager.open();
		
		Cursor cursor = mDbManager.fetchFavoriteWithCondition(type,
				localEventTime);
		if (cursor.getCount() > 0) {
			isFavorite = true;
			favoriteImage
					.setImageResource(R.drawable.popup_white_favorite_press);
		} else {
			isFavorite = false;
			favoriteImage.setImageResource(R.drawable.bottom_favorite);
		}
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				String time = cursor.getString(cursor
						.getColumnIndex("favoriteTime"));
				String type2 = cursor.getString(cursor
						.getColumnIndex("favoriteEventType"));
				LogUtil.d("time:" + time + " eventtype:" + type2);
			}
		}
		if (cursor != null) {
			cursor.close();
			mDbManager.close();
		}
	}	
	

 /**
  * Has two modes. With a local player the tap pauses or resumes it; without one the tap re-sends a
  * play command to the camera.
  */
 private View.OnClickListener playPauseClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A downloaded video playing locally is paused or resumed on the player itself.
			if (mediaPlayer != null) {
				// Taps are ignored until startVideoPlayback has become possible. This includes the
				// case where startPlayer failed and left an unprepared player.
				if (isPrepared && isVideoSizeReady) {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
						isPlaying = false;
						playPauseButton.setBackgroundResource(R.drawable.btn_play);
					} else {
						mediaPlayer.start();
						isPlaying = true;
						// Removes any pending progress runnable before posting a new one.
						// progressUpdater reposts itself, so two posts would run two update loops.
						ioctrlHandler.removeCallbacks(progressUpdater);
						StrartbarUpdate();
						playPauseButton.setBackgroundResource(R.drawable.btn_pause);
					}
				}
				return;
			}
			// recordState stays -1 in this class, so every tap without a local player takes this branch. It resends the
			// play command with mode 16 and arms a 5 s timeout.
			if (recordState < 0) {
				if (camera != null) {

					camera.sendIOCtrl(
							0, 794,
							AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(
									cameraChannel,
									16,
									eventType, eventTime.toByteArray()));
					playStatus = 3; 

					// After 5000 ms, if playStatus is still 3, it is set to 0, a timeout toast is
					// shown and the bar button switches to the play image.
					ioctrlHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (recordState < 0
									&& playStatus == 3) {
								playStatus = 0 ;
								Toast.makeText(PlaybackRdtActivity.this,
										getText(R.string.tips_play_record_timeout),
										Toast.LENGTH_SHORT).show();
								if (playPauseButton != null) {
									playPauseButton
											.setBackgroundResource(R.drawable.btn_play);
									centerPlayButton.setVisibility(View.GONE);
								}
							}
						}
					}, 5 * 1000);
				}
			} else {
					if (camera != null) {

					camera.sendIOCtrl(
							0, 794,
							AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(
									cameraChannel,
									0, eventType,
									eventTime.toByteArray()));
					if (playPauseButton != null) {
						playPauseButton.setBackgroundResource(R.drawable.btn_pause);
						centerPlayButton.setVisibility(View.VISIBLE);
					}
					
				}
			}
		}
	};
	
	/*******************************
	 * IOCTRL 回调及处理方法
	 *
	 *******************************************/
	
	
 @Override
	public void receiveFrameData(Camera camera, int sessionChannel,
								 byte[] imgData) {

	}

 @Override
	public void receiveFrameData(Camera camera, int sessionChannel,
			Bitmap bmp) {

	}

  /**
   * resultCode is not read. Every session update sends the dialog handler a message with what and
   * arg1 both set to 2.
   */
  @Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		Handler handler = dialogUtil.getHandler();
		Message message = handler.obtainMessage();
		message.what = 2;
		message.arg1 = message.what;
		handler.sendMessage(message);
	}

 @Override
	public void receiveChannelInfo(Camera camera, int channel, int status) {
		LogUtil.d("receiveChannelInfo->状态:" + status);
	}


 @Override
	public void receiveFrameInfo(Camera camera, int sessionChannel,
								 long bitRate, int frameRate, int onlineNm, int frameCount,
								 int incompleteFrameCount, int extraInfo) {
		 

	}
 /**
  * Packs the channel and payload into a Bundle and posts them with the message type as `what`.
  * This way handling happens on ioctrlHandler's thread, which is the main thread because the field
  * is initialised during construction.
  */
 @Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel,
			int avIOCtrlMsgType, byte[] data) {
		 LogUtil.d("======返回的命令="+Integer.toHexString(avIOCtrlMsgType));
		
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", sessionChannel);
			bundle.putByteArray("data", data);
			Message msg = ioctrlHandler.obtainMessage();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			ioctrlHandler.sendMessage(msg);
	}
 
 private Handler sessionHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");
			int sessionChannel = bundle.getInt("sessionChannel");

			switch (msg.what) {

			// Reconnects the camera: disconnect, register this listener again, connect by devUid
			// and start channel 0 with the view account and password.
			case 1:
				// 重新连接设备
				camera.disconnect();
				camera.registerIOTCListener(PlaybackRdtActivity.this);
				camera.connect(devUid);
				camera.start(0, viewAccount, viewPassword);
				break;

					default:
				break;

			}

		}

	};
	/**
	 * Created while the activity is constructed, so it runs on the main thread. It handles the
	 * 38428 reply and refreshWhat, and it also hosts progressUpdater and the tap timeout runnable.
	 */
	private Handler ioctrlHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

         if(msg.what == 38428) {    
        	 // The payload's leading int, read little-endian, is only logged as the file size and
        	 // is not used otherwise.
        	 LogUtil.d("=====收到文件的大小为: " + Packet.byteArrayToInt_Little(msg.getData().getByteArray("data")));
             startRdtSession( );                
         }
         if (msg.what == refreshWhat) {
             startPlayer(5);

         }
		}

	};
	/**
	 * The guard lets only the first call start a thread, since m_threadSession is never set back
	 * to null in this class. Later 38428 replies do nothing.
	 */
	private void startRdtSession() {
		if (m_threadSession == null) {
			LogUtil.d("========开始建立session通道");
			sessionFinished = false;
			m_bHasClientConn = false;
			// initIOTCRDT returns 0 unconditionally, so the branch below is always taken.
			int rdtRet = initIOTCRDT();
			if (rdtRet >= 0) { // RDT Init OK
				isSessionRunning = true;
				// Slots are filled before the thread starts, so slot 0 exists when runSession
				// writes to it.
				for (int i=0; i<MAXNUM_DO_INDEX; i++)
					m_arrRDT_ID[i] = new CommItem();

				m_threadSession = new SessionThread();
				m_threadSession.start();
			}
		}
	}

	/**
	 * The result of RDT_Initialize is only logged; the return value is 0 whatever it reports.
	 */
	public int initIOTCRDT() {
		if (ms_nIOTCInit != 0) {
			LogUtil.d("==============rdtRet:" + RDTAPIs.RDT_Initialize());
		}
		return 0;
	}
	
 @Override
	public void receiveFrameDataForMediaCodec(Camera camera,
			int avChannel, byte[] buf, int nReal, int nType, byte[] extraData,
			boolean finished,int session) {
		 LogUtil.d("==============receiveFrameDataForMediaCodec=============");
	}
	/**
	 * Uses the display's current pixel size, which swaps width and height when the screen rotates.
	 */
	public static int getScreenHeight(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService("window");
		return windowManager.getDefaultDisplay().getHeight();
	}

	public static int getScreenWidth(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService("window");
		return windowManager.getDefaultDisplay().getWidth();
	}
	/**
	 * True only when width is less than height, so a square display counts as landscape.
	 */
	private boolean isScreenPortrait() {
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		return width < height;
	}

	/**
	 * Example: on a 1080 px wide screen with no video size, the height is 1080*9/16 = 607. For a
	 * 1280x720 video in portrait, the height is (1080*720)/1280 = 607.5, truncated to 607. In
	 * landscape with a known size, the area fills its parent. With no size while landscape is
	 * requested, the layout is left alone. runOnUiThread lets this run from any thread.
	 */
	private void adjustVideoLayout() {
		LogUtil.d("对显示的高宽进行调整,视频的高度::"+videoHeight+" 宽度::"+videoWidth);
		final int screenWidth = getScreenWidth(context);
		final int screenHeight = getScreenHeight(context);
		int videoW, videoH;
		videoW = videoWidth;
		videoH = videoHeight;
		if (videoW == 0 || videoH == 0) {
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				//强制为横屏
				return;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, screenWidth * 9 / 16);
					softMonitorLayout.setLayoutParams(params);
				}
			});
		} else {
			if (isScreenPortrait()) {
				//竖屏时按视频比例计算高度
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, (int) ((float) (screenWidth
								* videoHeight) / videoWidth));
						softMonitorLayout.setLayoutParams(params);
					}
				});
			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT);
						softMonitorLayout.setLayoutParams(params);
					}

				});
			}
		}
	}
 @Override
	public void Unavailable() {
		 LogUtil.d("==============Unavailable=============");
	}

 /**
  * The ready callback may arrive off the UI thread, so hiding the progress bar is posted with
  * runOnUiThread.
  */
 @Override
	public void monitorIsReady() {
		 LogUtil.d("==============monitorIsReady=============");
		if (progressBar != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressBar.setVisibility(View.GONE);
				}
			});
		}

	}

 @Override
	public void zoomSurface(float scale) {
		 LogUtil.d("==============zoomSurface============="+scale);
	}
 @Override
	public void OnSnapshotComplete() {
		 LogUtil.d("==============OnSnapshotComplete=============");
	}
	/**
	 * Bars toggle only in landscape. animateBars receives the current state, so visible bars slide
	 * out and hidden ones slide in.
	 */
	@Override
	public void OnClick() {
		//判断当前是否为竖屏
		if (!isScreenPortrait()) {
			//控制是否展示 标题栏 底部控制栏 
					if (controlsShown) {
						animateBars(controlsShown);
						controlsShown = false;
					} else {
						animateBars(controlsShown);
						controlsShown = true;
					}
				
		}
	}

	@Override
	public void ReturnScaleLevel(float scale) {
	}

	/**
	 * A true argument means the bars are visible now and get hidden. Visibility changes right
	 * after the animation starts, so the animation plays over the new state.
	 */
	private void animateBars(final boolean shown) {
		LogUtil.d("当前是否显示"+shown);
		if (shown) {
			if (bottomBar != null) {
				Animation anim = AnimationUtils.loadAnimation(context,
						R.anim.bottombar_slide_hide);
				bottomBar.startAnimation(anim);
				bottomBar.setVisibility(View.GONE);
			}
			if (titleBar != null){
				Animation anim = AnimationUtils.loadAnimation(context,
						R.anim.topbar_slide_hide);
				titleBar.startAnimation(anim);
				titleBar.setVisibility(View.GONE);
			}
		} else {
			if (bottomBar != null) {
				Animation anim = AnimationUtils.loadAnimation(context,
						R.anim.bottombar_slide_show);
				bottomBar.startAnimation(anim);
				bottomBar.setVisibility(View.VISIBLE);
			}
			if (titleBar != null){
				Animation anim = AnimationUtils.loadAnimation(context,
						R.anim.topbar_slide_show);
				titleBar.startAnimation(anim);
				titleBar.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Only closes the item's file. The RDT channel itself is destroyed separately with RDT_Destroy
	 * in runSession.
	 */
	protected void destroyRDT_ID(CommItem item)
	{	
		item.closeFile();
	}
	
	class SessionThread extends Thread {
		/**
		 * Each RDT_Read copies at most 1024 bytes into this buffer, which is then appended to the
		 * file.
		 */
		byte[] buffer = new byte[1024];//设置缓冲区大小 
		boolean finished = false;

		public SessionThread() {}
		
		@Override
		public void run() { 
			System.out.println("ThreadSession going...");
			runSession();
			finished = true;
			
			System.out.println("===ThreadSession exit.");
		}
		
		/**
		 * Creates an RDT channel on the camera's current session, downloads into slot 0's file
		 * until a read fails or sessionFinished is set, then closes the file and destroys the
		 * channel.
		 */
		private void runSession() {	
			LogUtil.d("======开始连接...");
			int nServSID, nRDT_ID;
			long time = System.currentTimeMillis();
				
				// A negative session id ends the thread after logging, with no channel, no file
				// and no playback.
				nServSID = camera.getMSID();
				int watingTime = 10000 ;// 等待超时时间 毫秒
				if (nServSID < 0) {
					LogUtil.e("Session出借"+ nServSID);
				} else {
					// Waits up to watingTime (10000 ms) for the channel. A negative id skips the
					// whole download.
					nRDT_ID = RDTAPIs.RDT_Create(nServSID, watingTime, 0);
					LogUtil.d("=============nRDT_ID:" + nRDT_ID);
					if (nRDT_ID >= 0) {
						m_arrRDT_ID[0].mRDT_ID = nRDT_ID;
						m_arrRDT_ID[0].mSID = nServSID;
						m_arrRDT_ID[0].openFile(eventTime.getLocalTime(eventType));//打开保存数据的文件
						m_bHasClientConn = true;

						St_RDT_Status status = new St_RDT_Status();						
						int nRet = RDTAPIs.RDT_Status_Check(nRDT_ID, status);
						LogUtil.d("doClient(), BufSizeInRecvQueue=" + status.BufSizeInRecvQueue +
								", BufSizeInSendQueue=" + status.BufSizeInSendQueue);
					    int sumData = 0 ;
					    boolean isDataOutGoing = false;
					    boolean fileClosed = false;
					    
						// Example: reads of 1024, 1024 and 300 bytes give sumData 2348. A
						// following negative result other than -10007 closes the file, posts
						// refreshWhat because data arrived, and breaks. A result of 0 or -10007
						// simply loops again. Because this is a do-while, continue also re-checks
						// sessionFinished.
						do {
							int len1 =1000 ;// 1秒的超时时间
							nRet = RDTAPIs.RDT_Read(m_arrRDT_ID[0].mRDT_ID, buffer, buffer.length, len1);
							System.out.println("doClient(): RDT_Read(.)=" + nRet);
						
							if(nRet > 0 ) {
							    m_arrRDT_ID[0].appendBytToFile(buffer, nRet);                        
							     sumData +=nRet;
							     LogUtil.d("下载数据的长度为:"+sumData);
							     isDataOutGoing = true;
							     continue;
							}
							
							if(nRet == -10007)
							{
								LogUtil.d("====读取数据超时");
								continue; // Not an error
							}
							
							if(nRet < 0)
							{
								destroyRDT_ID(m_arrRDT_ID[0]);
								fileClosed = true;
								// 已收到过数据时通知开始播放
								if(isDataOutGoing){
									LogUtil.d("文件已保存!");
								Message msg1 =  ioctrlHandler.obtainMessage();
								msg1.what =refreshWhat ;
								msg1.sendToTarget();
								
								}
								break;
							}
						} while (!sessionFinished);
						// fileClosed prevents closing the file a second time when the error path
						// already closed it.
						if (!fileClosed) {
							destroyRDT_ID(m_arrRDT_ID[0]);
						}
						// Runs on every exit after a successful create, whether the loop ended by
						// error or by sessionFinished.
						RDTAPIs.RDT_Destroy(nRDT_ID);
						 long len2 = System.currentTimeMillis() - time;
						LogUtil.d("传输时间 :" + len2 );
					
					} else {
						LogUtil.e("==========RDT_Creater创建失败,");
					}
					
				}

			
		}
	}
 /**
  * resetVideoState runs first, so flags from an earlier file cannot start playback before the new
  * file reports its own size and preparation.
  */
 private void startPlayer(Integer type) {
		resetVideoState();
		try {
			switch (type) {

			case 5:
				filePath = "/sdcard/IOTCRDT/2017-06-21 14:55:31.mp4";
				filePath = "/sdcard/IOTCRDT/20170609145634.mp4";
				filePath = m_arrRDT_ID[0].getPath();
				LogUtil.d("播放的文件路径:"+filePath);
				if (filePath == null || filePath.isEmpty()) {
					return;
				}
				break;
			case 4:
				// Type 4 plays whatever filePath already holds.
				if (filePath == "") {
					return;
				}
			}

			mediaPlayer = new MediaPlayer(); 
		     mediaPlayer.setDataSource(filePath);
			mediaPlayer.setDisplay(surfaceHolder);
			
			// prepareAsync returns immediately. onPrepared and onVideoSizeChanged arrive later
			// through this thread's looper and can come in either order.
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnVideoSizeChangedListener(this);
			// Makes the hardware volume keys adjust the music stream that MediaPlayer plays on.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
		} catch (Exception e) {
				LogUtil.e("error: " + e.getMessage() + " " + e);
		}
	}

	/**
	 * Reads the configuration's orientation, unlike isScreenPortrait, which compares display width
	 * and height.
	 */
	protected boolean isPortrait() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

 @Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		 LogUtil.d("onBufferingUpdate percent:" + percent);
	}

 /**
  * Stops the progress loop, rewinds to 0 and pauses. The next play tap therefore restarts from the
  * beginning through start().
  */
 @Override
	public void onCompletion(MediaPlayer mp) {
		 LogUtil.d("onCompletion called");
		 ioctrlHandler.removeCallbacks(progressUpdater);
		 mediaPlayer.seekTo(0);
		 mediaPlayer.pause();//完了就停止
		 playPauseButton.setBackgroundResource(R.drawable.btn_play);
	}

 /**
  * Whichever of onPrepared and onVideoSizeChanged fires second is the one that calls
  * startVideoPlayback.
  */
 @Override
	public void onPrepared(MediaPlayer mediaplayer) {
		LogUtil.d("onPrepared called");
		isPrepared = true;
		if (isPrepared && isVideoSizeReady) {
			startVideoPlayback();
		}
	}

 @Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		LogUtil.d("onVideoSizeChanged called");
		// A zero dimension leaves isVideoSizeReady false, so playback does not start
		// automatically.
		if (width == 0 || height == 0) {
			LogUtil.e("invalid video width(" + width + ") or height(" + height
					+ ")");
			return;
		}
		isVideoSizeReady = true;
		videoWidth = width;
		videoHeight = height;
		if (isPrepared && isVideoSizeReady) {
			startVideoPlayback();
		}
	}

 @Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
		 LogUtil.d("surfaceChanged called");
	}

 /**
  * Once the player is released and set to null, play taps fall through to the camera command
  * branch.
  */
 @Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		 LogUtil.d("surfaceDestroyed called");
		releasePlayer();
	}

 @Override
	public void surfaceCreated(SurfaceHolder holder) {
		 LogUtil.d("surfaceCreated called");
	}
 /**
  * Unregisters the IOTC listener so camera callbacks stop reaching this activity. The download
  * loop is stopped in onStop, not here.
  */
 @Override
protected void onDestroy() {
	super.onDestroy();
	if (camera != null) {
		camera.unregisterIOTCListener(this);
	}
	releasePlayer();
	resetVideoState();
}
/**
 * The null check makes repeated calls harmless; surfaceDestroyed and onDestroy can both call it.
 */
private void releasePlayer() {
	if (mediaPlayer != null) {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		isPlaying = false;
		mediaPlayer.release();
		mediaPlayer = null;
	}
}
private void resetVideoState() {
	videoWidth = 0 ;
	videoHeight = 0 ;
	isPrepared = false ;
	isVideoSizeReady = false ;
}
private boolean isPrepared ;
/**
 * Shows the duration, starts the progress loop, sizes the surface buffer to the video, starts the
 * player, then recomputes the video area height from the now-known size.
 */
private void startVideoPlayback() {
	LogUtil.d("开始播放视频:宽度:"+videoWidth +" 高度:"+videoHeight);
	totalTimeText.setText(ShowTime(mediaPlayer.getDuration()));
	StrartbarUpdate();
	isPlaying = true;
	surfaceHolder.setFixedSize(videoWidth, videoHeight);
	mediaPlayer.start();
	adjustVideoLayout();
}
/**
 * Example: 3725000 ms becomes 3725 s, which is minute 62 and second 5. Minute mod 60 gives
 * "02:05", so whole hours are dropped.
 */
public String ShowTime(int time) {
	time /= 1000;
	int minute = time / 60;
	int second = time % 60;
	minute %= 60;
	return String.format("%02d:%02d", minute, second);
}
/**
 * Posts progressUpdater once; the runnable keeps itself going from there.
 */
public void StrartbarUpdate() {
	ioctrlHandler.post(progressUpdater);
}
/**
 * While mediaPlayer is non-null, it updates the time text, sets the seek bar max to the duration
 * and the progress to the position in milliseconds, then reposts itself after 100 ms. It stops
 * when mediaPlayer is null or when removeCallbacks cancels the pending post.
 */
Runnable progressUpdater  = new Runnable() {
	public void run() {
		if (mediaPlayer != null) {
			/** update seekBar timer **/
			int position = mediaPlayer.getCurrentPosition();
			currentTimeText.setText(ShowTime(position));
			int len = mediaPlayer.getDuration();
			playSeekBar.setMax(len);
			playSeekBar.setProgress(position);
			ioctrlHandler.postDelayed(progressUpdater, 100);//每100毫秒刷新一次进度
	
		}
	}
};
}
