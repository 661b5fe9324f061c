/*
 * Plays one locally stored video in a VideoView, with a title built from its file name, a seek
 * bar, play and pause buttons, and share, delete and favorite actions. onCreate reads the path
 * list and index from the intent extras and builds the title. initViews then wires the listeners
 * and starts loading, and onPrepared starts playback and the progressUpdater loop posted on
 * handler. When the view is stopped at position 0, or fails before playback begins,
 * openExternalPlayer hands the file to another app or offers a store page. Orientation changes
 * switch between a portrait layout with a 16:9 video and visible bars and a landscape layout that
 * fills the screen and hides the system bars.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import talvevik.CommonUtil;
import talvevik.DialogCallback;
import talvevik.DialogUtil;

import com.pelmelia.utils.LogUtil;
import com.tutk.P2PCam264.DELUX.Custom_OkCancle_Dialog;
import com.tutk.P2PCam264.ui.ImageAndVideoShare;

import general.DatabaseManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class LocalPlaybackActivity extends BaseScreenActivity implements View.OnClickListener,View.OnTouchListener,Custom_OkCancle_Dialog.OkCancelDialogListener {

	/**
	 * Set true by onPrepared or a start click, and false by a pause, share or the progress loop
	 * seeing a stopped view; onError opens the external player only while it is false.
	 */
	private boolean isPlaying = false;
	private boolean isFullscreen = false;
	/**
	 * From the "size" and "position" extras; videoPosition indexes videoPaths and is sent back to
	 * the caller when the file is deleted.
	 */
	private int videoCount;
	private int videoPosition;
	private String videoPath;
	private RelativeLayout playbackLayout;
	private LinearLayout localPlaybackLayout;
	private LinearLayout shareButton;
	private LinearLayout deleteButton;
	private LinearLayout favoriteButton;
	private RelativeLayout titleBar;
	private LinearLayout bottomSeekingBar;
	private RelativeLayout progressLayout;
	private ImageButton playPauseButton;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private ImageButton centerButton;
	private ImageView scaleScreenButton;
	private ImageView favoriteIcon;
	private SeekBar seekBar;
	private VideoView videoView;
	private FrameLayout videoViewLayout;
	private boolean isControlsVisible = true;
	/**
	 * True from the start of loading until progressUpdater sees a non-zero position or onError
	 * runs; while true the loading overlay stays up.
	 */
	private boolean isLoading = false;
	private boolean isBarVisible = true;
	private TextView titleText;
	private LinearLayout bottomLayout;
	private LinearLayout moreBackLayout;
	private Context context;
	private boolean isFavorite;
	/**
	 * Last playback position in milliseconds, read by progressUpdater.
	 */
	private int currentPosition;
	/**
	 * Replaced in onCreate by the "videos" extra.
	 */
	private List<String> videoPaths = new ArrayList<String>(1);
	/**
	 * The "time" extra, used with the fixed type 20 as the key of this video's favorite row.
	 */
	private String favoriteTime;
	private View playbackDistance;
	/**
	 * Pixel height cached by getStatusBarHeight; 0 means it has not been read yet or the lookup
	 * failed.
	 */
	int statusBarHeight;
	
	/**
	 * Created on the activity's thread, so posted runnables such as progressUpdater run on the UI
	 * thread; message 0x1 does nothing.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0x1:
				break;
			}
		}
	};

	/**
	 * Copies the playback position into the seek bar and time label, then decides from the view's
	 * state whether to post itself again 100 ms later.
	 */
	Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			// Update the SeekBar progress
			currentPosition = videoView.getCurrentPosition();
			
			seekBar.setProgress(currentPosition);
			
			currentTimeText.setText(formatTime(currentPosition));
			//已经开始播放，隐藏加载进度
			if (currentPosition!=0 && isLoading) {
			
				progressLayout.setVisibility(View.GONE);
				isLoading = false;
			
			}
			// A stopped view at position 0 is taken as ended or never started, and the file is
			// handed to the external player, which ends in finish.
			if (!videoView.isPlaying()&&currentPosition==0 ) {//此时就是在播放结束
				//播放完毕监测
				 openExternalPlayer();
			}else if (!videoView.isPlaying()) {
				playPauseButton.setBackgroundResource(R.drawable.btn_play);
				centerButton.setVisibility(View.VISIBLE);
				isPlaying = false;
			}else {
				// Continue updating the SeekBar every 100ms
				handler.postDelayed(progressUpdater, 100);
			}
			
		}
	};

	
	
	
	
	
	/**
	 * Opens the store page for the external player package; the activity finishes even when no
	 * store app takes the intent, because the exception is only logged.
	 */
	private DialogInterface.OnClickListener marketClickListener = new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Uri uri = Uri.parse("market://details?id=com.mxtech.videoplayer.ad");
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(i);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			finish();
		}
	};
	
	
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		LogUtil.d("onCreate");
		setContentView(R.layout.local_playback);
		
		// Precondition: the extras must hold the "videos" list and a "position" inside it, or
		// these lines throw.
		Bundle bundle = getIntent().getExtras();
		videoPaths = bundle.getStringArrayList("videos");
		videoPosition = bundle.getInt("position");;
		videoCount = bundle.getInt("size");
		favoriteTime = bundle.getString("time");
		videoPath=videoPaths.get(videoPosition);
		
		context = this;
		
		LogUtil.d("name="+videoPath+" mPosition:"+videoPosition+" mSize:"+videoCount);
		// The file name's first "_" token is read as yyyyMMdd and the second as HHmmss, so
		// "…/yyyyMMdd_HHmmss.ext" gives "yyyy/MM/dd H:mm:ss"; shorter tokens make substring throw.
		String[] rs = videoPath.split("/");
		//下面得到年 月 日
		String[] rd = rs[rs.length-1].split("_");
		String dateStr = rd[0];
		String dateStr_Y = dateStr.substring(0,4);
		String dateStr_M = dateStr.substring(4,6);
		String dateStr_D = dateStr.substring(6,8);
		//下面得到时 分 秒
		String timeStr = rd[1];
		String timeStr_h = timeStr.substring(0,2);
		String timeStr_m = timeStr.substring(2,4);
		String timeStr_s = timeStr.substring(4,6);
		//小时去掉前面的0
		int numh = Integer.parseInt(timeStr_h);
		StringBuffer t2 = new StringBuffer();
		t2.append(dateStr_Y).append("/").append(dateStr_M).append("/").append(dateStr_D);
		StringBuffer t = new StringBuffer();
		t.append(numh).append(":").append(timeStr_m).append(":").append(timeStr_s);
		titleText = (TextView)findViewById(R.id.title_txt);
		titleText.setText(t2.toString()+" "+t.toString());
		
		// Must run before loadFavoriteState, which sets favoriteIcon, and before the listener
		// below, which replaces the empty one initViews puts on favoriteButton.
		initViews();
		
		//查看是否收藏了，然后设置一下
		
		loadFavoriteState();
		
		favoriteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//然后还是进行数据存储
				DatabaseManager dbManager = DatabaseManager.getInstance(context);
				dbManager.open();
				// The flag is flipped first, then the row keyed by type 20 and favoriteTime is
				// deleted or inserted; the database is opened and closed around each click.
				if (isFavorite) {//取消收藏
					isFavorite = false;
					
					dbManager.delFavorite(String.valueOf(20), favoriteTime);
					
					
					favoriteIcon.setImageResource(R.drawable.bottom_favorite);
					Toast.makeText(context, getString(R.string.favoriteCacel), Toast.LENGTH_SHORT).show();
				}else {//没有收藏
					isFavorite = true;
					
					long i  = dbManager.createFavorite(20, favoriteTime);
					LogUtil.d("i:"+i);
					favoriteIcon.setImageResource(R.drawable.popup_white_favorite_press);
					Toast.makeText(context, getString(R.string.favoriteSuccess), Toast.LENGTH_SHORT).show();
				}
				dbManager.close();
			}
		});
		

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
	}



	@Override
	protected void onPause() {

		super.onPause();
		LogUtil.d("onPause");
		// Stops the progress loop; nothing restarts it on resume until play is pressed or
		// onPrepared runs again.
		handler.removeCallbacks(progressUpdater);
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogUtil.d("onConfigurationChanged:"+newConfig.orientation);
		// Portrait: bars come back and the video gets a 16:9 height from the screen width, e.g.
		// 1080 px wide gives 1080*9/16 = 607 px by integer division.
		if (newConfig.orientation==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			
			bottomLayout.setVisibility(View.VISIBLE);
			playbackDistance.setVisibility(View.VISIBLE);
			titleBar.setVisibility(View.VISIBLE);
			bottomSeekingBar.setVisibility(View.VISIBLE);
			//视频控件布局尺寸
			FrameLayout.LayoutParams vParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, CommonUtil.getScreenWidth(context)*9/16);
			videoView.setLayoutParams(vParams);
			
			//底部进度条
			android.widget.RelativeLayout.LayoutParams  bParams = (android.widget.RelativeLayout.LayoutParams)bottomSeekingBar.getLayoutParams();
			
			// The seek bar goes below the video block and is unpinned from the parent bottom,
			// since a rule value of 0 removes that anchor.
			bParams.addRule(RelativeLayout.BELOW, localPlaybackLayout.getId());
			bParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			bottomSeekingBar.setLayoutParams(bParams);
			
			android.widget.RelativeLayout.LayoutParams  lParams = (android.widget.RelativeLayout.LayoutParams)localPlaybackLayout.getLayoutParams();
			lParams.addRule(RelativeLayout.BELOW, titleBar.getId());
			localPlaybackLayout.setLayoutParams(lParams);
			
			
			// The layout flags set in showSystemBar draw under the status bar, so the title bar is
			// pushed down by its height there.
			showSystemBar();
			portraitSensor.enable();
			
			landscapeSensor.disable();
		}else {
			
			// Landscape: the bars are hidden and the video fills the container height; the seek
			// bar is pinned to the bottom so a tap shows it over the video.
			bottomLayout.setVisibility(View.GONE);
			playbackDistance.setVisibility(View.GONE);
			titleBar.setVisibility(View.GONE);
			bottomSeekingBar.setVisibility(View.GONE);
			
			//动态修改视频尺寸
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)videoView.getLayoutParams();
			params.height = FrameLayout.LayoutParams.MATCH_PARENT;
			videoView.setLayoutParams(params); 
			
			//底部尺寸
			android.widget.RelativeLayout.LayoutParams  bParams = (android.widget.RelativeLayout.LayoutParams)bottomSeekingBar.getLayoutParams();
			bParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			bParams.addRule(RelativeLayout.BELOW, 0);
			bottomSeekingBar.setLayoutParams(bParams);
			
			//localPlaybackLayout 控制
			android.widget.RelativeLayout.LayoutParams  lParams = (android.widget.RelativeLayout.LayoutParams)localPlaybackLayout.getLayoutParams();
			// With the title bar gone, removing BELOW lets the video block start at the top.
			lParams.addRule(RelativeLayout.BELOW, 0);
			localPlaybackLayout.setLayoutParams(lParams);
			hideSystemBar();
			landscapeSensor.enable();
			
			portraitSensor.disable();
			
		}
	}
	
	
	/**
	 * Above KITKAT the sticky immersive flag is added, so bars shown by a swipe hide again by
	 * themselves; older levels get only the base hide flags. The title margin is zeroed because no
	 * status bar is left above it.
	 */
	public void hideSystemBar() {
        
        
        int flags;  
        int curApiVersion = android.os.Build.VERSION.SDK_INT;  
        if(curApiVersion > Build.VERSION_CODES.KITKAT){  
            // hide status bar and navigation bar, sticky immersive mode
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE  
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION  
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  
                    | View.SYSTEM_UI_FLAG_FULLSCREEN  
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE  
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        	
        	
          
        }else{  
            // hide status bar and navigation bar
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE  
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION  
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  
                    | View.SYSTEM_UI_FLAG_FULLSCREEN  
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;  
        }  
        getWindow().getDecorView().setSystemUiVisibility(flags); 
        
        //重新对控件定位
        android.widget.RelativeLayout.LayoutParams  params = (android.widget.RelativeLayout.LayoutParams)titleBar.getLayoutParams();
        params.topMargin = 0;
        titleBar.setLayoutParams(params);
    }
	
	/**
	 * Shows the status bar again while still laying out under it, and pads the title bar by the
	 * status bar height so it is not covered.
	 */
	public void showSystemBar() {
		
		//重置顶部title
		getStatusBarHeight();
		//先恢复系统status bar 不覆盖的属性
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		//重新对控件定位
        android.widget.RelativeLayout.LayoutParams  params = (android.widget.RelativeLayout.LayoutParams)titleBar.getLayoutParams();
        params.topMargin = statusBarHeight;
        titleBar.setLayoutParams(params);
    }
	
	
	/**
	 * Looks up the platform's internal status_bar_height resource id by reflection once and
	 * converts it to pixels; on any exception it logs and leaves 0, so the next call retries and
	 * the title bar gets no top margin.
	 */
	public int getStatusBarHeight() {  
        if (statusBarHeight == 0) {  
            try {  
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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LogUtil.d("onSaveInstanceState");
	}



	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		LogUtil.d("onRestoreInstanceState");
	}



	/**
	 * Binds the views, wires every listener, gives the video its portrait 16:9 size and starts
	 * loading videoPath; preparation is asynchronous and playback begins only in onPrepared.
	 */
	@SuppressWarnings("deprecation")
	private void initViews() {
	     
		playbackLayout = (RelativeLayout)findViewById(R.id.local_playback_layout);
	    videoView = (VideoView) findViewById(R.id.videoView);
	    seekBar = (SeekBar) findViewById(R.id.sbVideo);
	   
	    
	    
	    playPauseButton = (ImageButton) findViewById(R.id.btn_playpause);
	    currentTimeText = (TextView) findViewById(R.id.txt_current);
	    totalTimeText = (TextView) findViewById(R.id.txt_total);
	    
	    titleBar =  (RelativeLayout) findViewById(R.id.title_bar);
	    progressLayout = (RelativeLayout) findViewById(R.id.layoutProgress);
	   
	    bottomSeekingBar = (LinearLayout) findViewById(R.id.bottom_seeking_bar);
	   
	    shareButton = (LinearLayout)findViewById(R.id.btn_VideoShare);
	    deleteButton = (LinearLayout)findViewById(R.id.btn_VideoDel);
	    favoriteButton = (LinearLayout)findViewById(R.id.contentBottonFavorite);
	    favoriteIcon = (ImageView)findViewById(R.id.imgFavorite);
	   
	    bottomLayout = (LinearLayout)findViewById(R.id.displayBottomLayout);
	    videoViewLayout = (FrameLayout)findViewById(R.id.videoViewLayout);
	    
	    scaleScreenButton = (ImageView)findViewById(R.id.palybackScaleScreen);
	    
	    moreBackLayout = (LinearLayout)findViewById(R.id.moreBackLayout);
	    
	    playbackDistance = (View)findViewById(R.id.playbackDistance);
	    
	    localPlaybackLayout = (LinearLayout)findViewById(R.id.localPlayBackLayout);
	    
	    //点击分享事件
	    shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
	  			// Same pause steps as the play/pause button, so the video is stopped while the
	  			// share screen is open.
	  			videoView.pause();
				playPauseButton.setBackgroundResource(R.drawable.btn_play);
		        centerButton.setVisibility(View.VISIBLE);
		        isPlaying = false;
		        handler.removeCallbacks(progressUpdater);
				ImageAndVideoShare.shareMsg(LocalPlaybackActivity.this, "video", "share", "video share", videoPath, "video/*");
			}
		});
	    
	    scaleScreenButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isPortrait measures the display itself rather than reading the configuration.
				if (isPortrait()) {
					goFullScreen();
				}else {
					goSmall();
				}
				
			}
		});
	    
	    moreBackLayout.setOnClickListener(new BackButtonListener());
	    if (isPortrait()) {
	    	
	    	LogUtil.d("这是竖屏");
	    	//视频控件布局尺寸
			FrameLayout.LayoutParams vParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, CommonUtil.getScreenWidth(context)*9/16);
			videoView.setLayoutParams(vParams);
		}
	    
	    
	    
	    
	    //删除按钮监听事件
	    deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On confirm the file is deleted and result code 600 returns its path and
				// position, so the caller can drop that entry.
				DialogUtil.showDialogOperateConfirm(context, new DialogCallback() {
					
					@Override
					public void onSureClick() {
						if(videoPath != null){
							File file = new File(videoPath);
							file.delete();
						}
						Intent intent = new Intent();
						intent.putExtra("path", videoPath);
						intent.putExtra("position", videoPosition);
						setResult(600, intent);
						finish();
					}
					
					@Override
					public void onCancelClick() {
						
					}
				}, getString(R.string.displayDelFileConfirm), getString(R.string.cancel), getString(R.string.ok));
			}
		});
	    
	    // On ACTION_UP the bars slide in or out in landscape only; in portrait just isBarVisible
	    // flips. Returning true consumes every touch on the layout.
	    playbackLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Configuration configs = getResources().getConfiguration();
				LogUtil.d("点击屏幕:"+isBarVisible);
				if (event.getAction()==MotionEvent.ACTION_UP) {
					if (titleBar.getVisibility()==View.GONE) {
						
						if (!isPortrait()) {
							LogUtil.d("点击屏幕-----------------:");
							titleBar.startAnimation(AnimationUtils.loadAnimation(LocalPlaybackActivity.this, R.anim.topbar_slide_show));
							bottomSeekingBar.startAnimation(AnimationUtils.loadAnimation(LocalPlaybackActivity.this, R.anim.bottombar_slide_show));	
							titleBar.setVisibility(View.VISIBLE);
							bottomSeekingBar.setVisibility(View.VISIBLE);
						}
						
						isBarVisible = true;
					}else {
						if (!isPortrait()) {
							LogUtil.d("点击屏幕-----------------:2");
							titleBar.startAnimation(AnimationUtils.loadAnimation(LocalPlaybackActivity.this, R.anim.topbar_slide_hide));
							bottomSeekingBar.startAnimation(AnimationUtils.loadAnimation(LocalPlaybackActivity.this, R.anim.bottombar_slide_hide));
							titleBar.setVisibility(View.GONE);
							bottomSeekingBar.setVisibility(View.GONE);
						}
						isBarVisible = false;
					}
				}
				
				return true;
			}
		});
	    
	    videoView.setLongClickable(true);
	    
	    playPauseButton.setOnClickListener(this);
	    centerButton = (ImageButton) findViewById(R.id.btnCenter);
	    centerButton.setOnClickListener(this);
	
	    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

	      @Override
	      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	        // Only user drags seek; the setProgress calls from progressUpdater report fromUser
	        // false, so they do not seek back into the video.
	        if (fromUser) {
	          videoView.seekTo(progress);
	        }
	      }

	      @Override
	      public void onStartTrackingTouch(SeekBar seekBar) {}

	      @Override
	      public void onStopTrackingTouch(SeekBar seekBar) {}
	    });

	    
	    //下面开启了视图播放事件
	    
	    
	    progressLayout.setVisibility(View.VISIBLE);
		// The overlay stays until progressUpdater sees a non-zero position or onError hides it.
		isLoading = true;
		videoView.setVideoPath(videoPath);
		

	    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
	      @Override
	      public boolean onError(MediaPlayer mp, int what, int extra) {
	        // The loading view is hidden. An error before onPrepared hands the file to the external
	        // player, as the progress loop does for an error during playback.
	        progressLayout.setVisibility(View.GONE);
	        isLoading = false;
	        if (!isPlaying) {
	          openExternalPlayer();
	        }
	        // Returning true marks the error as handled, so VideoView shows no error dialog of its
	        // own and does not call a completion listener.
	        return true;
	      }
	    });
	    if (isPlaying) {
	      videoView.seekTo(currentPosition);
	    }

	    // The duration in milliseconds sets both the total label and the seek bar maximum, so
	    // progress and getCurrentPosition share units.
	    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
	      @Override
	      public void onPrepared(MediaPlayer mp) {
	        totalTimeText.setText(formatTime(videoView.getDuration()));
	        videoView.start();
	        isPlaying = true;
	        playPauseButton.setBackgroundResource(R.drawable.btn_pause);
	        seekBar.setMax(videoView.getDuration());
	        startProgressUpdates();
	      }
	    });

	    
	    
	    
	    
	    
	    
	    // Left empty here; onCreate replaces it right after initViews returns.
	    favoriteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	}
	
	/**
	 * Any row with type "20" and favoriteTime counts as a favorite, and the icon is set to match;
	 * the rows are then logged and the cursor and database closed.
	 */
	private void loadFavoriteState(){
		String type = String.valueOf(20);
		DatabaseManager dbManager = DatabaseManager.getInstance(context);
		dbManager.open();
		Cursor cursor = dbManager.fetchFavoriteWithCondition(type,favoriteTime);
		if (cursor.getCount()>0) {
			isFavorite = true;
			favoriteIcon.setImageResource(R.drawable.popup_white_favorite_press);
		}else {
			isFavorite = false;
			favoriteIcon.setImageResource(R.drawable.bottom_favorite);
		}
		LogUtil.d("cursor的大小:"+cursor.getCount()+" currentFavorite:"+isFavorite+" type:"+type+" time2:"+favoriteTime);
		if (cursor!=null&&cursor.getCount()>0) {
			while (cursor.moveToNext()) {
				String time = cursor.getString(cursor.getColumnIndex("favoriteTime"));
				String eventtype = cursor.getString(cursor.getColumnIndex("favoriteEventType"));
				LogUtil.d("time:"+time+" eventtype:"+eventtype);
			}
		}
		
		if (cursor!=null) {
			cursor.close();
			dbManager.close();
		}
	}

	private void startProgressUpdates() {
	    handler.post(progressUpdater);
	  }
	
	/**
	 * Shows minutes and seconds only, with hours dropped by the % 60: 3725000 ms gives 3725 s, 62
	 * minutes, so "02:05".
	 */
	private String formatTime(int milliseconds) {
	    int seconds = milliseconds / 1000;
	    int minutes = seconds / 60;
	    minutes = minutes % 60;
	    seconds = seconds % 60;
	    return String.format("%02d:%02d", minutes, seconds);
	  }
	
	

	

	

	/**
	 * The play/pause button toggles on isPlaying; the center button only starts a paused video;
	 * each start restarts the progress loop.
	 */
	@Override
	public void onClick(View view) {
   	switch (view.getId()) {
      case R.id.btn_playpause:
        if (isPlaying) {
          videoView.pause();
          playPauseButton.setBackgroundResource(R.drawable.btn_play);
          centerButton.setVisibility(View.VISIBLE);
          isPlaying = false;
          // Removing the callback keeps the loop from running while paused.
          handler.removeCallbacks(progressUpdater);
        } else {
          videoView.start();
          playPauseButton.setBackgroundResource(R.drawable.btn_pause);
          centerButton.setVisibility(View.GONE);
          isPlaying = true;
          startProgressUpdates();
        }
        break;
      case R.id.btnCenter:
        if (!isPlaying) {
          centerButton.setVisibility(View.GONE);
          videoView.start();
          playPauseButton.setBackgroundResource(R.drawable.btn_pause);
          isPlaying = true;
          startProgressUpdates();
        }
        break;
      default:
        break;
    }
  }
	
	
	

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch is consumed; ACTION_UP has no action of its own.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_UP:
        break;
      default:
    }
		return true;
	}



	/**
	 * Called by Custom_OkCancle_Dialog through the listener set in onResume; it deletes the file
	 * and returns code 500 with no extras.
	 */
	@Override
	public void ok() {
		
		
		if(videoPath != null){
			File file = new File(videoPath);
			file.delete();
		}
		Intent intent = new Intent();
		setResult(500, intent);
		finish();
	}



	@Override
	public void cancel() {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		//每次出现时候将进行dialog监听操作
		Custom_OkCancle_Dialog.SetDialogListener(this);
	}
	
	
	//启动第三方播放器
	private void openExternalPlayer(){
		
		
		if(getPackageManager().getLaunchIntentForPackage("com.mxtech.videoplayer.ad") == null){//MX Player播放器
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);  
	        dialog.setTitle(getString(R.string.dialog_no_app));  
	        dialog.setMessage(getString(R.string.txt_intent_to_app));  
	        
	        dialog.setPositiveButton(R.string.ok, marketClickListener);
	        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
	        });
	        
	        dialog.show();  
		}else{
			
			Toast.makeText(this, getString(R.string.txt_intent_to_app), Toast.LENGTH_LONG).show();
			Intent intent=new Intent(Intent.ACTION_VIEW);   
			
	        //文件类型是自己添加
			intent.setDataAndType(Uri.fromFile(new File(videoPath)),"video/*");
	       
			startActivity(intent);
	        finish();
		}
	}
	
	
	/**
	 * Back in portrait leaves the screen; in landscape it requests portrait instead, and that
	 * requested orientation stays in force since nothing here resets it.
	 */
	class BackButtonListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if (isPortrait()) {
				finish();
			}else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			
		}
		
	}
	
	/**
	 * Compares the current display's width and height; a square display counts as landscape.
	 */
	private boolean isPortrait() {
		Display defDisplay = getWindowManager().getDefaultDisplay();
		if (defDisplay.getWidth()<defDisplay.getHeight()) {
			return true;
		}else {
			return false;
		}
	}
	
	
}
