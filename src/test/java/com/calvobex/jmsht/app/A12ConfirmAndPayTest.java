/*
 * Robolectric tests that run the goods detail through the order confirmation screen against a
 * local test server: paying in points, the Alipay and WAP page path, freight that changes with the
 * delivery choice, and a buyer who has no address. Every order starts with confirm, which opens
 * the detail, picks any attributes and loads SurePayIntegralActivity from the intent that the
 * detail started. The tests share static state. The click throttle is reset before each test and
 * again before each later order. Constant fields carry the login and the pay values. Each test
 * ends with a logout.
 */
package com.calvobex.jmsht.app;

import static com.calvobex.jmsht.app.A11GoodsDetailTest.detail;
import static com.calvobex.jmsht.app.A11GoodsDetailTest.login;
import static com.calvobex.jmsht.app.A11GoodsDetailTest.next;
import static com.calvobex.jmsht.app.A11GoodsDetailTest.pick;
import static com.calvobex.jmsht.app.A11GoodsDetailTest.text;
import static com.calvobex.jmsht.app.A11GoodsDetailTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.testing.Jobs;
import com.calvobex.jmsht.testing.TestServer;
import com.calvobex.jmsht.view.AddTipDialog;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A12: confirm an order from the goods detail and pay it with points, or by Alipay (always unpaid here) and the WAP page. */
@RunWith(RobolectricTestRunner.class)
public class A12ConfirmAndPayTest {
    /**
     * Starts the local server once for the class, before any test, so every login, order and page
     * load in these tests gets its answers from it.
     */
    @BeforeClass public static void server() {
        TestServer.start();
    }

    /**
     * SurePayIntegralActivity keeps lastClickTime in a static field, and it throttles repeated buy
     * clicks. Setting it to 0 makes the next click count as the first. The tests call this again
     * before each later order in the same test, and A13CardPayTest calls it too.
     */
    @Before public void noDoubleClickGuard() throws Exception {
        Field f = SurePayIntegralActivity.class.getDeclaredField("lastClickTime");
        f.setAccessible(true);
        f.setLong(null, 0);
    }

    @After public void logOut() {
        new A11GoodsDetailTest().logOut();
    }

    /** The order screen the detail's buy button opens, loaded; attributes are first picked in the dialog it opens. */
    static Activity confirm(String gid, String... attributes) throws Exception {
        // With attributes, the first buy click opens the attribute dialog instead of the order
        // screen. Each pick is settled so the dialog updates before the next pick. Confirming with
        // shop_sure and clicking buy again then starts the order.
        Activity d = detail(gid);
        d.findViewById(R.id.nowbuy).performClick();
        if (attributes.length > 0) {
            Dialog p = ShadowDialog.getLatestDialog();
            for (String s : attributes) {
                pick(p, s);
                Jobs.settle();
            }
            p.findViewById(R.id.shop_sure).performClick();
            d.findViewById(R.id.nowbuy).performClick();
        }
        // Waits for the started intent without consuming it; next() then takes it to build the
        // order screen.
        waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
        Activity a = Robolectric.buildActivity(SurePayIntegralActivity.class, next()).setup().get();
        // The goods name starts as "商品名称"; once it differs, the server's order data has arrived.
        waitFor(() -> !"商品名称".equals(text(a, R.id.goodName)));
        return a;
    }

    @Test public void payWithPointsChangesPointsAndStock() throws Exception {
        login("testuser", "secret123");
        // late is loaded before a buys anything, so both screens start with the stock present.
        // After a buys the 2 in stock, late's order is refused with "库存不足".
        Activity late = confirm("6"), a = confirm("6");
        // The points balance before buying; the last assertion expects it lower by 2 × 300 = 600.
        double points = Double.parseDouble(text(a, R.id.intergrlsum1));
        assertEquals("收货地址：北京市北京市海淀区中关村大街1号", text(a, R.id.addresscontent));
        assertEquals("¥0.00", text(a, R.id.pice1));
        assertEquals("300.00积分", Flow.line(a.findViewById(R.id.pice))); // a points price with its unit
        // Two clicks take the count to 2. The tip dialog that follows marks the stock limit.
        a.findViewById(R.id.add).performClick();
        a.findViewById(R.id.add).performClick();
        assertEquals("2", text(a, R.id.num));
        assertFalse("no row with a fixed 数量 1", a.findViewById(R.id.rl_str).isShown());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AddTipDialog); // only 2 in stock

        // Buy opens a confirmation dialog, and its sure button sends the order.
        a.findViewById(R.id.nowbuy).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent done = next();
        assertEquals(ExchangeSucceedActivity.class.getName(), done.getComponent().getClassName());
        Robolectric.buildActivity(ExchangeSucceedActivity.class, done).setup().get().findViewById(R.id.back).performClick();
        assertEquals(HomeTabActivity.class.getName(), next().getComponent().getClassName());

        // a has just clicked buy, so the throttle is reset before late's click.
        noDoubleClickGuard();
        late.findViewById(R.id.nowbuy).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        waitFor(() -> shadowOf(late).peekNextStartedActivity() != null);
        Intent failed = next();
        assertEquals(ExchangeFailActivity.class.getName(), failed.getComponent().getClassName());
        Robolectric.buildActivity(ExchangeFailActivity.class, failed).setup().get().findViewById(R.id.backLin).performClick();
        assertEquals(HomeTabActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());

