/*
 * Checks the points screens for points03: start() builds a screen by class name and settles its
 * loading, rows() draws each data row from the list's own adapter, and texts() flattens a row into
 * its texts so that assertions can look for substrings. The tests cover the points total and its
 * three tabs, the no-network state and its reload, the earned, spent and POS-payment lists, and
 * confirming receipt in the exchange list.
 */
package com.calvobex.jmsht.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.testing.Jobs;
import com.calvobex.jmsht.testing.TestServer;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A24: points totals and records (all, earned, spent), POS payments, exchanges with confirm receipt (user points03, whose seeded records only these tests use). */
@RunWith(RobolectricTestRunner.class)
public class A24PointsTest {
    @BeforeClass public static void server() {
        TestServer.start();
    }

    @After public void logOut() {
        Constant.sigen = "";
    }

    /** Starts a screen by name (some are outside the build until their issues land) and lets it load. */
    static Activity start(String screen) {
        try {
            // Class.forName and asSubclass reach the screen without a compile-time reference; a
            // class that is not an Activity throws ClassCastException.
            Activity a = Robolectric.buildActivity(Class.forName("com.calvobex.jmsht.app." + screen).asSubclass(Activity.class)).setup().get();
            Jobs.settle();
            return a;
        } catch (ClassNotFoundException e) {
            // A missing screen fails the test with its name instead of a bare lookup error.
            throw new AssertionError(screen + " is not in the build", e);
        }
    }

    /** The texts of every row the list's own adapter makes, one string per row. */
    static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Headers and footers wrap the list's adapter; unwrapping leaves positions 0 to count
        // minus 1 as data rows only.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(texts(adapter.getView(i, null, list)));
        }
        return rows;
    }

    static String texts(View v) {
        if (v instanceof TextView) {
            // Each TextView, subclasses such as buttons included, adds its text and a space; other
            // leaf views add nothing.
            return ((TextView) v).getText() + " ";
        }
        StringBuilder s = new StringBuilder();
        // Children are visited in child order, depth first, so nested texts come out in the order
        // the view tree holds them.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    @Test public void myPointsFromThePersonalCentreWithItsThreeTabs() {
        Jobs.login("points03", "points789");
        Activity centre = start("UserCentre");
        centre.findViewById(R.id.myintegral).performClick();
        Activity points = Jobs.next(centre);
        assertEquals("1200.00", ((TextView) points.findViewById(R.id.integral)).getText().toString());
        List<String> all = rows(points.findViewById(R.id.listview));
        // Nine records in all; the spent tab shows four and the earned tab five, and 4 + 5 = 9.
        assertEquals(9, all.size());
        // Row 0 is the +30 return record, and row 7 is a -300 shopping use.
        assertTrue(all.get(0), all.get(0).contains("P20260322009") && all.get(0).contains("+30") && all.get(0).contains("用户退货退款"));
        assertTrue(all.toString(), all.get(7).contains("-300") && all.get(7).contains("购物使用"));

        points.findViewById(R.id.tab_expend).performClick();
        Jobs.settle();
        List<String> spent = rows(points.findViewById(R.id.listview));
        assertEquals(4, spent.size());
        assertTrue(spent.toString(), spent.get(0).contains("-2") && spent.get(0).contains("推荐好友退款退货"));
        points.findViewById(R.id.tab_income).performClick();
        Jobs.settle();
        assertEquals(5, rows(points.findViewById(R.id.listview)).size());
    }

    @Test public void withoutNetworkThePointsScreenOffersLoadAgain() {
        Jobs.login("points03", "points789");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = cm.getActiveNetworkInfo();
        // Clearing the active network makes the screen show its no-net panel; the old NetworkInfo
        // is kept to restore later.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity points = start("MyIntegralActivity");
        assertEquals(View.VISIBLE, points.findViewById(R.id.nonet).getVisibility());
        // Loading again while still offline keeps the panel; once the network is back, the reload
        // hides it and fills the nine records.
        points.findViewById(R.id.load_again).performClick();
        assertEquals(View.VISIBLE, points.findViewById(R.id.nonet).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(up);
        points.findViewById(R.id.load_again).performClick();
        Jobs.settle();
        assertEquals(View.GONE, points.findViewById(R.id.nonet).getVisibility());
        assertEquals(9, rows(points.findViewById(R.id.listview)).size());
    }

    @Test public void earnedSpentAndPosPaymentRecords() {
        Jobs.login("points03", "points789");
        Activity earned = start("HuoDeActivity");
        List<String> in = rows(earned.findViewById(R.id.exchangeList));
        assertEquals(5, in.size());
        assertTrue(in.toString(), in.get(1).contains("用户消费返润") && in.get(4).contains("积分获得") && in.get(0).contains("用户退款"));

        Activity spent = start("XiaoFeiActivity");
        List<String> out = rows(spent.findViewById(R.id.exchangeList));
        assertEquals(4, out.size());
        // Row 3 of the spent list is the P20260305002 use of 300 points.
        assertTrue(out.toString(), out.get(3).contains("P20260305002") && out.get(3).contains("300"));

        Activity pos = start("MyPayHistory");
        List<String> paid = rows(pos.findViewById(R.id.listView));
        // Two POS payments, each row holding the shop name followed by the amount.
        assertEquals(2, paid.size());
        assertTrue(paid.toString(), paid.get(0).contains("优品家居 45") && paid.get(1).contains("惠民超市 80"));
    }

    @Test public void exchangesConfirmReceiptOnceAndOpenTheGoods() {
        Jobs.login("points03", "points789");
        Activity user = start("UserActivity");
        user.findViewById(R.id.exchange).performClick();
        Activity exchanges = Jobs.next(user);
        List<String> rows = rows(exchanges.findViewById(R.id.exchangeList));
        assertEquals(2, rows.size());
        assertTrue(rows.toString(), rows.get(0).contains("保温杯") && rows.get(0).contains("线下兑换 ") && rows.get(0).contains("兑换码:E20260304002") && rows.get(0).contains("已付款,未发货"));
        assertTrue(rows.get(1).contains("已发货") && rows.get(1).contains("实付:79.8元+1000.0积分"));

        ListView list = exchanges.findViewById(R.id.exchangeList);
        // The full adapter keeps its header, so position 2 is the second exchange, the shipped
        // one.
        View shipped = list.getAdapter().getView(2, null, list);
        shipped.findViewById(R.id.surereceipt).performClick();
        Jobs.settle();
        assertEquals("确认收货成功", ShadowToast.getTextOfLatestToast());
        // Clicking the same drawn row again sends a second confirmation for an order whose state
        // has already changed.
        shipped.findViewById(R.id.surereceipt).performClick();
        Jobs.settle();
        assertEquals("验签值错误！", ShadowToast.getTextOfLatestToast()); // 10007: the order's state has changed
        // A newly drawn row shows the received state with the button hidden, so the list's data
        // changed after the first confirmation.
        View received = list.getAdapter().getView(2, null, list); // the row as the list shows it now
        assertEquals("已收货", ((TextView) received.findViewById(R.id.type)).getText().toString());
        assertEquals(View.GONE, received.findViewById(R.id.surereceipt).getVisibility());

        // A row click opens the goods' detail with id 1.
        list.performItemClick(shipped, 2, 0);
        Intent detail = shadowOf(exchanges).getNextStartedActivity();
        assertEquals("com.calvobex.jmsht.app.CommodityDetailActivity", detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("id"));
    }
}
