/*
 * Runs the one-tap setup search: ElianNative broadcasts the Wi-Fi name, password and security type
 * while a one-second Timer counts down from 60 and, past a threshold, polls the local network with
 * Camera.SearchLAN. Timer ticks and search results run off the main thread and reach the UI only
 * as messages 1 and 200 to the handler. The handler updates the countdown, matches a scanned UID
 * or fills the result list. The shared flags searching and scanning gate the ticks and keep LAN
 * searches from overlapping, and each exit path (matching UID, list tap, timeout, onStop) clears
 * searching, cancels the timer and stops the broadcast.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mediatek.elian.ElianNative;
import com.mirovel.adapter.SearchResultListAdapter;
import com.mirovel.entity.SearchResult;
import com.mirovel.util.ActivityTaskManager;
import com.pelmelia.utils.LogUtil;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * @Description 正在搜索设别界面【一键配置】
 * 
 */
public class AddDeviceSearchActivity extends Activity implements View.OnClickListener
{

	private LinearLayout layout_back;
	private TextView text_retry, text_timeCounter, text_tips;
	private ImageView imageView_search;

	/**
	 * Backs the adapter directly, so the handler rebuilds it in place and then calls
	 * notifyDataSetChanged; it is shown only when no UID was passed in.
	 */
	private List<SearchResult> list_searchResult = new ArrayList<SearchResult>();// 搜索结果列表
	private ListView listView_result;// 结果显示列表
	private SearchResultListAdapter searchResultListAdapter;// 扫描摄像机列表适配器

	private final String tag = "AddDeviceSearchActivity";

	/**
	 * True from onStart until a result, a timeout or onStop ends the search; the timer task and
	 * the handler both check it before acting, and onStop uses it to decide whether the timer
	 * still needs cancelling.
	 */
	private boolean searching;
	private Timer timer;

	/**
	 * Length of the countdown in seconds; counterTime is reset to this in onCreate and onStart,
	 * and each timer tick lowers it by one.
	 */
	private int counterTimes = 60;
	private int counterTime;// 倒数时间
	/**
	 * LAN searches may only start once counterTime drops below this value; onCreate overwrites the
	 * default with 57 when the uid is empty or 48 when it is not.
	 */
	private int startTime = 5;// 到这个时间开启搜索
	private String uid;

	private String wifiSsid;
	private String wifiPwd;
	private int pwdType;
	private Context context;
	private ElianNative elianNative;

