/*
 * Checks whether a scanned camera can be reached and picks the next setup screen. When
 * intent_add_style is false, the first tick of a one-second timer starts a ConnectRunnable thread
 * that calls IOTC_Connect_ByUID; success opens the password screen and failure the start screen.
 * If neither has happened by the fortieth tick, the timer opens the start screen itself.
 * claimResult lets only the first of these paths navigate, and onStop blocks all of them by
 * setting addStyle.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirovel.util.ActivityTaskManager;
import com.pelmelia.utils.LogUtil;
import com.tutk.IOTC.IOTCAPIs;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description 搜索到局域网摄像机
 * 
 */
public class AddDeviceSearchLocalActivity extends Activity implements
		View.OnClickListener
{
	private LinearLayout layout_back;
	private Button btn_pair;
	private ImageView gifView, imageView_search;// 摄像机搜索图片
	private TextView text_tips;

	private Timer timer;
	private boolean controlSearch;
	private int step;
	
    /**
     * Counts timer ticks; tick 1 launches the connect thread and tick 40, about 40 seconds in, is
     * the fallback deadline.
     */
    private int mAttempts;
    private String uid;
	private Context context;
	/**
	 * Also serves as the one-shot result flag: true means nothing may navigate any more, whether
	 * it came from the extra, from onStop or from a winning claimResult.
	 */
	private boolean addStyle;

	private String tag = "AddDeviceSearchLocalActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device_searchlocal_activity);

		context = this;
		/*
		 * 屏幕常亮
		 */
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		/*
		 * 是否控制定时器执行
		 */
		controlSearch = true;

		/*
		 * 控制开启搜索
		 */
		step = 0;

		layout_back = (LinearLayout) findViewById(R.id.searchLocalBackLayout);
		btn_pair = (Button) findViewById(R.id.addDeviceSearchLocalPair);
		imageView_search = (ImageView) findViewById(R.id.addDeviceSearchLocalImg);
		text_tips = (TextView) findViewById(R.id.addDeviceSearchLocalnot);

		gifView = (ImageView) findViewById(R.id.dlg_gifview);

		Bundle bundle = getIntent().getExtras();
		// Upper-cased with Locale.ROOT so the result does not depend on the device language's case
		// rules.
		uid = bundle.getString("SCAN_RESULT").toUpperCase(Locale.ROOT);
		addStyle = bundle.getBoolean("intent_add_style", true);// 批量添加还是单个添加
		LogUtil.d("扫描的Uid:" + uid + "添加的类型:" + addStyle);

		layout_back.setOnClickListener(this);
		btn_pair.setOnClickListener(this);
	   
		// 开始搜索动画
	    AnimationDrawable animationDrawable = (AnimationDrawable) gifView
				.getBackground();
		animationDrawable.setOneShot(false);
		animationDrawable.start();
		
	    mAttempts = 0;
		// 每秒执行一次搜索任务
	    timer = new Timer();
		// The first run fires immediately, so mAttempts reaches 1 and the connect thread starts
		// without a one-second wait.
		timer.schedule(new PollTimerTask(), 0, 1000);
		ActivityTaskManager.getInstance().putActivity(
				AddDeviceSearchLocalActivity.class.getName(),
				AddDeviceSearchLocalActivity.this);
	}

	/**
	 * 重置定时器的使用,重置定时器
	 */
	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Synchronized test-and-set on addStyle: the first caller while it is false sets it to true
	 * and gets true, and later callers get false, so the connect thread and the timer cannot both
	 * start a screen through it.
	 */
	private synchronized boolean claimResult() {
		if (addStyle) {
			return false;
		}
		addStyle = true;
		return true;
	}

	protected void onStop() {
		super.onStop();
		// Setting addStyle also stops a connect thread still blocked in IOTC_Connect_ByUID from
		// navigating when it returns, because its claimResult call then returns false.
		addStyle = true;
		cancelTimer();
		if (thread != null) {
		}
	}

	public void onClick(View view) 
	{
		switch (view.getId()) {
		case R.id.searchLocalBackLayout:
			finish();
			break;

		case R.id.addDeviceSearchLocalPair:
			Intent intent = new Intent(context, AddDeviceStartActivity.class);
			intent.putExtra("intent_uid", uid);
			startActivityForResult(intent, 2);
			break;
		}
	}

	protected void onStart() {
		super.onStart();
	}

	 /**
     * 返回连接设别的结果
     *
     */
    class ConnectRunnable implements Runnable
    {
        @Override
        public void run() {
            LogUtil.d("远程搜索返回的结果start:"+mAttempts);
            int result = IOTCAPIs.IOTC_Connect_ByUID(uid);
            LogUtil.d("远程搜索返回的结果:"+result+" step:"+mAttempts+" controlSearchTimer:"+controlSearch);
            // controlSearch is cleared by whichever path wins, and claimResult still decides
            // between two callers that pass this check at the same time.
            if(controlSearch)
            {
                if(result >= 0)
                {    
                    if(claimResult())
                    {
                        controlSearch = false;
                        Intent intent = new Intent();
                        intent.setClass(context,AddDeviceInputPwdActivity.class);
                        intent.putExtra("intent_uid", uid);//uid
                        startActivity(intent);
                    }
                 }
                else if(claimResult())
                {
                    controlSearch = false;
                    Intent intent = new Intent();
                    intent.setClass(context,AddDeviceStartActivity.class);
                    intent.putExtra("intent_uid", uid);//uid
                    startActivity(intent);
                }
            }
        }
    }
    
    Thread thread;
	 /**
     * 定时的执行搜索
     *
     */
    class PollTimerTask extends TimerTask
    {
        @Override
        public void run() {
            LogUtil.d(tag,
					"远程搜索--->是否在线,大于0表示在线"+"addStyle:"+addStyle+
							" 搜索次数:"+mAttempts
				);
            mAttempts++;
            /*
             * 连接设别，主动查询
             */
            if(!addStyle)
            {
             	/*
                 * 主动搜索设别
                 */
                if(mAttempts == 1)
                {
                    //开始远程连接
                	 thread = new Thread(new ConnectRunnable());
                     thread.start();
                }

                /*
                 * 连接没有成功，被动搜索
                 */
                if(mAttempts >= 40 && claimResult())
                {
                    // claimResult set addStyle to true, which stops later ticks from starting
                    // AddDeviceStartActivity again.
                    controlSearch = false;
                    Intent intent = new Intent();
                    intent.setClass(context,AddDeviceStartActivity.class);
                    intent.putExtra("intent_uid", uid);//uid
                    startActivity(intent);
                }
                
            }
        }
    }
}
