/*
 * A vertical LinearLayout that wraps one content child and adds a footer, inflated from
 * refresh_footer, below it. When the content is at its bottom and the finger moves up past the
 * touch slop, onInterceptTouchEvent takes the gesture. onTouchEvent then scrolls the whole layout
 * up by half the finger distance, revealing the footer. Releasing at or past the footer height
 * holds the footer in view, switches to REFRESHING and calls the listener. The caller must then
 * call onFooterRefreshComplete to scroll back and accept drags again.
 */
package com.calvobex.jmsht.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvobex.jmsht.app.R;

/**
 * 上拉加载更多：内容（列表、网格或 ScrollView）滚到底后继续上拉，露出底部的加载脚，
 * 松手时超过脚的高度就回调 OnFooterRefreshListener，加载完调 onFooterRefreshComplete()
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	/**
	 * Footer states. REFRESHING stops interception and swallows this layout's touches until
	 * onFooterRefreshComplete.
	 */
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;

	private View mFooterView;
	/**
	 * The pull threshold; twice this value is the largest scroll allowed.
	 */
	private int mFooterViewHeight;
	private ImageView mFooterImageView;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterTextView;
	private View mContentView;
	private int mFooterState = PULL_TO_REFRESH;
	/**
	 * Raw Y at ACTION_DOWN, used only to test the slop before intercepting.
	 */
	private float mDownY;
	/**
	 * Raw Y of the previous event. Each move scrolls by the difference from it.
	 */
	private float mLastY;
	private int mTouchSlop;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only the first child counts as content. If the layout has no child this is null, and
		// isContentAtBottom then treats the content as at its bottom.
		mContentView = getChildAt(0);
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		// The value comes from layout params, not from measuring, so the threshold is the height
		// declared on refresh_footer's root.
		mFooterViewHeight = mFooterView.getLayoutParams().height;
		mFooterImageView = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		// 脚在内容下面，平时在可见区域之外
		addView(mFooterView);
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	/** 内容是否已滚到底 */
	private boolean isContentAtBottom() {
		// For lists and grids, an empty adapter counts as at the bottom. Otherwise the last item
		// must be visible and the last child must end within the bottom padding.
		if (mContentView instanceof AdapterView<?>) {
			AdapterView<?> adapterView = (AdapterView<?>) mContentView;
			int count = adapterView.getCount();
			if (count == 0) {
				return true;
			}
			View last = adapterView.getChildAt(adapterView.getChildCount() - 1);
			return adapterView.getLastVisiblePosition() == count - 1 && last != null
					&& last.getBottom() <= adapterView.getHeight() - adapterView.getPaddingBottom();
		}
		if (mContentView instanceof ScrollView) {
			View child = ((ScrollView) mContentView).getChildAt(0);
			// For a ScrollView, it is at the bottom when it has no child, or when the child's
			// height fits within scrollY plus the visible height. Example: child 1500, height 800,
			// scrollY 700 gives 1500 <= 1500, so true.
			return child == null || child.getMeasuredHeight() <= mContentView.getScrollY() + mContentView.getHeight();
		}
		// Any other content type counts as at the bottom, so an upward drag past the slop reveals
		// the footer.
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// While refreshing, the children keep receiving touches and the layout never takes over.
		if (mFooterState == REFRESHING) {
			return false;
		}
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = e.getRawY();
			mLastY = mDownY;
			break;
		case MotionEvent.ACTION_MOVE:
			// Upward movement makes mDownY minus raw Y positive. Example: down at 600 and a move
			// at 580 with slop 16 gives 20 > 16, so if the content is at its bottom, the rest of
			// the gesture goes to onTouchEvent.
			if (mDownY - e.getRawY() > mTouchSlop && isContentAtBottom()) {
				// Restarts the delta from here, so the first scroll step does not jump by the
				// whole slop distance.
				mLastY = e.getRawY();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes touches during a refresh so the footer stays where it was snapped.
		if (mFooterState == REFRESHING) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getRawY();
			// Reached when no child consumed the DOWN. Claiming it only at the bottom lets the
			// later moves arrive here.
			return isContentAtBottom();
		case MotionEvent.ACTION_MOVE:
			// Adds half of the finger's upward movement to the current scroll. Example: scrollY
			// 40, last Y 500 and now 460 gives 40 + 20 = 60.
			int offset = getScrollY() + (int) ((mLastY - event.getRawY()) / 2);
			mLastY = event.getRawY();
			// Clamps the scroll between 0 and twice the footer height, so the content cannot be
			// pushed down or the footer dragged far past its size.
			offset = Math.max(0, Math.min(offset, mFooterViewHeight * 2));
			scrollTo(0, offset);
			setFooterState(offset >= mFooterViewHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// At or past the footer height, the footer snaps to exactly its height and stays there
			// until onFooterRefreshComplete. Otherwise the layout scrolls straight back to 0.
			if (getScrollY() >= mFooterViewHeight) {
				scrollTo(0, mFooterViewHeight);
				setFooterState(REFRESHING);
				if (mOnFooterRefreshListener != null) {
					mOnFooterRefreshListener.onFooterRefresh(this);
				}
			} else {
				scrollTo(0, 0);
				setFooterState(PULL_TO_REFRESH);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void setFooterState(int state) {
		// Skips repeated states, so the footer views are not reset on every move event.
		if (state == mFooterState) {
			return;
		}
		mFooterState = state;
		if (state == REFRESHING) {
			mFooterImageView.setVisibility(View.GONE);
			mFooterProgressBar.setVisibility(View.VISIBLE);
			mFooterTextView.setText(R.string.pull_to_refresh_footer_refreshing_label);
		} else {
			mFooterImageView.setVisibility(View.VISIBLE);
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterTextView.setText(state == RELEASE_TO_REFRESH ? R.string.pull_to_refresh_footer_release_label
					: R.string.pull_to_refresh_footer_pull_label);
		}
	}

	/** 加载完成：收起加载脚 */
	public void onFooterRefreshComplete() {
		// Setting PULL_TO_REFRESH also lets onInterceptTouchEvent and onTouchEvent handle drags
		// again.
		scrollTo(0, 0);
		setFooterState(PULL_TO_REFRESH);
	}
}