	/**
	 * Set by the search thread while Camera.SearchLAN runs, so a tick does not start a second
	 * search on top of a running one.
	 */
	private boolean scanning = false;
	private Button btnEnterScanSetup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device_search_activity);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		context = this;
		Bundle bundle = getIntent().getExtras();
		uid = bundle.getString("intent_uid");
		wifiSsid = bundle.getString("intent_wifi_ssid");
		wifiPwd = bundle.getString("intent_wifi_pwd");
		pwdType = bundle.getInt("intent_wifi_pwd_type");
		counterTime = counterTimes;

		LogUtil.d("uid:" + uid + " ssid:" + wifiSsid + " pwdtype:" + pwdType);

		// 界面
		layout_back = (LinearLayout) findViewById(R.id.searchBackLayout);
		text_retry = (TextView) findViewById(R.id.addDeviceRetry);
		text_timeCounter = (TextView) findViewById(R.id.counterTime);
		text_tips = (TextView) findViewById(R.id.addDeviceSearchTips);
		imageView_search = (ImageView) findViewById(R.id.searchDeviceImg);
		btnEnterScanSetup = (Button) findViewById(R.id.btnEnterScanSetup);

		layout_back.setOnClickListener(this);
		text_retry.setOnClickListener(this);
		btnEnterScanSetup.setOnClickListener(this);

		// 开始搜索动画
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView_search
				.getBackground();
		animationDrawable.setOneShot(false);
		animationDrawable.start();

		listView_result = (ListView) findViewById(R.id.searchList);
		searchResultListAdapter = new SearchResultListAdapter(this,
				list_searchResult, 2);
		listView_result.setAdapter(searchResultListAdapter);

		// An empty uid selects list mode, where results are shown for the user to pick; otherwise
		// the list stays hidden and the handler looks only for that UID.
		if ("".equals(uid)) {
			// 非扫描码，显示搜索结果列表
			listView_result.setVisibility(View.VISIBLE);
			// With 60 seconds this is 57; ticks bring counterTime to 59, 58, 57, 56, and 56 is the
			// first even value below 57, so the first LAN search starts on the fourth tick.
			startTime = counterTimes - 3;
		} else {
			// 扫描码搜索
			listView_result.setVisibility(View.GONE);
			// Here the threshold is 48, so the first search runs at counterTime 46, on the
			// fourteenth tick, and again on each later even count while no search is running.
			startTime = counterTimes - 12;
		}

		listView_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SearchResult searchResult = (SearchResult) list_searchResult
						.get(position);
				// Ends the countdown and broadcast before leaving, so this timer can no longer
				// reach zero and open the error screen.
				searching = false;
				timer.cancel();
				timer = null;
				stopSmartLink();

				Intent intent = new Intent();
				intent.setClass(context, AddDeviceInputPwdActivity.class);
				intent.putExtra("intent_uid", searchResult.UID);
				intent.putExtra("intent_is_smartlink", true);
				intent.putExtra("intent_wifi_ssid", wifiSsid);
				intent.putExtra("intent_wifi_pwd", wifiPwd);
				intent.putExtra("intent_wifi_pwd_type", pwdType);
				startActivity(intent);
			}
		});

		ActivityTaskManager.getInstance().putActivity(
				AddDeviceSearchActivity.class.getName(),
				AddDeviceSearchActivity.this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Every start restarts a full countdown, so returning to this screen searches for another
		// 60 seconds.
		searching = true;
		counterTime = counterTimes;
		// The native helper is created and initialised once per activity instance; later starts
		// reuse it.
		if (this.elianNative == null) {
			this.elianNative = new ElianNative();
			this.elianNative.InitSmartConnection(null, 1, 1);
		}
		startSmartLink();
	}

	/**
	 * 开启SmartLink广播
	 */
	private void startSmartLink() {
		scanning = false;
		// A fresh Timer is needed each time because a cancelled java.util.Timer cannot schedule
		// again; the task fires at once and then every second.
		timer = new Timer();
		timer.schedule(new SearchTimerTask(), 0, 1000);
		LogUtil.d("AddDeviceSearchActivity", "开始smartLink");
		elianNative.StartSmartConnection(wifiSsid, wifiPwd,
				String.valueOf(pwdType));
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Cleanup runs only while a search is live, since the other exits have already cancelled
		// the timer and cleared searching.
		if (searching) {
			searching = false;
			stopSmartLink();
			timer.cancel();
			timer = null;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchBackLayout:
			finish();
			break;
		case R.id.btnEnterScanSetup:
		{
			Intent intent = new Intent(this.context,
					AddCameraOnClickResetActivity.class);
			startActivity(intent);
		}
			break;
		}
	}

	/**
	 * 停止广播
	 */
	private void stopSmartLink() {
		LogUtil.d("停止SmartLink广播");
		if (this.elianNative != null)
			elianNative.StopSmartConnection();
	}

	/**
	 * Runs on the Timer's background thread, so it changes only counters and flags and leaves all
	 * view updates to the handler.
	 */
	class SearchTimerTask extends TimerTask {
		public void run() {
			LogUtil.d(">>>搜索次数:" + counterTime + " 是否调用:"
					+ searching + " 是否搜索完成:" + scanning);
			if (searching) {
				counterTime--;
				// Message 1 lets the handler show the new count and detect the timeout on the main
				// thread.
				handler.obtainMessage(1).sendToTarget();
				// Searches run only on even counts below startTime and only when no earlier search
				// is still running, so a new search waits for the previous one to finish.
				if (!scanning && counterTime < startTime && counterTime % 2 == 0) {
					Thread searchThread = new Thread(new Runnable() {
						public void run() {
							scanning = true;
							// SearchLAN blocks until it returns, which is why it runs on its own
							// thread instead of the timer thread; a null or empty result sends no
							// message.
							st_LanSearchInfo[] searchInfo = Camera.SearchLAN();
							scanning = false;
							if (searchInfo != null && searchInfo.length > 0) {
								LogUtil.d(" 搜索到局域网摄像机数目::"
										+ searchInfo.length);
								Message msg = handler.obtainMessage();
								msg.what = 200;
								msg.obj = searchInfo;
								msg.sendToTarget();
							}
						}
					});
					searchThread.start();
				}
			}
		}
	}

	/**
	 * Built with the no-argument constructor while the activity is created, so it handles messages
	 * on the main looper and may touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				text_timeCounter.setText(counterTime + "s");
				// At zero the search ends and the error screen opens; request code 3 marks the
				// empty-uid case and 2 the scanned case, with the UID passed along only in the
				// latter.
				if (counterTime <= 0) {
					searching = false;
					timer.cancel();
					stopSmartLink();
					text_timeCounter.setText("0s");
					if ("".equals(uid)) {
						// 非扫描设备超时
						Intent intent = new Intent(context,
								AddDeviceSmartErrorActivity.class);
						intent.putExtra("intent_uid", "");
						intent.putExtra("intent_is_smartlink", true);
						startActivityForResult(intent, 3);
					} else {
						// 扫描设备超时
						Intent intent = new Intent(context,
								AddDeviceSmartErrorActivity.class);
						intent.putExtra("intent_uid", uid);
						intent.putExtra("intent_is_smartlink", true);
						startActivityForResult(intent, 2);
					}
				}

				break;
			case 200:
				// 局域网搜索结果
				if (counterTime < counterTimes) {
					st_LanSearchInfo[] infos = (st_LanSearchInfo[]) msg.obj;
					// A scanned UID always takes the matching branch. In list mode this branch is
					// also taken when the result count equals the current list size, for example 2
					// listed and 2 found; the empty uid then matches nothing and the list stays as
					// it is. Any other count rebuilds the list below.
					if (!"".equals(uid)
							|| list_searchResult.size() == infos.length) {
						LogUtil.d(tag, "=========扫码摄像机==========");
						String strUID = null;

						if (infos != null && infos.length > 0) {
							for (int k = 0; k < infos.length; ++k) {

								try {
									// Raw UID bytes are decoded and trimmed, so padding is dropped
									// before uid.equals compares the string with the scanned uid.
									strUID = new String(infos[k].UID, "utf-8").trim();

								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
									strUID = null;
								}

								LogUtil.d("返回的uid:" + strUID);

								// Requires searching to still be true, so a match arriving after a
								// timeout or an earlier match does not open the password screen
								// again.
								if (!"".equals(uid) && uid.equals(strUID) && searching) {
									// 扫码搜索找到了摄像机

									searching = false;
									timer.cancel();
									timer = null;
									stopSmartLink();

									Intent intent = new Intent();
									intent.setClass(context,
											AddDeviceInputPwdActivity.class);
									intent.putExtra("intent_uid", uid);
									intent.putExtra("intent_is_smartlink", true);
									intent.putExtra("intent_wifi_ssid",
											wifiSsid);
									intent.putExtra("intent_wifi_pwd", wifiPwd);
									intent.putExtra("intent_wifi_pwd_type",
											pwdType);
									startActivity(intent);
									// Leaves the loop after the first match.
									break;
								} else {
									scanning = false;
									continue;
								}

							}

						}
					} else {
						LogUtil.d(tag, "=========没有扫码摄像机==========");

						// 没有扫码UID，列出局域网搜索到的摄像机
						list_searchResult.clear();
						for (st_LanSearchInfo searchInfo : infos) {
							SearchResult searchResult = new SearchResult();
							String strDeviceUID = new String(
									searchInfo.UID).trim();
							String strDeviceIP = new String(searchInfo.IP)
									.trim();

							// Marks a result as already added when its UID equals, ignoring case,
							// the UID of any camera in NewMultiViewHanlerActivity.CameraList.
							for (int i = 0; i < NewMultiViewHanlerActivity.CameraList
									.size(); i++) {
								if (NewMultiViewHanlerActivity.CameraList
										.get(i).getUID()
										.equalsIgnoreCase(strDeviceUID)) {
									searchResult.isAdd = true;
								}
							}
							searchResult.UID = strDeviceUID;
							searchResult.IP = strDeviceIP;
							list_searchResult.add(searchResult);
						}
						searchResultListAdapter.notifyDataSetChanged();
					}

				}

				break;
			default:
				break;
			}
		}
	};

}
