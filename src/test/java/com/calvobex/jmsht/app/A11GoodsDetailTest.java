/*
 * Exercises the goods detail screens under Robolectric against the local TestServer, logging in
 * through the real endpoint and reading views, dialogs and toasts. Helpers wait on the main
 * looper, log in, and read text from an activity or dialog. Others open CommodityDetailActivity,
 * keeping its controller static, and click attribute labels in the attribute dialog. The main test
 * covers attribute choice, a forced login, a failing reply after resume, a purchase limit and the
 * final purchase intent; others cover withdrawn goods, a countdown, the older detail screen and an
 * out-of-stock combination. Login and order state live in Constant, so an @After clears them
 * between tests.
 */
package com.calvobex.jmsht.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.testing.Jobs;
import com.calvobex.jmsht.testing.TestServer;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.view.ChoseProDialog;
import com.calvobex.jmsht.view.ShopProDialog;
import com.calvobex.jmsht.view.TouchWebView;
import java.text.SimpleDateFormat;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A11: the goods detail with its attribute dialog, the image-text page, the older detail screen and withdrawn goods. */
@RunWith(RobolectricTestRunner.class)
public class A11GoodsDetailTest {
    /**
     * Started once per class; the main test later points the client at a dead address and then
     * starts the server again.
     */
    @BeforeClass public static void server() {
        TestServer.start();
    }

    /** Logs out and clears the order state the detail and order screens share through Constant. */
    @After public void logOut() {
        // Chained assignments set each listed field to "" in one statement.
        Constant.sigen = Constant.shop_count = Constant.shop_chose = Constant.detailId = Constant.buyDetailId = "";
        Constant.sure_jf = Constant.sure_money = Constant.sure_freight = Constant.exChange = Constant.distribution = "";
        Constant.surePayIntegral = Constant.iiii = "";
    }

    /**
     * Polls for up to 30 seconds, running queued main-looper tasks and sleeping 10 ms between
     * checks. One last idle before the final check lets a result posted at the last moment count;
     * a timeout fails with "timed out".
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Logs in through the log-in endpoint and keeps what LoginActivity keeps. */
    static void login(String user, String password) throws Exception {
        String s = Net.getJson(Constant.login_url, "phone", user, "password", password);
        // The reply is stripped of its first and last characters before parsing, so for example
        // "[{"a":1}]" becomes {"a":1}.
        JSONObject o = new JSONObject(s.substring(1, s.length() - 1));
        Constant.sigen = o.getString("sigen");
        Constant.userId = o.getString("userid");
        // integral and jifen both receive the same value.
        Constant.integral = Constant.jifen = o.getString("integral");
        Constant.userphone = user;
        Constant.pwd = password;
    }

    static String text(Object from, int id) {
        // Anything that is not an Activity is cast to Dialog, so any other type fails with
        // ClassCastException.
        View v = from instanceof Activity ? ((Activity) from).findViewById(id) : ((Dialog) from).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /**
     * Kept static so a test can pause and resume the same detail activity after logging in.
     */
    static ActivityController<CommodityDetailActivity> shown;

    static Activity detail(String id) throws Exception {
        shown = Robolectric.buildActivity(CommodityDetailActivity.class, new Intent().putExtra("id", id)).setup();
        Activity a = shown.get();
        // Ready once the name has changed from its placeholder "商品名称", or once the screen has
        // started another activity, as withdrawn goods do.
        waitFor(() -> !"商品名称".equals(text(a, R.id.name)) || shadowOf(a).peekNextStartedActivity() != null);
        return a;
    }

    static Intent next() {
        // Takes the next started intent off the application's queue, so each call consumes one,
        // and returns null when none is pending.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void pick(Dialog d, String label) {
        ListView lv = d.findViewById(R.id.shop_listview);
        // populateItems makes the ListView create its child rows, so the labels inside them exist
        // to be searched.
        shadowOf(lv).populateItems();
        for (int i = 0; i < lv.getChildCount(); i++) {
            ViewGroup g = lv.getChildAt(i).findViewById(R.id.myviewgroup);
            for (int j = 0; g != null && j < g.getChildCount(); j++) {
                // Every label matching the text is clicked, in every row; rows without the group
                // are skipped. A label that is not found clicks nothing and fails only at a later
                // assertion.
                if (label.equals(((TextView) g.getChildAt(j)).getText().toString())) {
                    g.getChildAt(j).performClick();
                }
            }
        }
    }

    @Test public void chooseAttributesLogInAndBuy() throws Exception {
        Activity a = detail("4");
        assertEquals("纯棉T恤", text(a, R.id.name));
        assertEquals("59.00  65.00", text(a, R.id.yj_price));
        assertEquals("优品家居", text(a, R.id.shopname));
        // Waits for the attribute row to become visible before buying.
        waitFor(() -> a.findViewById(R.id.shop_property).getVisibility() == View.VISIBLE);

        a.findViewById(R.id.nowbuy).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ShopProDialog);
        // Confirming before any attribute is chosen opens a ChoseProDialog on top, while d stays
        // the dialog that is picked from.
        d.findViewById(R.id.shop_sure).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChoseProDialog);

