package com.calvobex.jmsht.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.calvobex.jmsht.testing.TestServer;
import java.time.Duration;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A4: points-only goods on sale now with their countdown, the topic tab, the flash-sale and coming-soon lists. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn, so a long name wraps as it does on a device
public class A4PointsGoodsTest {
    @BeforeClass public static void server() {
        TestServer.start();
    }

    static CJFSPActivity points() throws Exception {
        IndexActivity index = A2HomePageTest.home();
        index.findViewById(R.id.cjfsp).performClick();
        return (CJFSPActivity) Launch.start(shadowOf(index).getNextStartedActivity());
    }

    /** Name and sold-out mark (shown, with its image) of each cell of a points grid, e.g. "羊毛围巾!" when sold out; every cell, with a long name too, as tall as the first. */
    static String cells(Activity a) {
        GridView grid = (GridView) a.findViewById(R.id.gridView1);
        int column = View.MeasureSpec.makeMeasureSpec(a.getResources().getDisplayMetrics().widthPixels / 2, View.MeasureSpec.EXACTLY);
        StringBuilder s = new StringBuilder();
        for (int i = 0, h = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            cell.measure(column, 0); // a mark stacked under the picture, not over it, makes its cell taller
            h = i == 0 ? cell.getMeasuredHeight() : h;
            TextView name = cell.findViewById(R.id.content);
            assertEquals(name.getText().toString(), h, cell.getMeasuredHeight());
            s.append(i > 0 ? "," : "").append(name.getText())
                    .append(cell.findViewById(R.id.qgl).getVisibility() == View.VISIBLE
                            && ((ImageView) cell.findViewById(R.id.qgl)).getDrawable() != null ? "!" : "");
            name.setText("加厚羊绒触屏保暖手套男女款耐热玻璃保鲜盒三件套"); // a name wider than the cell: the grid sizes a row by its first cell
            cell.measure(column, 0);
            assertEquals(h, cell.getMeasuredHeight());
        }
        return s.toString();
    }

    @Test public void pointsTabAndTopicTab() throws Exception {
        CJFSPActivity host = points();
        Activity cjf = host.getCurrentActivity();
        assertEquals("保温杯 500ml,电动牙刷,羊毛围巾!,晴雨伞", cells(cjf));
        assertEquals(View.VISIBLE, cjf.findViewById(R.id.cjfll).getVisibility());
        assertNotEquals("00", ((TextView) cjf.findViewById(R.id.hour)).getText().toString()); // counting down
        assertTrue(countdown(cjf), countdown(cjf).matches("\\d+:\\d{2}:\\d{2}"));
        host.findViewById(R.id.radio_button2).performClick();
        Launch.settle();
        assertTrue(host.getCurrentActivity() instanceof ZT_Activity);
        assertEquals("保温杯 500ml,电动牙刷,羊毛围巾!", cells(host.getCurrentActivity()));
        assertTrue(countdown(host.getCurrentActivity()), countdown(host.getCurrentActivity()).matches("\\d+:\\d{2}:\\d{2}"));
    }

    /** The countdown row as it reads: hour, minute and second with what stands between them. */
    static String countdown(Activity a) {
        ViewGroup row = (ViewGroup) a.findViewById(R.id.hour).getParent();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) s.append(((TextView) row.getChildAt(i)).getText());
        return s.toString();
    }

    /** The rows of a more-points list: name and countdown text. */
    static String rows(Activity a) throws Exception {
        ListView list = (ListView) a.findViewById(R.id.listview);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            Launch.settle();
            s.append(i > 0 ? "," : "").append(((TextView) row.findViewById(R.id.tv_content)).getText())
                    .append(((TextView) row.findViewById(R.id.time)).getText().toString().replaceAll("[0-9:]", ""));
        }
        return s.toString();
    }

    @Test public void flashSaleAndComingSoonLists() throws Exception {
        Activity cjf = points().getCurrentActivity();
        cjf.findViewById(R.id.more).performClick();
        Activity sale = Launch.start(shadowOf(cjf).getNextStartedActivity());
        assertEquals("保温杯 500ml倒计时 ,羊毛围巾后停止,电动牙刷后停止,晴雨伞后停止", rows(sale)); // most bought first; no end, no countdown
        cjf.findViewById(R.id.lookmore).performClick();
        Activity soon = Launch.start(shadowOf(cjf).getNextStartedActivity());
        assertEquals("蓝牙音箱后开始,保温饭盒后开始", rows(soon));
        ListView list = (ListView) soon.findViewById(R.id.listview);
        TextView time = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list).findViewById(R.id.time);
        // 蓝牙音箱 starts some 80000 hours ahead. Other workers' SystemClock.sleep moves the clock too, so
        // wait for the whole hour and for a seconds value of 9 rather than count the ticks.
        Runnable second = () -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < 7200 && !time.getText().toString().endsWith(":00:00后开始"); i++) second.run();
        assertTrue(time.getText().toString(), time.getText().toString().matches("[1-9]\\d*:00:00后开始"));
        for (int i = 0; i < 120 && !time.getText().toString().matches("\\d+:\\d+:0?9后开始"); i++) second.run();
        assertTrue(time.getText().toString(), time.getText().toString().matches("\\d+:\\d\\d:09后开始"));
    }
}
