/*
 * Lists cameras found by a LAN search and lets the user pick one to add. Each search calls
 * Camera.SearchLAN on a worker thread and turns every entry into a SearchResult, marked isAdd when
 * its UID matches a camera already in NewMultiViewHanlerActivity.CameraList. The list is then
 * handed to the main-thread handler, which replaces the contents of the shared searchResults. The
 * first search (mode 1) builds the adapter and hides the progress bar, while pull-to-refresh
 * searches (mode 2) reset the refresh header and notify the adapter. Tapping a row opens
 * AddDeviceInputPwdActivity with that row's UID.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirovel.adapter.SearchResultListAdapter;
import com.mirovel.entity.SearchResult;
import com.mirovel.util.ActivityTaskManager;
import com.mirovel.view.SuperSwipeRefreshLayout;
import com.pelmelia.utils.LogUtil;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;

import java.util.ArrayList;
import java.util.List;

public class LanSerchActivity extends Activity
{
	private ListView listView;
	private LinearLayout refreshLayout;
	private LinearLayout backLayout;//返回
	private SearchResultListAdapter adapter;
	private final String TAG = LanSerchActivity.class.getSimpleName();
	/**
	 * Shared with the adapter, so it is never reassigned; it is only cleared and refilled in
	 * place, and always on the main thread.
	 */
	private List<SearchResult> searchResults = new ArrayList<SearchResult>();
	
	private ProgressBar lanSearchProgressBar;
	
	private SuperSwipeRefreshLayout swipeRefreshLayout;
	private ProgressBar headProgressBar;
	private TextView headTextView;
	private ImageView headImageView;
	
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestFeature must run before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lan_serch_activity);
		listView = (ListView) findViewById(R.id.lv);
		swipeRefreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.searchSwipeLayout);
		backLayout = (LinearLayout) findViewById(R.id.searchDeviceBackLayout);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LanSerchActivity.this.finish();
			}
		});

		// Mode 1 makes the handler receive message 100, which creates the adapter; until then the
		// list view has no adapter.
		new Thread(new SearchLanRunnable(1)).start();
		
		//进度条
		lanSearchProgressBar = (ProgressBar) findViewById(R.id.lanSearchPgs);
		
		//添加下拉刷新
		View headView = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.layout_head, null);
		headProgressBar = (ProgressBar) headView.findViewById(R.id.pb_view);
		headTextView = (TextView) headView.findViewById(R.id.text_view);
		headTextView.setText(getString(R.string.search_down_refresh));
		headImageView = (ImageView) headView.findViewById(R.id.image_view);
		headProgressBar.setVisibility(View.GONE);
		swipeRefreshLayout.setHeaderView(headView);
		swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
			@Override
			public void onRefresh() {
				headTextView.setText(getString(R.string.search_now_refresh));
				headImageView.setVisibility(View.GONE);
				headProgressBar.setVisibility(View.VISIBLE);
				//启动搜索局域网全摄像头
				
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						new Thread(new SearchLanRunnable(2)).start();
					}
				}, 1000);
			}
			@Override
			public void onPullDistance(int distance) {
				LogUtil.d("debug:distance = " + distance);
			}

			@Override
			public void onPullEnable(boolean enable) {
				LogUtil.d("debug:onPullEnable = " + enable);
				headTextView.setText(enable ? getString(R.string.search_pull_refresh) : getString(R.string.search_down_refresh));
			}
		});
		
		ActivityTaskManager.getInstance().putActivity(LanSerchActivity.class.getName(),this);
	}
	
	/**
	 * 初始化视图
	 */
	private void setupViews() {
		// Runs on each message 100. The adapter is bound to searchResults itself, so later
		// in-place changes to that list need only notifyDataSetChanged.
		adapter = new SearchResultListAdapter(LanSerchActivity.this, searchResults, 1);
		listView.setAdapter(adapter);
		refreshLayout = (LinearLayout) findViewById(R.id.refreshLayout);
		refreshLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				new Thread(new Runnable() {
				@Override
				public void run() {
				final List<SearchResult> found = new ArrayList<SearchResult>();
				// This search runs on a thread started by the click listener, not on a
				// SearchLanRunnable.
				st_LanSearchInfo[] strSearchResult = Camera.SearchLAN();
				if (strSearchResult != null)
				{
					if(strSearchResult.length > 0)
					{
						for(st_LanSearchInfo info: strSearchResult)
						{
							SearchResult result = new SearchResult();
							String uid = new String(info.UID).trim();
							String ip = new String(info.IP).trim();
							LogUtil.d(">>>搜索的uid: " + uid + " ip:"+ip);
							// There is no break, so any case-insensitive UID match sets isAdd; an
							// empty CameraList leaves every result unmarked.
							for(int i=0;i<NewMultiViewHanlerActivity.CameraList.size();i++){
								if(NewMultiViewHanlerActivity.CameraList.get(i).getUID().equalsIgnoreCase(uid)){
									result.isAdd = true;
								}
							}
							result.UID = uid;
							result.IP = ip;
							found.add(result);
						}
						
					}
				}
				// Posting to the main thread keeps searchResults and the adapter touched only
				// there. A null or empty search still runs this step and empties the list.
				handler.post(new Runnable() {
					@Override
					public void run() {
						searchResults.clear();
						searchResults.addAll(found);
						adapter.notifyDataSetChanged();
					}
				});
				}
				}).start();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// position indexes searchResults directly, which matches the adapter's rows
				// because both use the same list object.
				SearchResult result = searchResults.get(position);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("intent_uid", result.UID);
				LogUtil.d("onItemOnclick" + result.UID);
				intent.putExtras(bundle);
				intent.setClass(LanSerchActivity.this, AddDeviceInputPwdActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Created as a field while the activity is constructed on the main thread, so messages sent
	 * from the search threads are handled there.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			// Any message carrying a List replaces the shown results, whatever its what code.
			if(msg.obj instanceof List){
				searchResults.clear();
				searchResults.addAll((List<SearchResult>) msg.obj);
			}
			if(msg.what==100){
				setupViews();
				lanSearchProgressBar.setVisibility(View.GONE);
			}
			// Message 200 notifies the adapter only once message 100 has run setupViews.
			if(msg.what==200){
				swipeRefreshLayout.setRefreshing(false);
				headProgressBar.setVisibility(View.GONE);
				headImageView.setImageResource(R.drawable.search_fresh_finish);
				headImageView.setVisibility(View.VISIBLE);
				headTextView.setText(getString(R.string.search_finish_refresh));
				if(adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	};
	
	// 搜索线程
	class SearchLanRunnable implements Runnable{
		/**
		 * A mode of 1 sends message 100 (the first load); any other value sends message 200 (a
		 * refresh).
		 */
		private int mode=0;
		SearchLanRunnable(int mode){
			this.mode = mode;
		}
		@Override
		public void run(){
			// Fills a new list on this worker thread; the handler copies it into the shared list
			// and notifies the adapter.
			List<SearchResult> found = new ArrayList<SearchResult>();
			LogUtil.d("======================进入界面,查询局域网的列表===================");
			st_LanSearchInfo[] strSearchResult = Camera.SearchLAN();
			// A null or empty array still sends a message with an empty list, so the progress bar
			// or refresh header is still reset.
			if (strSearchResult != null){
				if(strSearchResult.length > 0){
					for(st_LanSearchInfo info: strSearchResult){
						SearchResult result = new SearchResult();
						String uid = new String(info.UID).trim();
						String ip = new String(info.IP).trim();
						LogUtil.d(">>>>>搜索的oncrete,uid: " + uid + " ip:"+ip);
						for(int i=0;i<NewMultiViewHanlerActivity.CameraList.size();i++){
							if(NewMultiViewHanlerActivity.CameraList.get(i).getUID().equalsIgnoreCase(uid)){
								result.isAdd = true;
							}
						}
						result.UID = uid;
						result.IP = ip;
						found.add(result);
					}
				}
			}
			if(mode==1){
				// found is not touched again on this thread after it is sent, so the handler
				// copies it without locking.
				handler.obtainMessage(100, found).sendToTarget();
			}else
				handler.obtainMessage(200, found).sendToTarget();
		}
	};

}
