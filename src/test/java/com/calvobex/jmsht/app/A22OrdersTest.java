/*
 * Covers the order screens: tab() builds the personal centre, clicks one of its order rows and
 * returns the tab activity that MyOrdersActivity hosts through its LocalActivityManager. rows()
 * and row() read the orders straight out of that tab's list by map key. Tests log in, open a tab,
 * find an order row by number, click into it and read detail lines or toasts. A23RefundsTest
 * imports these helpers.
 */
package com.calvobex.jmsht.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.testing.Jobs;
import com.calvobex.jmsht.testing.TestServer;
import com.calvobex.jmsht.view.OrderLostDialog;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A22: my orders in five tabs, the detail screens, continue paying, confirm receipt. */
@RunWith(RobolectricTestRunner.class)
public class A22OrdersTest {
    @BeforeClass public static void server() { TestServer.start(); }

    @After public void logout() { Constant.sigen = ""; }

    /** The personal centre's order row ROW opens MyOrdersActivity; the tab it shows. */
    static Activity tab(int row) {
        UserCentre centre = Robolectric.buildActivity(UserCentre.class).setup().get();
        centre.findViewById(row).performClick();
        MyOrdersActivity my = Jobs.next(centre);
        // The tab MyOrdersActivity shows is the child activity its LocalActivityManager holds as
        // current.
        return my.getLocalActivityManager().getCurrentActivity();
    }

    /** The values of KEY of the rows a list screen shows. */
    static List<String> rows(Activity a, String key) {
        ListView l = a.findViewById(R.id.exchangeList);
        List<String> out = new ArrayList<>();
        // Positions between the header and footer views are the data rows; each item is a map, and
        // String.valueOf turns a missing key into "null".
        for (int i = l.getHeaderViewsCount(); i < l.getAdapter().getCount() - l.getFooterViewsCount(); i++) {
            out.add(String.valueOf(((Map<?, ?>) l.getItemAtPosition(i)).get(key)));
        }
        return out;
    }

