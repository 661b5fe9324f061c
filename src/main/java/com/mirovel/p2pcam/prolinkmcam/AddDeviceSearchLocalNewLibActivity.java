/*
 * Decides the next setup screen for a scanned camera by asking IOTCAPIs whether it is online. When
 * intent_add_style is false, the first tick of a one-second timer calls IOTC_Check_Device_On_Line,
 * whose callback posts the state as message 1 to the handler. State 0 opens the password screen
 * and any other state the start screen. From the twentieth tick on, the timer opens the start
 * screen itself, and addStyle, set by state 0 or by onStop, stops further handling.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
public class AddDeviceSearchLocalNewLibActivity extends Activity implements
		View.OnClickListener {
	private LinearLayout layout_back;
	private Button btn_pair;
	private ImageView gifView, imageView_search;// 摄像机搜索图片
	private TextView text_tip, text_tips;

	private Timer timer;
	private boolean controlSearch;
	private int step;

	/**
	 * Counts timer ticks: 1 starts the online check, and 20 or more opens the start screen.
	 */
	private int attempts;

	private String uid;
	private Context context;
	/**
	 * True means no path may navigate: it comes from the extra, and is set by an online state of 0
	 * and by onStop.
	 */
	private boolean addStyle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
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
		text_tip = (TextView) findViewById(R.id.addDeviceSearchLocalTip);
		btn_pair = (Button) findViewById(R.id.addDeviceSearchLocalPair);
		imageView_search = (ImageView) findViewById(R.id.addDeviceSearchLocalImg);
		text_tips = (TextView) findViewById(R.id.addDeviceSearchLocalnot);

		gifView = (ImageView) findViewById(R.id.dlg_gifview);

		Bundle bundle = getIntent().getExtras();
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

		attempts = 0;
		// 每秒执行一次在线检查任务
		timer = new Timer();
		// Fires at once, then every second; the task does nothing while addStyle is true.
		timer.schedule(new CheckOnlineTask(), 0, 1000);
		ActivityTaskManager.getInstance().putActivity(
				AddDeviceSearchLocalNewLibActivity.class.getName(),
				AddDeviceSearchLocalNewLibActivity.this);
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

	protected void onStop() {
		super.onStop();
		// Marks the flow finished before cancelling the timer, so the handler ignores an online
		// callback that arrives after the screen stops.
		addStyle = true;
		cancelTimer();
	}

	public void onClick(View view) {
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
	 * Runs on the Timer's background thread; the online result comes back through a callback and
	 * is passed to the handler rather than acted on here.
	 */
	class CheckOnlineTask extends TimerTask {
		@Override
		public void run() {

			attempts++;
			if (!addStyle) {
				/*
				 * 连接、搜索/查询设别
				 */
				if (attempts == 1) {
					// 开始
					LogUtil.d("开始检查状态:"+uid);
					// The UID's own bytes go in as the third argument, and the anonymous IOTCAPIs
					// subclass overrides onLineResultCB to receive the answer; the check is made
					// only on the first tick.
					IOTCAPIs.IOTC_Check_Device_On_Line(uid, 10000,uid.getBytes(), new IOTCAPIs() {
						@Override
						public void onLineResultCB(int onLineState, byte[] view_acc) {
							super.onLineResultCB(onLineState, view_acc);
							LogUtil.d("返回状态结果3:"+onLineState +" :"+view_acc);
							Message message = handler.obtainMessage();
							message.what = 1;
							message.arg1 = onLineState;
							message.sendToTarget();				
						}

					});
				}

				/*
				 * 连接没有成功，被动搜索
				 */
				if (attempts >= 20) {
					Intent intent = new Intent();
					intent.setClass(context, AddDeviceStartActivity.class);
					intent.putExtra("intent_uid", uid);// uid
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Created while the activity is built, so it runs on the main thread and the navigation it
	 * triggers happens there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LogUtil.d("handleMessage:"+msg.what);
			switch (msg.what) {
			case 1:
				// Results arriving after the flow has finished, including after onStop, are
				// dropped.
				if (addStyle) {
					break;
				}
				// Only state 0 sets addStyle, so the password screen opens once; any other state
				// opens the start screen and leaves the timer's fallback active.
				if (msg.arg1 == 0) {
					addStyle = true;
					controlSearch = false;
					Intent intent = new Intent();
					intent.setClass(context, AddDeviceInputPwdActivity.class);
					intent.putExtra("intent_uid", uid);// uid
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(context, AddDeviceStartActivity.class);
					intent.putExtra("intent_uid", uid);// uid
					startActivity(intent);
				}
				break;
			}
		}
	};
}
