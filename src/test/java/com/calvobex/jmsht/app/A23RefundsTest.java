/*
 * Tests refunds and returns through the order helpers shared from A22OrdersTest: an unshipped
 * delivery order gets a refund and a shipped one a return, each through request(), which fills
 * QuitMoneyActivity and returns the screen shown after submitting. The refund list from the
 * personal centre then opens each refund's progress screen. One agreed return sends the goods back
 * with a courier and tracking number, which the server accepts only once.
 */
package com.calvobex.jmsht.app;

import static com.calvobex.jmsht.app.A22OrdersTest.row;
import static com.calvobex.jmsht.app.A22OrdersTest.rows;
import static com.calvobex.jmsht.app.A22OrdersTest.tab;
import static com.calvobex.jmsht.app.A22OrdersTest.text;
import static com.calvobex.jmsht.app.A22OrdersTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.testing.Jobs;
import com.calvobex.jmsht.testing.TestServer;
import java.util.List;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** A23: refund an unshipped order, return a shipped one, the refund list and its progress, send the goods back. */
@RunWith(RobolectricTestRunner.class)
public class A23RefundsTest {
    @BeforeClass public static void server() { TestServer.start(); }

    @After public void logout() { Constant.sigen = ""; }

    /** QuitMoneyActivity: picks reason R from the list XIALA opens, types the description, submits. */
    private static Activity request(Activity quit, int xiala, int reason) {
        // Submitting the empty form first must raise the fill-everything toast.
        quit.findViewById(R.id.submitorder).performClick();
        assertEquals("请将信息填写完整", toast());
        quit.findViewById(xiala).performClick();
        // The reason chooser is a dialog, and REASON names the view inside it to click.
        ShadowDialog.getLatestDialog().findViewById(reason).performClick();
        Jobs.settle();
        View choices = (View) quit.findViewById(xiala).getParent(); // the chosen reason over 请选择
        // The chosen reason's row must lie wholly below the first child of its parent, the label,
        // so the two do not overlap.
        assertTrue("label over its choices", ((ViewGroup) choices.getParent()).getChildAt(0).getBottom() <= choices.getTop());
        ((EditText) quit.findViewById(R.id.cause)).setText("不需要了");
        quit.findViewById(R.id.submitorder).performClick();
        Jobs.settle();
        // The screen a successful submit starts is what the caller checks next.
        return Jobs.next(quit);
    }