    /** The row view of order ORDERNO, as the list's adapter draws it. */
    static View row(Activity a, String orderno) {
        ListView l = a.findViewById(R.id.exchangeList);
        int i = rows(a, "orderno").indexOf(orderno);
        assertTrue(orderno + " listed", i >= 0);
        // The header count is added back because rows() indexes data rows only; a missing order
        // fails the assertion instead of drawing the wrong row.
        return l.getAdapter().getView(l.getHeaderViewsCount() + i, null, l);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of the latest toast, plain or ToastUtil's. */
    static String toast() {
        String s = ShadowToast.getTextOfLatestToast();
        // getTextOfLatestToast is null for a toast built on a custom view, so its message TextView
        // is read instead; with no toast at all, null comes back.
        return s != null || ShadowToast.getLatestToast() == null ? s
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    @Test public void tabsListOrdersByStateAndRowsOpenTheirDetail() {
        Jobs.login("testuser", "secret123");
        Activity all = tab(R.id.linearlayout1);
        assertTrue(all instanceof AllOrderActivity);
        assertTrue(rows(all, "orderno").containsAll(List.of("20261201000011", "20261201000013", "20261201000016", "20261201000018")));
        assertFalse("refunds are not orders", rows(all, "orderno").contains("20261201000019"));
        int[] tabs = { R.id.ll1, R.id.ll2, R.id.ll3, R.id.ll4 }; // to pay, to ship, to receive, completed
        String[][] shown = { { "7", "20261201000012" }, { "0", "20261201000014" }, { "1", "20261201000016" }, { "2", "20261201000017" } };
        for (int i = 0; i < tabs.length; i++) {
            Activity a = tab(tabs[i]);
            // The TreeSet removes duplicates, so each tab must hold orders of one status only: 7
            // to pay, 0 to ship, 1 to receive, 2 completed.
            assertEquals(List.of(shown[i][0]), new ArrayList<>(new java.util.TreeSet<>(rows(a, "status"))));
            assertTrue(rows(a, "orderno").contains(shown[i][1]));
            // After the loop, all holds the completed tab, where the first detail order is looked
            // up.
            all = i == 3 ? a : all;
            // In the to-ship tab, order 20261201000013's button reads 退款.
            if (i == 1) assertEquals("退款", ((TextView) row(a, "20261201000013").findViewById(R.id.surereceipt)).getText().toString());
        }
        String[][] details = { // the attribute, price, ship, deal and total lines as they read, each value beside the label that names it
                { "20261201000017", "TradeSucceedDetailActivity", "|¥29.50 + 300.00 积分|发货时间：2026-11-18 15:00:00|成交时间：2026-11-19 09:00:00|实付款：¥ 71.00|" },
                { "20261201000018", "OrderDetailsActivity", "|300.00积分|发货时间：2026-11-19 15:00:00|成交时间：2026-11-20 09:00:00|合计：¥300.00|" },
                { "20261201000014", "WaitShipmentsDetailActivity", "|800.00积分|兑换时间:未兑换|合计：¥800.00|" }, // a pick-up order
                { "20261201000013", "WaitShipmentsDetailActivity", "|¥29.50+300.00积分|发货时间：未发货|合计：¥335.50|" }, // a delivery order
                { "20261201000012", "WaitPayDetailActivity", "颜色:白色 尺码:L|¥65.00+100.00积分|合计：¥173.00|" },
                { "20261201000016", "WaitReceivingDetailActivity", "|¥19.90+200.00积分|发货时间：2026-11-17 15:00:00|合计：¥224.90|" } };
        // Ends holding the last detail screen opened, whose goods row is clicked after the loop.
        Activity detail = null;
        for (String[] d : details) {
            View r = row(all, d[0]);
            (r.findViewById(R.id.rl2) == null ? r : r.findViewById(R.id.rl2)).performClick(); // completed rows are clicked whole
            detail = Jobs.next(all);
            assertEquals(d[1], detail.getClass().getSimpleName());
            assertEquals(d[0], text(detail, R.id.ordernum));
            String lines = "";
            // A view the detail screen lacks adds nothing, and each present view adds its line and
            // a bar, so an empty first field gives the leading bar seen in the expected strings.
            for (int id : new int[] { R.id.attr, R.id.pice, R.id.sysdate, R.id.checkdate, R.id.yunfei1 }) {
                lines += detail.findViewById(id) == null ? "" : Flow.line(detail.findViewById(id)) + "|";
            }
            assertEquals(d[2], lines);
            if (detail instanceof OrderDetailsActivity) { // its shop row opens the order's shop
                detail.findViewById(R.id.llll).performClick();
                assertEquals("2", org.robolectric.Shadows.shadowOf(detail).getNextStartedActivity().getStringExtra("id"));
            }
            // Order 20261201000017 came from the completed tab; after it the all-orders tab is
            // rebuilt, and the remaining orders are found there.
            all = d[0].equals("20261201000017") ? tab(R.id.linearlayout1) : all;
        }
        // The last detail is order 20261201000016's; its goods row leads to the withdrawn-goods
        // screen.
        detail.findViewById(R.id.rl2).performClick();
        assertTrue("withdrawn goods", Jobs.next(detail) instanceof GoodOutDateActivity);
    }

    @Test public void continuePayingReachesAlipayWhichAnswersUnpaid() {
        Jobs.login("testuser", "secret123");
        Activity pay = tab(R.id.ll1);
        // Each to-pay row shows its own freight: 0.00 for one order, 8.00 for the other.
        for (String[] o : new String[][] { { "20261201000011", "0.00" }, { "20261201000012", "8.00" } }) { // each row its own freight
            assertEquals("(含运费\u00a5" + o[1] + ")", ((TextView) row(pay, o[0]).findViewById(R.id.yunfei)).getText().toString());
        }
        row(pay, "20261201000011").findViewById(R.id.goonpay).performClick();
        // Paying goes out to Alipay and answers later, so the test polls for the failure toast;
        // the order then stays in the to-pay tab.
        assertTrue(Jobs.waitFor(() -> "支付失败".equals(toast())));
        assertTrue(rows(tab(R.id.ll1), "orderno").contains("20261201000011"));
    }

    @Test public void confirmReceiptMovesTheOrderToCompletedAndAStaleRowIsReported() {
        Jobs.login("buyer02", "buyer456");
        Activity receiving = tab(R.id.ll3);
        // A second copy of the to-receive tab, loaded before the receipt, is the screen refreshed
        // later.
        Activity pulled = tab(R.id.ll3);
        TextView sure = row(receiving, "20261201000033").findViewById(R.id.sureshouhuo);
        assertEquals("确认收货", sure.getText().toString()); // the label says what the button does
        sure.performClick();
        // Confirming needs the dialog's sure button.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.sure).performClick();
        assertTrue(Jobs.waitFor(() -> "确认收货成功".equals(toast())));
        // After the success toast the tab starts a screen whose intent carries op 4.
        assertEquals("4", Jobs.next(receiving).getIntent().getStringExtra("op"));
        assertTrue(rows(tab(R.id.ll4), "orderno").contains("20261201000033"));
        ((WaitReceivingActivity) pulled).onRefresh(); // a pull that finds none left empties the list
        // Once the order has moved to completed, a refresh of the older copy finds none left and
        // empties its list.
        assertTrue(Jobs.waitFor(() -> rows(pulled, "orderno").isEmpty()));

        // The first tab still shows the order, now stale; its refund button brings up the
        // lost-order dialog, whose sure button reloads until the empty-list text shows.
        TextView refund = row(receiving, "20261201000033").findViewById(R.id.surereceipt);
        assertEquals("申请退款", refund.getText().toString());
        refund.performClick(); // refund on the stale row
        assertTrue(Jobs.waitFor(() -> ShadowDialog.getLatestDialog() instanceof OrderLostDialog));
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick(); // reloads the list
        assertTrue("none left to receive", Jobs.waitFor(() -> receiving.findViewById(R.id.text).getVisibility() == View.VISIBLE));
    }
}
