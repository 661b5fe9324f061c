/*
 * A vertical LinearLayout with a pull-to-refresh header that slides in as the user drags down,
 * driven only by its own onTouchEvent. A drag moves the header's top padding with the finger, and
 * an int refreshState tracks the gesture: 0 for pulling, 1 for release-to-refresh and 2 for
 * refreshing. Releasing past the header height enters state 2, pins the header, shows the progress
 * bar and calls the listener. init() must run before any touch or hideHeader() call, because it
 * creates the header and its widgets, and hideHeader() is the only way out of state 2.
 */
package com.tutk.P2PCam264;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirovel.p2pcam.prolinkmcam.R;

public class NewRefreshableView extends LinearLayout {
	// 下拉状态
	public static final int STATUS_PULL_TO_REFRESH = 0;
	// 释放立即刷新状态
	public static final int STATUS_RELEASE_TO_REFRESH = 1;
	// 正在刷新状态
	public static final int STATUS_REFRESHING = 2;
	// 刷新完成或未刷新状态
	public static final int STATUS_REFRESH_FINISHED = 3;
	/**
	 * These are millisecond spans, so ONE_MONTH is 30 days and ONE_YEAR is 12 such months, which
	 * is 360 days.
	 */
	public static final long ONE_MINUTE = 60*1000;
	public static final long ONE_HOUR = 60*ONE_MINUTE;
	public static final long ONE_DAY = 24*ONE_HOUR;
	public static final long ONE_MONTH = 30*ONE_DAY;
	public static final long ONE_YEAR = 12*ONE_MONTH;

	// 回调接口
	private OnListViewOperatorListener listener;

	private int lastPosition = -1;

	// 刚手指接触时的start坐标
	private int startY;

	//下拉头的View
	private View headerView;

	//上下文
	private Context context;

	//列表头部的控件
	private ProgressBar progressBar;
	private ImageView arrowImage;
	private TextView descriptionText;

	// 当前状态，初始化为刷新完成状态
	private int initialStatus = 3;
	private int currentStatus = initialStatus;

	// 下拉头部的刷新状态
	private int refreshState = 0;

	// 下拉刷新头部布局的高度
	private int headerHeight;


	public NewRefreshableView(Context context) {
		super(context);
		this.context = context;
	}

	public NewRefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		Log.i("GHGHGH", "走了二个参数的方法");
	}

	public NewRefreshableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		Log.i("GHGHGH", "走了三个参数的方法");
	}

	/**
	 * Creates the header and adds it as a child, hidden by a negative top padding equal to its
	 * height.
	 */
	public void init(){
		headerView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh,null,true);
		progressBar = (ProgressBar)headerView.findViewById(R.id.progress_bar);
		arrowImage =(ImageView)headerView.findViewById(R.id.arrow);
		descriptionText = (TextView)headerView.findViewById(R.id.description);
		
		setOrientation(VERTICAL);
		// The height is a fixed 60 pixels rather than a measured one, and the padding below uses
		// the same value.
		headerHeight = 60;
		Log.i("KLKLKL", "header_height = " + headerHeight);
		headerView.setPadding(0, -headerHeight, 0, 0);
		addView(headerView);
	}



	public boolean onTouchEvent(MotionEvent event)
	{
		int top;
		int endY;

		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// Raw screen Y keeps the drag distance independent of how the header padding
				// shifts this view's content.
				startY = (int) event.getRawY();
				Log.i("KLKLKL","ACTION_DOWN");
				break;

			case MotionEvent.ACTION_MOVE:
				Log.i("KLKLKL","ACTION_MOVE");
				int tm = (int)event.getRawY();
				// If startY is 300 and the finger is at 330, top is -30 and the header is half
				// shown; at 370, top is 10 and the view switches to release-to-refresh.
				top = tm - startY + -headerHeight;
				Log.i("KLKLKL","startY = "+startY+"moveY = "+tm + " top = " + top);
				headerView.setPadding(0, top, 0, 0);
				// The state checks let each arrow flip run only once per crossing of zero, and in
				// state 2 neither branch changes the text.
				if (top>0){
					if (refreshState==0){
						RotateAnimation animation = getRelaseRefreshAnimation();
						arrowImage.startAnimation(animation);
						descriptionText.setText("释放刷新");
						refreshState = 1;
					}
				}else {
					if (refreshState==1){
						RotateAnimation animation = getDragDownRefreshAnimation();
						arrowImage.startAnimation(animation);
						descriptionText.setText("下拉刷新");
						refreshState = 0;
					}

				}

				break;

			case MotionEvent.ACTION_UP:
				Log.i("KLKLKL","ACTION_UP");
				endY = (int)event.getRawY();
				int disY = endY-startY;
				Log.i("KLKLKL","endY = " + endY + "disY = " + disY);
			// While already refreshing, the header stays fully shown whatever the drag.
			if (refreshState==2){
				headerView.setPadding(0,0,0,0);
			}else if (disY>headerHeight){
				arrowImage.clearAnimation();
				arrowImage.setVisibility(INVISIBLE);
				progressBar.setVisibility(VISIBLE);
				descriptionText.setText("正在加载数据");
				refreshState = 2;
				headerView.setPadding(0,0,0,0);

				// The listener is optional, and the caller should call hideHeader() when loading
				// ends, or the view stays in state 2.
				if (listener!=null){
					listener.onLoadNewData();
				}

			}else {
				headerView.setPadding(0,-headerHeight,0,0);
			}
				break;
		}


		// Consuming every event, including ACTION_DOWN, is what keeps the later move and up events
		// coming to this view.
		return true;
	}


	/**
	 *释放刷新的动画
	 */
	private RotateAnimation getRelaseRefreshAnimation(){
		// This turns the arrow from 0 to -180 degrees around its centre, and fillAfter keeps it
		// flipped once the animation ends.
		RotateAnimation animation = new RotateAnimation(0,-180,
				RotateAnimation.RELATIVE_TO_SELF,0.5f,
				RotateAnimation.RELATIVE_TO_SELF,0.5f);
		animation.setDuration(200);
		animation.setFillAfter(true);
		return animation;
	}

	/**
	 * 下拉刷新的动画
	 */
	private RotateAnimation getDragDownRefreshAnimation(){
		// This starts at -180, where the release animation left the arrow, and turns it on to -360
		// so it points as it did at first.
		RotateAnimation animation = new RotateAnimation(-180,-360,
				RotateAnimation.RELATIVE_TO_SELF,0.5f,
				RotateAnimation.RELATIVE_TO_SELF,0.5f);
		animation.setDuration(200);
		animation.setFillAfter(true);
		return animation;
	}
	/**
	 * 由正在刷新的状态，变成没有刷新的状态，，隐藏头部
	 */
	public void hideHeader(){
		// This resets the padding, text and visibilities to the same hidden, pull-to-refresh look
		// that init() and a short drag produce.
		headerView.setPadding(0,-headerHeight,0,0);
		refreshState = 0;
		descriptionText.setText("下拉刷新");
		arrowImage.setVisibility(VISIBLE);
		progressBar.setVisibility(INVISIBLE);
	}

	public interface OnListViewOperatorListener
	{
		public abstract void onLoadNewData();
	}

	public void setListener(OnListViewOperatorListener listener) {
		this.listener = listener;
	}
}
