/*
 * A ListView with a header added at construction and a footer added at the first setAdapter call.
 * Dragging down at the top grows the header's visible height, and dragging up at the bottom grows
 * the footer's bottom margin; both grow by the finger distance divided by OFFSET_RADIO. On
 * release, a header taller than its content height starts a refresh and a margin above
 * PULL_LOAD_MORE_DELTA starts loading, each notifying IXListViewListener. A Scroller then animates
 * the header or footer back through computeScroll. Callers end each phase with stopRefresh or
 * stopLoadMore.
 */
package com.calvobex.jmsht.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import com.calvobex.jmsht.app.R;

/**
 * 下拉刷新、上拉加载更多的 ListView
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Selects which view the running Scroller animation resizes in computeScroll.
	 */
	private final static int SCROLL_BACK_HEADER = 0;
	private final static int SCROLL_BACK_FOOTER = 1;
	private final static int SCROLL_DURATION = 400;
	/**
	 * Footer bottom margin, in pixels, beyond which a release starts loading.
	 */
	private final static int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * Finger movement is divided by this, so the header or footer grows more slowly than the
	 * finger moves. Example: a 90 pixel drag adds 50.
	 */
	private final static float OFFSET_RADIO = 1.8f;

	/**
	 * -1 means no gesture is being tracked. It is reset on every action other than DOWN and MOVE.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	private int mScrollBack;
	private IXListViewListener mListViewListener;

	private XListViewHeader mHeaderView;
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private XListViewFooter mFooterView;
	/**
	 * Off until setPullLoadEnable(true); the footer stays hidden while it is off.
	 */
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/**
	 * Keeps the footer from being added again on later setAdapter calls.
	 */
	private boolean mIsFooterReady = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		mHeaderView = new XListViewHeader(context);
		addHeaderView(mHeaderView);
		// 松手后超过这个高度就刷新：头部内容的高度
		mHeaderViewHeight = mHeaderView.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		mFooterView = new XListViewFooter(context);
		// Collapsed until setPullLoadEnable(true) shows it.
		mFooterView.hide();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 脚只加一次，并且在最后
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Only the header content is hidden. The header can still be pulled open, but no refresh
		// starts while this is disabled.
		mHeaderView.findViewById(R.id.xlistview_header_content).setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterView.hide();
			mFooterView.setOnClickListener(null);
		} else {
			// Re-enabling clears any pending loading flag so that a new load can start.
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public void stopRefresh() {
		// Does nothing unless a refresh is running.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			// With mPullRefreshing now false, resetHeaderHeight animates the header fully closed.
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void updateHeaderHeight(float delta) {
		// Adds delta to the current height; XListViewHeader clamps a negative result to 0.
		mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			// The header turns READY once it is pulled past the content height. During a refresh,
			// its REFRESHING state is left alone.
			mHeaderView.setState(mHeaderView.getVisiableHeight() > mHeaderViewHeight
					? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
		}
		// Keeps the list pinned to its first position while the header grows.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = mHeaderView.getVisiableHeight();
		// Nothing to do when the header is closed. During a refresh, a header at or below the
		// content height is also left as it is.
		if (height == 0 || (mPullRefreshing && height <= mHeaderViewHeight)) {
			return;
		}
		int finalHeight = 0;
		// During a refresh, an over-pulled header settles at the content height; otherwise it
		// closes to 0. Example: height 200, content 100, refreshing: the scroll runs from 200 by
		// -100.
		if (mPullRefreshing && height > mHeaderViewHeight) {
			finalHeight = mHeaderViewHeight;
		}
		mScrollBack = SCROLL_BACK_HEADER;
		// computeScroll reads the Scroller every frame and applies its value to the header.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		// A negative result is ignored by setBottomMargin, which leaves the previous margin in
		// place.
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			// The footer turns READY once the margin exceeds PULL_LOAD_MORE_DELTA. The state is
			// not changed while loading or while loading is disabled.
			mFooterView.setState(height > PULL_LOAD_MORE_DELTA
					? XListViewFooter.STATE_READY : XListViewFooter.STATE_NORMAL);
		}
		mFooterView.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = mFooterView.getBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLL_BACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		// Repeated triggers from clicks or releases are ignored until stopLoadMore.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no DOWN was recorded, the first event seen becomes the starting point.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header takes the drag when the first position is visible and the header is
			// already open or the finger moves down. Returning true without calling ListView keeps
			// the list from scrolling at the same time. Otherwise, at the last item with the
			// footer open or an upward move, the footer margin grows by the reversed delta and the
			// list still scrolls.
			if (getFirstVisiblePosition() == 0 && (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉
				updateHeaderHeight(deltaY / OFFSET_RADIO);
				return true;
			} else if (getLastVisiblePosition() == getCount() - 1
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				// 在底部上拉
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// Any action other than DOWN and MOVE, including UP and CANCEL, ends the gesture.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A refresh starts only when it is enabled, the header is pulled past the content
				// height, and no refresh is already running.
				if (mEnablePullRefresh && mHeaderView.getVisiableHeight() > mHeaderViewHeight && !mPullRefreshing) {
					mPullRefreshing = true;
					mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// Runs after the refresh decision, so the header settles at the content height
				// when refreshing and closes otherwise.
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				// Loading starts when the margin exceeds PULL_LOAD_MORE_DELTA; startLoadMore
				// ignores the call if a load is already running.
				if (mEnablePullLoad && mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// While the Scroller runs, each frame applies its current Y to the header height or the
		// footer margin, as chosen by mScrollBack, and requests another frame.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLL_BACK_HEADER) {
				mHeaderView.setVisiableHeight(mScroller.getCurrY());
			} else {
				mFooterView.setBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}
}