    /** The personal centre's refund row opens the refund and return orders. */
    private static Activity returns() {
        UserCentre centre = Robolectric.buildActivity(UserCentre.class).setup().get();
        centre.findViewById(R.id.returnorder).performClick();
        return Jobs.next(centre);
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured as drawn
    @Test public void refundBeforeShippingAndReturnAfter() {
        Jobs.login("testuser", "secret123");
        Activity ship = tab(R.id.ll2);
        // Pick-up order 20261201000014's refund button is not clickable, while delivery order
        // 20261201000013 takes a refund through reason tv4.
        assertFalse("pick-up orders take no refund", row(ship, "20261201000014").findViewById(R.id.surereceipt).isClickable());
        row(ship, "20261201000013").findViewById(R.id.surereceipt).performClick();
        Jobs.settle();
        Activity refund = request(Jobs.next(ship), R.id.xiala, R.id.tv4);
        assertTrue(refund instanceof ReturnMoneyweifahuoActivity);
        assertEquals("20261201000013", text(refund, R.id.ordernum));
        assertTrue(Flow.line(refund.findViewById(R.id.sysdate)).startsWith("申请时间："));
        assertEquals("¥29.50 + 300.00 积分", Flow.line(refund.findViewById(R.id.pice))); // money and points apart

        Activity receive = tab(R.id.ll3);
        row(receive, "20261201000015").findViewById(R.id.surereceipt).performClick();
        Jobs.settle();
        // Shipped order 20261201000015 from the to-receive tab goes through the second chooser,
        // xiala1, with reason tv2, and lands on the shipped-return screen.
        Activity back = request(Jobs.next(receive), R.id.xiala1, R.id.tv2);
        assertTrue(back instanceof ReturnMoneyyifahuoActivity);
        assertEquals(View.GONE, back.findViewById(R.id.rlayout).getVisibility()); // the seller has not agreed yet
        assertTrue(Flow.line(back.findViewById(R.id.sysdate)).startsWith("申请时间：")); // the code puts the apply date there
        assertEquals("发货时间：2026-11-16 15:00:00", Flow.line(back.findViewById(R.id.sysdata)));
        assertEquals(View.GONE, ((View) back.findViewById(R.id.checkdate).getParent()).getVisibility()); // never filled here
        assertEquals("¥39.90 + 500.00 积分", Flow.line(back.findViewById(R.id.pice)));

        // Both requests now appear in the refund list, and the refunded order has left the
        // all-orders tab.
        Activity list = returns();
        assertTrue(rows(list, "orderno").containsAll(List.of("20261201000013", "20261201000015")));
        assertFalse(rows(tab(R.id.linearlayout1), "orderno").contains("20261201000013"));
    }

    @Test public void refundListShowsProgressAndTheGoodsGoBack() {
        Jobs.login("testuser", "secret123");
        Activity list = returns();
        // Order 20261201000019 is under way, 20261201000021 refunded and 20261201000020 agreed by
        // the seller; each opens a different progress screen.
        row(list, "20261201000019").findViewById(R.id.rl2).performClick();
        Activity ing = Jobs.next(list);
        assertTrue(ing instanceof ReturnMoneyingActivity);
        assertEquals(View.GONE, ing.findViewById(R.id.ll4).getVisibility()); // a row the page never fills
        row(list, "20261201000021").findViewById(R.id.rl2).performClick();
        Activity refunded = Jobs.next(list);
        assertTrue(refunded instanceof ReturnMoneyingActivity2);
        assertEquals(View.GONE, refunded.findViewById(R.id.ll3).getVisibility()); // a refund (type 1) has no 取消时间
        assertEquals("取消时间：", Flow.line(refunded.findViewById(R.id.sysdate)));
        assertEquals("确认退款时间：2026-11-23 10:00:00", Flow.line(refunded.findViewById(R.id.checkdate)));
        row(list, "20261201000020").findViewById(R.id.rl2).performClick();
        Activity progress = Jobs.next(list);
        assertEquals(View.VISIBLE, progress.findViewById(R.id.ll6).getVisibility()); // the seller agreed
        assertEquals("发货时间：2026-11-21 15:00:00", Flow.line(progress.findViewById(R.id.gdate)));
        assertEquals("退款状态：卖家已同意退款，请您继续退款", Flow.line(progress.findViewById(R.id.checkdate)));

        // Continuing the return opens the send-back form with the merchant's address; submitting
        // without a tracking number is refused by toast.
        progress.findViewById(R.id.goonpay).performClick();
        Activity send = Jobs.next(progress);
        assertEquals("上海市上海市浦东新区世纪大道2号", text(send, R.id.merchantAddress));
        ((EditText) send.findViewById(R.id.companyname)).setText("顺丰速运");
        send.findViewById(R.id.submit).performClick();
        assertEquals("请填写物流单号", toast());
        ((EditText) send.findViewById(R.id.logisticsnum)).setText("SF1234567890");
        send.findViewById(R.id.submit).performClick();
        assertTrue(Jobs.waitFor(() -> "物流信息提交成功".equals(toast())));

        // A new progress screen built from the same intent loads the return again, which now waits
        // on the seller, so ll6 is hidden; a second submit of the same form gets the
        // already-submitted toast.
        Activity again = Robolectric.buildActivity(ReturnMoneyingActivity1.class, progress.getIntent()).setup().get();
        Jobs.settle();
        assertEquals(View.GONE, again.findViewById(R.id.ll6).getVisibility()); // waiting for the seller to receive
        send.findViewById(R.id.submit).performClick();
        assertTrue(Jobs.waitFor(() -> "物流信息已提交".equals(toast())));
    }
}