        pick(d, "黑色");
        waitFor(() -> "请选择完整的商品属性".equals(ShadowToast.getTextOfLatestToast())); // as a person does, before the next pick
        pick(d, "M");
        // Stock and price show once both attributes are chosen: 黑色 with M gives stock 3 and ￥59.00
        // plus 120.00 points.
        waitFor(() -> text(d, R.id.shop_stock).equals("库存 3 件"));
        assertEquals("￥59.00 + 120.00 积分", text(d, R.id.shop_singlemoney));
        d.findViewById(R.id.shop_sure).performClick();
        // Confirming while logged out starts LoginActivity and closes the dialog.
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertFalse(d.isShowing());

        login("testuser", "secret123");
        TestServer.point("http://127.0.0.1:9"); // the dialog's new reply fails: 确定 has no reply to read
        // Pausing and resuming the detail brings the dialog back after login, and the reply it
        // then asks for fails against the dead address.
        shown.pause().resume();
        assertTrue(d.isShowing());
        Jobs.settle();
        assertEquals("未知错误，请联系客服或稍后重试", ShadowToast.getTextOfLatestToast());
        // With no reply to read, confirming leaves the dialog open.
        d.findViewById(R.id.shop_sure).performClick();
        assertTrue(d.isShowing());
        // Restarting the server restores a working reply for the next pick.
        TestServer.start();
        pick(d, "M");
        Jobs.settle(); // asked again, now with what the user has bought (two or more, the limit is 2)
        d.findViewById(R.id.shop_sure).performClick();
        // Over the limit, the confirm is refused with a toast and the dialog stays open.
        assertEquals("您已超出限购数量", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        pick(d, "白色"); // no limit
        // 白色 with M gives stock 5. Confirming now closes the dialog and writes ￥67.00 + 100.00 积分
        // into the detail's price.
        waitFor(() -> text(d, R.id.shop_stock).equals("库存 5 件"));
        d.findViewById(R.id.shop_sure).performClick();
        assertFalse(d.isShowing());
        assertEquals("￥67.00 + 100.00 积分", text(a, R.id.pice1));
        a.findViewById(R.id.shop_property).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // Concatenating the price and stock fields checks in one assert that both are empty after
        // reopening.
        assertEquals("no price or stock it was not given", "", text(again, R.id.shop_singlemoney) + text(again, R.id.shop_stock));
        again.findViewById(R.id.shop_del).performClick();

        // Logged in with a complete choice, buying opens SurePayIntegralActivity with the chosen
        // price and points and stores the combination's id 4001 in Constant.buyDetailId.
        a.findViewById(R.id.nowbuy).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent buy = next();
        assertEquals(SurePayIntegralActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("67.00", buy.getStringExtra("pay_maney1"));
        assertEquals("100.00", buy.getStringExtra("pay_integral1"));
        assertEquals("4001", Constant.buyDetailId);
    }

    @Test public void withdrawnGoodsOpenTheNoticeAndBuyingAsksForLogIn() throws Exception {
        Activity gone = detail("5");
        // Goods 5 go straight to GoodOutDateActivity and finish the detail.
        assertEquals(GoodOutDateActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(gone.isFinishing());

        Activity a = detail("1");
        // For goods 1 while logged out, buying asks for login, and the page's web view still gets
        // the description loaded as data.
        a.findViewById(R.id.nowbuy).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        TouchWebView page = a.findViewById(R.id.webView1);
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertEquals("东北有机大米，当季新米。", shadowOf(page).getLastLoadDataWithBaseURL().data);
    }

    @Test public void notStartedGoodsCountDownToTheStart() throws Exception {
        Activity a = detail("7");
        // Hours from now to the fixed start, truncated by integer division, so 36.9 hours counts
        // as 36. The assert below allows one hour either way.
        long hours = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2099-01-01 00:00:00").getTime()
                - System.currentTimeMillis()) / 3_600_000;
        // Waits until the hour field is filled and non-zero, which the distant start ensures once
        // the countdown runs.
        waitFor(() -> !"".equals(text(a, R.id.hour)) && !"00".equals(text(a, R.id.hour)));
        assertTrue(text(a, R.id.hour), Math.abs(Long.parseLong(text(a, R.id.hour)) - hours) <= 1);
        assertFalse("counts to the start, not the end", Flow.line(a.findViewById(R.id.hour)).contains("结束"));
        // Before the start, the buy button is not clickable.
        assertFalse(a.findViewById(R.id.nowbuy).isClickable());
    }

    @Test public void olderDetailAndImageTextPageBuyWithPriceAndPoints() throws Exception {
        login("testuser", "secret123");
        // CommodityDetail2 is built directly rather than through detail(), so the static
        // controller is left as it was.
        Activity old = Robolectric.buildActivity(CommodityDetail2.class, new Intent().putExtra("id", "1")).setup().get();
        waitFor(() -> "有机大米 5kg".equals(text(old, R.id.name)));
        old.findViewById(R.id.detail).performClick();
        // The image-text page is built from the intent that the older screen's detail button
        // started.
        Activity it = Robolectric.buildActivity(ImageTextDetailsActivity.class, next()).setup().get();
        waitFor(() -> text(it, R.id.pice1).contains("积分"));
        it.findViewById(R.id.nowbuy).performClick();
        Intent buy = next();
        // Price and points arrive as strings with two decimals.
        assertEquals("39.90", buy.getStringExtra("pay_maney1"));
        assertEquals("500.00", buy.getStringExtra("pay_integral1"));
    }

    @Test public void theOlderDetailReopensItsAttributesWithTheChosenOnes() throws Exception {
        login("testuser", "secret123");
        Activity old = Robolectric.buildActivity(CommodityDetail2.class, new Intent().putExtra("id", "4")).setup().get();
        // Also waits for the attribute row to become clickable before clicking it.
        waitFor(() -> "纯棉T恤".equals(text(old, R.id.name)) && old.findViewById(R.id.shop_property).isClickable());
        old.findViewById(R.id.shop_property).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        pick(d, "白色");
        waitFor(() -> "请选择完整的商品属性".equals(ShadowToast.getTextOfLatestToast()));
        pick(d, "L");
        // 白色 with L gives stock 4.
        waitFor(() -> text(d, R.id.shop_stock).equals("库存 4 件"));
        d.findViewById(R.id.shop_sure).performClick();
        assertFalse(d.isShowing());
        old.findViewById(R.id.shop_property).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        pick(again, "M"); // 白色 is still chosen, so this completes the combination
        // Stock 5 matches 白色 with M, as in the main test.
        waitFor(() -> text(again, R.id.shop_stock).equals("库存 5 件"));
    }

    @Test public void aCombinationOutOfStockCannotBeChosen() throws Exception {
        login("testuser", "secret123");
        Activity a = detail("4");
        waitFor(() -> a.findViewById(R.id.shop_property).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.shop_property).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        pick(d, "黑色");
        waitFor(() -> "请选择完整的商品属性".equals(ShadowToast.getTextOfLatestToast())); // as a person does, before the next pick
        pick(d, "L");
        // 黑色 with L has zero stock, and the quantity field shows 0.
        waitFor(() -> text(d, R.id.shop_stock).equals("库存 0 件"));
        assertEquals("0", text(d, R.id.num));
        d.findViewById(R.id.shop_sure).performClick();
        // The text is read from the latest toast's view through R.id.message.
        assertEquals("该组商品库存为0", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
        // The refusal keeps the dialog open.
        assertTrue(d.isShowing());
    }
}
