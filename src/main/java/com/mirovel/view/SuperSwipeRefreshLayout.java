/*
 * Lays out the content shifted down by offset, with the header just above it, so changing offset
 * through moveTo is what reveals the header. Touches flow from onInterceptTouchEvent into
 * onTouchEvent. onInterceptTouchEvent claims a downward drag once it passes the touch slop while
 * the content cannot scroll up. onTouchEvent turns finger travel into offset and decides on
 * release whether to refresh or spring back. The refreshing flag blocks new drags until
 * setRefreshing(false).
 */
package com.mirovel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * Pull-to-refresh around one content view (a ListView or GridView). Pulling down while the content
 * is scrolled to its top moves it down and uncovers the header set by setHeaderView; released past
 * the header's height it stays open and onRefresh is called, until setRefreshing(false).
 */
public class SuperSwipeRefreshLayout extends ViewGroup {

	public interface OnPullRefreshListener {
		void onRefresh();

		/** The content's current offset from the top, in pixels. */
		void onPullDistance(int distance);

		/** True once a release would refresh, false when the pull drops back below that. */
		void onPullEnable(boolean enable);
	}

	/**
	 * Finger travel is halved: a 200 px drag moves the content 100 px.
	 */
	private static final float DRAG_RATE = 0.5f;

	private View header;
	/**
	 * Found lazily as the first child that is not the header, then cached.
	 */
	private View target;
	private OnPullRefreshListener listener;
	private final int touchSlop;
	/**
	 * 64 dp in pixels, used as the refresh distance while there is no header or it is not measured
	 * yet.
	 */
	private final int defaultThreshold;
	private boolean refreshing;
	private boolean dragging;
	private boolean pullEnable;
	private float downY;
	/**
	 * The content's current downward shift in pixels; 0 means closed.
	 */
	private int offset;

	public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		defaultThreshold = (int) (64 * getResources().getDisplayMetrics().density);
	}

	public void setHeaderView(View view) {
		// Removes the old header, so only one is laid out above the content.
		if (header != null) {
			removeView(header);
		}
		header = view;
		if (view != null) {
			addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public void setOnPullRefreshListener(OnPullRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * Opens or closes the header without calling onRefresh.
	 */
	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		dragging = false;
		// Opening snaps to threshold, the header's full height, so the whole header shows while
		// refreshing.
		moveTo(refreshing ? threshold() : 0);
	}

	private View target() {
		if (target == null) {
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) != header) {
					target = getChildAt(i);
					break;
				}
			}
		}
		return target;
	}

	private int threshold() {
		// A header measured at 120 px needs a 120 px offset; with no measured header on a
		// density-2 screen, the distance is 128 px.
		return header != null && header.getMeasuredHeight() > 0 ? header.getMeasuredHeight() : defaultThreshold;
	}

	private void moveTo(int newOffset) {
		// Skips the relayout and the onPullDistance callback when nothing moved.
		if (newOffset == offset) {
			return;
		}
		offset = newOffset;
		requestLayout();
		invalidate();
		if (listener != null) {
			listener.onPullDistance(offset);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		int innerWidth = width - getPaddingLeft() - getPaddingRight();
		int innerHeight = height - getPaddingTop() - getPaddingBottom();
		if (target() != null) {
			// The content gets exactly the inner size, so it fills the layout whatever the offset.
			target.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
		}
		if (header != null) {
			// An unspecified height lets the header take its natural height, which threshold then
			// uses.
			header.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop() + offset;
		if (target() != null) {
			target.layout(left, top, left + target.getMeasuredWidth(), top + target.getMeasuredHeight());
		}
		if (header != null) {
			// The header's bottom edge meets the content's top, so at offset 0 the header sits
			// above the top edge.
			header.layout(left, top - header.getMeasuredHeight(), left + header.getMeasuredWidth(), top);
		}
	}

	private boolean canPull() {
		// canScrollVertically(-1) false means the content is at its top; only then can a pull
		// start.
		return isEnabled() && !refreshing && target() != null && !target.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!canPull()) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (ev.getY() - downY > touchSlop) {
					// Moving the anchor by the slop keeps the content from jumping. With a slop of
					// 16 and a move of 20, the anchor ends 4 px back, and the first offset is 2
					// rather than 10.
					downY += touchSlop;
					dragging = true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				break;
		}
		// Returning true takes the rest of the gesture from the content, so later moves come to
		// onTouchEvent.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				// Claims the gesture from a down that reaches here only when a pull could start.
				return canPull();
			case MotionEvent.ACTION_MOVE:
				// A move 180 px below the anchor gives offset 90; moving above the anchor clamps
				// at 0 instead of shifting the content up.
				moveTo(Math.max(0, (int) ((ev.getY() - downY) * DRAG_RATE)));
				// onPullEnable fires only when the pull crosses threshold, not on every move.
				boolean enable = offset >= threshold();
				if (enable != pullEnable) {
					pullEnable = enable;
					if (listener != null) {
						listener.onPullEnable(enable);
					}
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				pullEnable = false;
				// A cancel always springs back; only a release at or past threshold refreshes.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && offset >= threshold()) {
					// Opens first, so refreshing is already set and new pulls are blocked before
					// onRefresh runs.
					setRefreshing(true);
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					moveTo(0);
				}
				return true;
		}
		return false;
	}

	/**
	 * A list at its top would otherwise claim the pull-down gesture for itself.
	 */
	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallow) {
		// Until target() has run, target is null and the request passes on as usual.
		if (!(target instanceof AbsListView)) {
			super.requestDisallowInterceptTouchEvent(disallow);
		}
	}
}
