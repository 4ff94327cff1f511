/*
 * A ViewGroup that stacks two pages, each exactly its own size, one above the other, and scrolls
 * itself between them. setSnapPages must be called before touches are handled.
 * onInterceptTouchEvent takes a vertical drag only at the page edge the interface reports, and
 * onTouchEvent follows the finger. On release, snapToPage picks a page and starts a Scroller
 * animation that computeScroll plays out.
 */
package com.daldelia.snapscrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.calvobex.bus.CanNotScrollEvent;
import com.calvobex.bus.CanScrollEvent;

import de.greenrobot.event.EventBus;

/**
 * 上下两页：上页滚到底后继续上拉，切到下页（图文详情）；下页在顶部时下拉，回到上页。
 * 切到下页时发 CanNotScrollEvent，回到上页时发 CanScrollEvent。
 */
public class McoySnapPageLayout extends ViewGroup {

	public interface McoySnapPage {
		View getRootView();

		boolean isAtTop();

		boolean isAtBottom();
	}

	/**
	 * Page indexes double as height multipliers: page times height is that page's scroll offset.
	 */
	private static final int PAGE_TOP = 0;
	private static final int PAGE_BOTTOM = 1;
	private static final int SNAP_DURATION = 300;

	private McoySnapPage mPageTop;
	private McoySnapPage mPageBottom;
	/**
	 * Changed only in snapToPage, as soon as a switch is decided rather than when the animation
	 * ends.
	 */
	private int mCurrentPage = PAGE_TOP;
	private Scroller mScroller;
	private int mTouchSlop;
	private float mDownY;
	private float mLastY;

	public McoySnapPageLayout(Context context) {
		super(context);
		init(context);
	}

	public McoySnapPageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSnapPages(McoySnapPage pageTop, McoySnapPage pageBottom) {
		mPageTop = pageTop;
		mPageBottom = pageBottom;
		// Replaces any earlier pages. The top page's view becomes child 0 and is laid out first.
		removeAllViews();
		addView(pageTop.getRootView());
		addView(pageBottom.getRootView());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Takes the given sizes as they are and forces each child to exactly that size, so an
		// UNSPECIFIED spec can yield 0.
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			// Child i spans from i times the height to the next multiple, so the bottom page
			// starts just below the top one.
			getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
		}
		if (changed) {
			// On a size change, jumps without animation to the current page's offset so that page
			// stays in view.
			scrollTo(0, mCurrentPage * height);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With no pages set, or while an animation is still running, touches stay with the
		// children.
		if (mPageTop == null || !mScroller.isFinished()) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mLastY = mDownY;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			// An upward drag past the slop on the top page at its bottom, or a downward one on the
			// bottom page at its top, hands the gesture to this layout. Example: down at 400 and a
			// move at 380 with slop 16 gives dy -20.
			if ((mCurrentPage == PAGE_TOP && dy < -mTouchSlop && mPageTop.isAtBottom())
					|| (mCurrentPage == PAGE_BOTTOM && dy > mTouchSlop && mPageBottom.isAtTop())) {
				mLastY = ev.getY();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int height = getHeight();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Claims a DOWN that no child consumed so the later moves arrive here.
			return true;
		case MotionEvent.ACTION_MOVE:
			// The scroll follows the finger one to one and is clamped between 0 and one page
			// height, the two page offsets.
			int y = getScrollY() + (int) (mLastY - ev.getY());
			mLastY = ev.getY();
			scrollTo(0, Math.max(0, Math.min(y, height)));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 拖过一页的五分之一就切换
			int moved = getScrollY() - mCurrentPage * height;
			// moved is the distance from the current page's offset, positive toward the bottom
			// page. Example: height 1000 on the top page and scrollY 250 gives 250 > 200, so the
			// layout switches.
			if (mCurrentPage == PAGE_TOP && moved > height / 5) {
				snapToPage(PAGE_BOTTOM);
			} else if (mCurrentPage == PAGE_BOTTOM && moved < -height / 5) {
				snapToPage(PAGE_TOP);
			} else {
				// Shorter drags snap back to the current page.
				snapToPage(mCurrentPage);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void snapToPage(int page) {
		// Distance from here to the target page's offset; the animation starts even when this is
		// 0.
		int dy = page * getHeight() - getScrollY();
		mScroller.startScroll(0, getScrollY(), 0, dy, SNAP_DURATION);
		invalidate();
		// Events are posted only when the page actually changes, not on a snap-back.
		if (page != mCurrentPage) {
			mCurrentPage = page;
			if (page == PAGE_BOTTOM) {
				EventBus.getDefault().post(new CanNotScrollEvent());
			} else {
				EventBus.getDefault().post(new CanScrollEvent());
			}
		}
	}

	@Override
	public void computeScroll() {
		// Moves to the Scroller's position every frame until it finishes; interception works again
		// only after that.
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidate();
		}
	}
}
