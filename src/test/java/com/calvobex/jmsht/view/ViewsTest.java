/*
 * Drives custom views through Robolectric by feeding them synthetic touch sequences, then checks
 * listener calls, scroll offsets, text and page state. Each test builds a view and attaches it
 * through show, so it is measured and laid out before any gesture. It then sends gestures with
 * drag or swipeLeft and asserts the outcome. drag is public and static and is reused by the
 * snap-page test in another package.
 */
package com.calvobex.jmsht.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;
import android.widget.TextView;
import com.calvobex.jmsht.app.R;
import com.calvobex.jmsht.view.xlistview.XListView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The rules the lists, inputs, pager lock and dialogs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    /**
     * One started and resumed activity per test instance; JUnit makes a new instance for each
     * test, so a view installed by show never carries over to the next test.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Sends one vertical gesture at column x. The first y is ACTION_DOWN, the last is ACTION_UP
     * and any between are ACTION_MOVE. With a single y only a down is sent, so a full gesture
     * needs at least two. Repeating the last y, as in 400,300,200,100,100, makes the up add no
     * movement after the final move.
     */
    public static void drag(View v, float x, float... ys) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Every event shares down time t and event times step 20 ms apart (t, t+20, t+40 …),
            // so the view sees one continuous gesture; each event is recycled once dispatched.
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, x, ys[i], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /**
     * Idling the main looper runs the layout pass posted by setContentView, so width, height and
     * scroll limits are real before the first touch.
     */
    private <T extends View> T show(T view) {
        activity.setContentView(view);
        ShadowLooper.idleMainLooper();
        return view;
    }

    /** Pull up loads more; pull down refreshes, once, until stopRefresh ends that refresh. */
    @Test public void xListViewLoadsMoreRefreshesAndStops() {
        XListView list = new XListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
        list.setPullRefreshEnable(true);
        list.setPullLoadEnable(true);
        final List<String> calls = new ArrayList<String>();
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override public void onRefresh() { calls.add("refresh"); }
            @Override public void onLoadMore() { calls.add("more"); }
        });
        show(list);
        // Dragging up from 400 to 100 on a two-row list pulls past its end and fires onLoadMore.
        drag(list, 50, 400, 300, 200, 100, 100);
        // This downward drag starts a refresh; the identical drag after it comes while that
        // refresh is still running and must add no call.
        drag(list, 50, 100, 300, 500, 700, 700);
        drag(list, 50, 100, 300, 500, 700, 700);
        // Ending the running refresh is what lets the next pull fire onRefresh again, giving the
        // second "refresh" in the expected list.
        list.stopRefresh();
        drag(list, 50, 100, 300, 500, 700, 700);
        assertEquals("[more, refresh, refresh]", calls.toString());
    }

    /** A pull past the bottom of the content calls the footer listener; complete hides the footer again. */
    @Test public void pullToRefreshViewFooterCallsBackAndCompletes() {
        PullToRefreshView pull = new PullToRefreshView(activity);
        ScrollView content = new ScrollView(activity);
        content.addView(new TextView(activity));
        // -1 is MATCH_PARENT for width and height, so the scroll view fills the pull container.
        pull.addView(content, new ViewGroup.LayoutParams(-1, -1));
        // The children are added in code, not inflated from XML, so onFinishInflate is called
        // directly before the view is shown.
        pull.onFinishInflate();
        final List<PullToRefreshView> calls = new ArrayList<PullToRefreshView>();
        pull.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override public void onFooterRefresh(PullToRefreshView view) { calls.add(view); }
        });
        show(pull);
        // The scroll view holds only an empty TextView, so it is already at its bottom and the 400
        // px upward drag reaches the footer.
        drag(pull, 50, 400, 300, 200, 100, 0, 0);
        assertEquals(1, calls.size());
        // A positive scrollY means the footer stays in view after the finger lifts, until
        // onFooterRefreshComplete scrolls back to 0.
        assertTrue(pull.getScrollY() > 0);
        pull.onFooterRefreshComplete();
        assertEquals(0, pull.getScrollY());
    }

    /** Touching the clear icon empties the field. */
    @Test public void clearEditTextClearsOnIconTouch() {
        ClearEditText edit = show(new ClearEditText(activity));
        edit.requestFocus();
        // Focus comes first, then text; the next assertion expects the right-hand compound
        // drawable (index 2) to be present after that.
        edit.setText("13800138000");
        assertNotNull(edit.getCompoundDrawables()[2]);
        // Aims 2 px inside the right padding edge, where the icon sits; for example, width 300 and
        // right padding 20 give x = 278.
        float x = edit.getWidth() - edit.getPaddingRight() - 2;
        // A down and an up at the same point make a tap, not a drag.
        drag(edit, x, edit.getHeight() / 2, edit.getHeight() / 2);
        assertEquals("", edit.getText().toString());
    }

    /** A locked pager ignores a swipe; unlocked, the same swipe turns the page. */
    @Test public void noScrollViewPagerLocks() {
        NoScrollViewPager pager = new NoScrollViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return 2; }
            @Override public boolean isViewFromObject(View v, Object o) { return v == o; }
            // Each page is a plain TextView added to the container and returned as its own key,
            // which matches the identity check in isViewFromObject.
            @Override public Object instantiateItem(ViewGroup c, int p) { TextView t = new TextView(activity); c.addView(t); return t; }
            @Override public void destroyItem(ViewGroup c, int p, Object o) { c.removeView((View) o); }
        });
        show(pager);
        pager.setNoScroll(true);
        // While locked, the swipe must leave the pager on page 0.
        swipeLeft(pager);
        assertEquals(0, pager.getCurrentItem());
        pager.setNoScroll(false);
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * Horizontal counterpart of drag: x falls from 300 to 20 at y 100 in 10 ms steps. The final
     * repeated x lets the up add no extra movement.
     */
    private static void swipeLeft(View v) {
        long t = SystemClock.uptimeMillis();
        float[] xs = {300, 280, 200, 100, 20, 20};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, xs[i], 100, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Confirming the lost-order dialog closes it and calls back. */
    @Test public void orderLostDialogConfirms() {
        // A one-element array lets the anonymous callback set a flag the test can read, because
        // captured locals must be effectively final.
        final boolean[] sure = {false};
        OrderLostDialog dialog = new OrderLostDialog(activity, new OrderLostDialog.SureClick() {
            @Override public void onSureClick() { sure[0] = true; }
        });
        dialog.setTips("订单已失效");
        dialog.show();
        assertEquals("订单已失效", ((TextView) dialog.findViewById(R.id.tips)).getText().toString());
        // One click must both run the callback and dismiss the dialog, as the next two assertions
        // check.
        dialog.findViewById(R.id.sure).performClick();
        assertTrue(sure[0]);
        assertFalse(dialog.isShowing());
    }
}
