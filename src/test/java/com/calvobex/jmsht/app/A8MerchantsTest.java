/*
 * Drives the merchant screens under Robolectric against the test server: each test starts a
 * screen, waits for its lists to fill, taps rows or buttons and checks the intent that comes next.
 * Flow's helpers do the starting, waiting, reading and clicking. started takes the oldest recorded
 * intent of an activity, so intents must be checked in the order they were started. The third test
 * swaps in a server of its own and points TestServer back afterward, so later tests reach the
 * shared server again.
 */
package com.calvobex.jmsht.app;

import static com.calvobex.jmsht.app.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.fragment.Fragment3;
import com.calvobex.jmsht.fragment.Fragment4;
import com.calvobex.jmsht.fragment.Fragment5;
import com.calvobex.jmsht.testing.TestServer;
import com.calvobex.jmsht.view.PullToRefreshView;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A8: the shopping-circle tab and a shop's page; merchants' VIP cards with the five ad tabs; the goods home; the merchant grid. */
@RunWith(RobolectricTestRunner.class)
public class A8MerchantsTest {
    /**
     * Starts the shared server once for the class; the tests read its seeded shops and goods.
     */
    @BeforeClass public static void server() { TestServer.start(); }

    /**
     * Takes the oldest intent the activity started and not yet taken, fails unless it targets cls,
     * and returns its id extra, which is null when none was put, as the merchant grid's search
     * check relies on.
     */
    private static String started(android.app.Activity a, Class<?> cls) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i.getStringExtra("id");
    }

    @Test public void shoppingCircleOpensAShopThatCountsTheVisit() {
        // A controller instead of Flow.start, so the same activity can later be paused and
        // resumed.
        org.robolectric.android.controller.ActivityController<ShoppingCircleActivity> c =
                org.robolectric.Robolectric.buildActivity(ShoppingCircleActivity.class, new Intent().putExtra("code", "2")).setup();
        ShoppingCircleActivity tab = c.get();
        // The store grid sits in a header view of the list, so it is found through the header
        // adapter.
        GridView stores = header(tab.findViewById(R.id.listview), R.id.gridView1);
        waitFor(() -> names(stores, R.id.tv_content).size() == 2);
        assertEquals(List.of("[惠民超市]", "[优品家居]"), names(stores, R.id.tv_content));
        // Visitor text of the first store, kept to compare with after the visit.
        String before = names(stores, R.id.tv_person).get(0);

        click(stores, 0);
        // Follows the intent the tap started, so the shop opens with the extras the store grid put
        // in it.
        MerchantDetailActivity shop = next(tab, MerchantDetailActivity.class);
        ListView page = shop.findViewById(R.id.listview);
        GridView goods = header(page, R.id.gridView1);
        waitFor(() -> names(goods, R.id.tv_content).size() == 11);
        assertEquals(List.of("有机大米 5kg", "纯牛奶 250ml×12", "坚果礼盒 1kg", "东北黑木耳 250g", "原味酸奶 200g×10",
                "抽纸 3包", "蓝牙音箱", "保温饭盒", "东北大豆油 5L", "旧款台灯", "限量版手表"), names(goods, R.id.tv_content));
        assertEquals("惠民超市", ((TextView) header(page, R.id.shopName)).getText().toString());
        assertEquals("食品", ((TextView) header(page, R.id.tid)).getText().toString());
        // Row 8 is the ninth goods entry; its detail must open with id 15.
        click(goods, 8);
        assertEquals("15", started(shop, CommodityDetailActivity.class));

        // The visitor count is expected to change only after this resume.
        c.pause().resume(); // back from the shop
        // Keeps only the digits: a text of 12人进店逛过 gives 12, and the wait below then expects
        // 13人进店逛过.
        int was = Integer.parseInt(before.replaceAll("\\D", ""));
        waitFor(() -> names(stores, R.id.tv_person).get(0).equals((was + 1) + "人进店逛过"));
    }

    @Test public void vipCardsAdTabsAndTheGoodsHome() {
        MerchantVipListActivity vip = start(MerchantVipListActivity.class, new Intent());
        GridView cards = vip.findViewById(R.id.gridView);
        LinearLayout ads = vip.findViewById(R.id.container);
        // The card grid and the ad row both fill on workers, so the wait covers both before either
        // is read.
        waitFor(() -> names(cards, R.id.cardName).size() == 2 && ads.getChildCount() == 2);
        assertEquals(List.of("惠民超市会员卡", "优品家居会员卡"), names(cards, R.id.cardName));
        // Builds the first card cell fresh and measures it at exactly the width and height its
        // layout params carry, so the check sees the size the adapter sets and not a default.
        android.view.View cell = cards.getAdapter().getView(0, null, cards); // at the size the code gives it
        cell.measure(MeasureSpec.makeMeasureSpec(cell.getLayoutParams().width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(cell.getLayoutParams().height, MeasureSpec.EXACTLY));
        TextView cardName = cell.findViewById(R.id.cardName);
        // Fails when the picture leaves the name less than one line of height.
        assertTrue("the card name shows under the picture", cardName.getMeasuredHeight() >= cardName.getLineHeight());
        assertEquals("纯牛奶 250ml×12", ((TextView) ads.getChildAt(1).findViewById(R.id.name)).getText());
        // The first ad tab narrows the row to one ad, whose submit button opens goods 3.
        vip.findViewById(R.id.radio1).performClick();
        waitFor(() -> ads.getChildCount() == 1);
        ads.getChildAt(0).findViewById(R.id.submit).performClick();
        assertEquals("3", started(vip, CommodityDetailActivity.class));
        String[] third = {"双人电热毯", "坚果礼盒 1kg", "不粘炒锅 32cm"}; // 推荐三..五, and the top ads Fragment3..5 show the same
        // One of each top-ad fragment, added in turn to a bare host activity so each gets a view
        // to read.
        android.support.v4.app.Fragment[] tops = {new Fragment3(), new Fragment4(), new Fragment5()};
        android.support.v4.app.FragmentActivity host = start(android.support.v4.app.FragmentActivity.class, new Intent());
        for (int t = 0; t < 3; t++) {
            String name = third[t];
            vip.findViewById(new int[] {R.id.radio2, R.id.radio3, R.id.radio4}[t]).performClick();
            waitFor(() -> ads.getChildCount() == 1 && name.contentEquals(((TextView) ads.getChildAt(0).findViewById(R.id.name)).getText()));
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tops[t]).commit();
            // Runs the add now, so getView below returns the fragment's view instead of null.
            host.getSupportFragmentManager().executePendingTransactions();
            android.view.View top = tops[t].getView();
            // The fragment must show the same name as the ad its matching tab showed.
            waitFor(() -> name.contentEquals(((TextView) top.findViewById(R.id.name)).getText()));
        }
        // Card 1 is the second shop's, so the shop opens with id 2.
        click(cards, 1);
        assertEquals("2", started(vip, MerchantDetailActivity.class));

        ((EditText) vip.findViewById(R.id.searchEt)).setText("米");
        vip.findViewById(R.id.search).performClick();
        // The search opens the goods home; the test checks its grid and banner, not the query.
        CommodityActivity home = next(vip, CommodityActivity.class);
        GridView grid = home.findViewById(R.id.gridView);
        ViewPager banner = (ViewPager) home.findViewById(R.id.slideshowView).findViewById(R.id.viewPager);
        waitFor(() -> names(grid, R.id.name).size() == 8 && banner.getAdapter() != null); // a page of 8
        assertEquals(2, banner.getAdapter().getCount());
        // Runs layout and posted work so the banner's pages exist as children before one is
        // clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        banner.getChildAt(1).performClick(); // the second ad's goods
        assertEquals("2", started(home, CommodityDetailActivity.class));
        click(grid, 3);
        assertEquals("104", started(home, CommodityDetailActivity.class));
        home.findViewById(R.id.textView4).performClick();
        started(home, PayCodeActivity.class);
        // Emptying sigen first makes the user icon start LoginActivity.
        Constant.sigen = "";
        home.findViewById(R.id.userIc).performClick();
        started(home, LoginActivity.class);

        // Each footer refresh loads the next page: 8 rows become 16.
        home.onFooterRefresh((PullToRefreshView) home.findViewById(R.id.main_pull_refresh_view));
        waitFor(() -> names(grid, R.id.name).size() == 16);
        // The next load adds only 3 rows, 16 to 19, and shows the no-more toast instead of a full
        // page of 8.
        home.onFooterRefresh((PullToRefreshView) home.findViewById(R.id.main_pull_refresh_view));
        waitFor(() -> "已无更多商品".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(19, names(grid, R.id.name).size());
    }

    /** A flash sale that has ended reads 00:00:00, and the shop loads once instead of again and again. */
    @Test public void anEndedFlashSaleDoesNotReloadTheShop() throws Exception {
        // Loaded through the system class loader, outside the loader Robolectric runs the test in,
        // and reached only by reflection.
        Class<?> server = Class.forName("com.calvobex.jmsht.server.ShopServer", true, ClassLoader.getSystemClassLoader());
        // Port 0 takes any free port; the one actually bound is read back through port() below.
        Object own = server.getMethod("start", int.class).invoke(null, 0); // a server of this test's own, its seed changed here
        Object state = server.getMethod("state").invoke(own);
        Object goods = state.getClass().getMethod("seed", String.class).invoke(state, "goods");
        Object milk = goods.getClass().getMethod("get", int.class).invoke(goods, 1); // 纯牛奶, shop 1's flash sale
        milk.getClass().getMethod("addProperty", String.class, String.class).invoke(milk, "end_time_str", "2026-12-01 00:00:01");
        // The screens' requests now go to this server until the finally block points them back.
        TestServer.point("http://127.0.0.1:" + server.getMethod("port").invoke(own));
        try {
            MerchantDetailActivity shop = start(MerchantDetailActivity.class, new Intent().putExtra("id", "1"));
            GridView goodsGrid = header(shop.findViewById(R.id.listview), R.id.gridView1);
            waitFor(() -> names(goodsGrid, R.id.time).contains("00:00:00"));
            // Runs pending jobs before dialogs are counted, so a load started after the countdown
            // ended is counted too.
            com.calvobex.jmsht.testing.Jobs.settle();
            // Exactly one shown dialog: the shop loaded once.
            assertEquals(1, org.robolectric.shadows.ShadowDialog.getShownDialogs().size());
        } finally {
            // Restores the shared server's address from the shop.url property even when an
            // assertion above fails.
            TestServer.point(System.getProperty("shop.url"));
        }
    }

    /** The old merchant grid (nothing opens it): logos with names, a tap opens the shop by its id. */
    @Test public void merchantGridOpensAShop() {
        MerchantListActivity list = start(MerchantListActivity.class, new Intent());
        GridView grid = list.findViewById(R.id.gridView1);
        waitFor(() -> names(grid, R.id.name).size() == 2);
        assertEquals(List.of("惠民超市", "优品家居"), names(grid, R.id.name));
        click(grid, 0);
        // Row 0 is the first shop, opened with id 1.
        assertEquals("1", started(list, MerchantDetailActivity.class));
        list.findViewById(R.id.search).performClick();
        // The search button opens SearchActivity with no id extra.
        assertNull(started(list, SearchActivity.class));
    }
}