        // With the stock sold out, buy only shows a dialog and starts no activity.
        Activity sold = detail("6");
        sold.findViewById(R.id.nowbuy).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // out of stock
        assertNull(shadowOf(sold).getNextStartedActivity());
        sold.findViewById(R.id.rl3).performClick(); // 配送方式 still opens the delivery chooser, not the stock popup
        Dialog delivery = ShadowDialog.getLatestDialog();
        assertTrue(delivery.findViewById(R.id.rl2) != null && delivery.findViewById(R.id.rl4) != null);
        // The balance is read on a fresh order screen; for example, 1200.00 before the purchase
        // gives "600.00".
        assertEquals(String.format("%.2f", points - 600), text(confirm("3"), R.id.intergrlsum1));
    }

    @Test public void alipayAnswersUnpaidAndTheWapPageFindsItUnpaid() throws Exception {
        login("testuser", "secret123");
        Activity a = confirm("1");
        // Goods 1 costs ¥39.90 plus 500 points, and the total counts the points one to one: 39.90
        // + 500.00 = 539.90. The same amount goes to the WAP page as pmoney.
        assertEquals("应付¥539.90", Flow.line(a.findViewById(R.id.pice1)));
        assertEquals("¥39.90+500.00积分", Flow.line(a.findViewById(R.id.pice)));
        assertEquals("共1件商品合计：539.90", Flow.line(a.findViewById(R.id.pice_sum)));
        a.findViewById(R.id.nowbuy).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent wap = next();
        assertEquals("539.90", wap.getStringExtra("pmoney"));

        // Clears ip so the wait below only passes once WebViewPay has stored the address the local
        // server reports.
        Constant.ip = "";
        Activity w = Robolectric.buildActivity(WebViewPay.class, wap).setup().get();
        waitFor(() -> "127.0.0.1".equals(Constant.ip)); // the pay page is posted with the caller's ip
        w.findViewById(R.id.back).performClick();
        waitFor(w::isFinishing);
        assertEquals("8", Constant.iiii);

        // Goods 3 costs 800 plus ¥10 freight. With points on, the discount is the balance capped
        // at 800; a balance of 1200 gives ¥10.00, and with points off the price stays ¥810.00.
        // Each round is a new order, so the throttle is reset first.
        for (boolean points : new boolean[] { false, true }) { // a post-only goods: its freight is paid, with or without points
            noDoubleClickGuard();
            Activity cup = confirm("3");
            assertEquals("快递邮寄", text(cup, R.id.exchangetype));
            assertEquals("运费¥10.00", Flow.line(cup.findViewById(R.id.yunfei))); // the freight, under its own name
            ((android.widget.ToggleButton) cup.findViewById(R.id.mTogBtn)).setChecked(points);
            double off = points ? Math.min(800, Double.parseDouble(text(cup, R.id.intergrlsum1))) : 0;
            assertEquals(String.format("¥%.2f", 810 - off), text(cup, R.id.pice1));
            cup.findViewById(R.id.nowbuy).performClick();
            waitFor(() -> shadowOf(cup).peekNextStartedActivity() != null);
            // The amount sent to the WAP page is the shown price without its ¥ sign.
            assertEquals(text(cup, R.id.pice1), "¥" + next().getStringExtra("pmoney"));
        }
    }

    @Test public void freightIsCountedOnceAfterPostPickUpPost() throws Exception {
        login("testuser", "secret123");
        Activity a = confirm("4", "白色", "M"); // 59.00 + 100 points, freight 8, 快递邮寄 or 线下自取
        // ll3 opens the delivery chooser; rl4 and rl2 are its rows.
        for (int row : new int[] { R.id.rl4, R.id.rl2 }) { // 线下自取, then 快递邮寄 again
            a.findViewById(R.id.ll3).performClick();
            ShadowDialog.getLatestDialog().findViewById(row).performClick();
        }
        // With 2 items at 8 freight each, the freight is 16, and the total is 2 × (59 + 100) + 16
        // = 334. Switching post, pickup and post again must not add the freight a second time.
        a.findViewById(R.id.add).performClick();
        assertEquals("运费¥16.00", Flow.line(a.findViewById(R.id.yunfei)));
        assertEquals("¥334.00", text(a, R.id.pice1)); // 2 × (59 + 100) + 16, the freight once
        assertEquals("334.00", text(a, R.id.pice_sum));
    }

    @Test public void withoutAnAddressTheOrderAsksForOne() throws Exception {
        // buyer02 has no address on the server, so the order screen asks for one and buy only
        // shows the tip dialog.
        login("buyer02", "buyer456");
        Activity a = confirm("2");
        assertEquals("请先添加收货地址", text(a, R.id.addresscontent));
        a.findViewById(R.id.nowbuy).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof AddTipDialog && tip.isShowing());
        a.findViewById(R.id.addAddr).performClick();
        assertEquals(AddProfileActivity.class.getName(), next().getComponent().getClassName());
    }
}
