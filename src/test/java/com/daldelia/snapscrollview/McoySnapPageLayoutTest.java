/*
 * Checks that McoySnapPageLayout snaps from a scrolling top page to a detail page when dragged
 * past the top page's end, and snaps back again. It also checks that each switch posts an event on
 * the default EventBus. The test instance itself is the subscriber: it records "bottom" for
 * CanNotScrollEvent and "top" for CanScrollEvent. Gestures reuse ViewsTest.drag, and settle lets
 * the snap animation finish before scrollY is read.
 */
package com.daldelia.snapscrollview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import com.calvobex.bus.CanNotScrollEvent;
import com.calvobex.bus.CanScrollEvent;
import com.calvobex.jmsht.app.R;
import com.calvobex.jmsht.view.ViewsTest;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Pulling up past the end of the goods page snaps to the detail page and back, posting the bus events. */
@RunWith(RobolectricTestRunner.class)
public class McoySnapPageLayoutTest {
    /**
     * Filled in the order the bus delivers events; the final assertion reads it.
     */
    public final List<String> events = new ArrayList<String>();

    @Subscribe public void onEvent(CanNotScrollEvent e) { events.add("bottom"); }
    @Subscribe public void onEvent(CanScrollEvent e) { events.add("top"); }

    @Test public void snapsBetweenPagesAndPostsEvents() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScrollView scroll = new ScrollView(activity);
        scroll.setId(R.id.product_scrollview);
        scroll.addView(new TextView(activity));
        final View detail = new TextView(activity);
        McoySnapPageLayout layout = new McoySnapPageLayout(activity);
        // The detail page always reports being at its top and never at its bottom, so a downward
        // drag on it is free to snap back.
        layout.setSnapPages(new McoyProductDetailInfoPage(activity, scroll), new McoySnapPageLayout.McoySnapPage() {
            @Override public View getRootView() { return detail; }
            @Override public boolean isAtTop() { return true; }
            @Override public boolean isAtBottom() { return false; }
        });
        activity.setContentView(layout);
        ShadowLooper.idleMainLooper();
        // Registration happens after layout, and unregistering sits in finally. This keeps the
        // instance from staying subscribed to the process-wide default bus when an assertion
        // throws.
        EventBus.getDefault().register(this);
        try {
            // An upward drag of 400 px on a top page holding one empty TextView. A full snap
            // leaves scrollY equal to the layout height, with the detail page exactly in view.
            ViewsTest.drag(layout, 50, 400, 300, 150, 0, 0);
            settle(layout);
            assertEquals(layout.getHeight(), layout.getScrollY());
            // The reverse drag, 0 down to 400, must bring scrollY back to 0 and the top page into
            // view.
            ViewsTest.drag(layout, 50, 0, 100, 250, 400, 400);
            settle(layout);
            assertEquals(0, layout.getScrollY());
            // One event per page switch, in the order the switches happened.
            assertEquals("[bottom, top]", events.toString());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    private static void settle(McoySnapPageLayout layout) {
        // Advancing the looper clock by one second lets the snap animation run out; computeScroll
        // is then called directly to apply the scroller's end position to scrollY.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        layout.computeScroll();
    }
}
