/*
 * Tests the categories tab opened with code "3". It checks the first-level list, the grid of goods
 * grouped under second-level headings, and switching between first-level entries. A group's
 * look-more button opens FenleiAllShop, which is checked in four sort orders. The test also covers
 * the no-network retry and FenleiResultActivity started directly with tid "1". Loads are
 * asynchronous, so each check waits on its condition before reading rows through the Flow helpers.
 */
package com.calvobex.jmsht.app;

import static com.calvobex.jmsht.app.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import com.calvobex.jmsht.testing.TestServer;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

/** A7: categories (first level, second-level groups with their goods), a group's goods in two sort orders. */
@RunWith(RobolectricTestRunner.class)
public class A7CategoriesTest {
    @BeforeClass public static void server() { TestServer.start(); }

    /** Taps a sort button and waits for the goods in the expected order. */
    private static void sortBy(FenleiAllShop all, int button, String... expected) {
        all.findViewById(button).performClick();
        ListView list = all.findViewById(R.id.listview);
        waitFor(() -> names(list, R.id.tv_content).equals(List.of(expected)));
    }

    @Test public void categoriesGroupsAndAGroupsGoodsSorted() {
        ClassifyActivity tab = start(ClassifyActivity.class, new Intent().putExtra("code", "3"));
        ListView top = tab.findViewById(R.id.list), goods = tab.findViewById(R.id.gridView1);
        // The goods grid and the first-level list load separately, so the test waits for both
        // counts before reading either.
        waitFor(() -> names(goods, R.id.name).size() == 11 && names(top, R.id.content).size() == 2);
        assertEquals(List.of("食品", "家居"), names(top, R.id.content));
        assertEquals(List.of("有机大米 5kg", "东北黑木耳 250g", "抽纸 3包", "东北大豆油 5L", "旧款台灯",
                "纯牛奶 250ml×12", "坚果礼盒 1kg", "原味酸奶 200g×10", "蓝牙音箱", "保温饭盒", "限量版手表"), names(goods, R.id.name));
        // A group's name appears only on its first cell: 粮油 at 0 and 乳品 at 5, so the first group
        // holds five goods (0 to 4) and the second six (5 to 10).
        assertEquals(List.of("粮油", "", "", "", "", "乳品", "", "", "", "", ""), names(goods, R.id.fenleiname));

        // Tapping the second first-level entry replaces the grid with its seven goods.
        click(top, 1);
        waitFor(() -> names(goods, R.id.name).equals(List.of("保温杯 500ml", "双人电热毯", "不粘炒锅 32cm", "晴雨伞", "电动牙刷", "羊毛围巾", "晴雨伞")));
        assertEquals("800.00", names(goods, R.id.pay_integral).get(0));
        click(top, 0);
        waitFor(() -> names(goods, R.id.name).size() == 11);
        // Look-more on cell 0 opens that cell's group, 粮油, which has the five goods counted above.
        goods.getAdapter().getView(0, null, goods).findViewById(R.id.lookmore).performClick();
        FenleiAllShop all = next(tab, FenleiAllShop.class);
        assertEquals("粮油", text(all, R.id.top_content));
        ListView list = all.findViewById(R.id.listview);
        waitFor(() -> names(list, R.id.tv_content).size() == 5);
        assertEquals(List.of("抽纸 3包", "东北大豆油 5L", "有机大米 5kg", "东北黑木耳 250g", "旧款台灯"), names(list, R.id.tv_content)); // most sold first
        sortBy(all, R.id.iv1, "旧款台灯", "东北黑木耳 250g", "有机大米 5kg", "东北大豆油 5L", "抽纸 3包"); // least sold first
        sortBy(all, R.id.rightbutton, "东北大豆油 5L", "有机大米 5kg", "旧款台灯", "东北黑木耳 250g", "抽纸 3包"); // dearest first (equal money: more points first)
        sortBy(all, R.id.iv4, "抽纸 3包", "东北黑木耳 250g", "旧款台灯", "有机大米 5kg", "东北大豆油 5L"); // cheapest first
        // In the cheapest-first order index 3 is 有机大米 5kg, whose price shows money plus points.
        assertEquals("￥39.90+500.00积分", names(list, R.id.tv_price).get(3));
        click(list, 4);
        // Row 4 in cheapest-first order is 东北大豆油 5L, whose id is 15; the result grid below opens
        // the same id.
        assertEquals("15", shadowOf(all).getNextStartedActivity().getStringExtra("id"));
    }

    /** Without a network the categories show the retry view; with it back, the retry loads them. */
    @Test public void noNetworkThenRetry() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager net = shadowOf(cm);
        android.net.NetworkInfo up = cm.getActiveNetworkInfo();
        // The live network info is saved before it is cleared, so it can be restored before the
        // retry.
        net.setActiveNetworkInfo(null);
        ClassifyActivity tab = start(ClassifyActivity.class, new Intent().putExtra("code", "3"));
        waitFor(() -> tab.findViewById(R.id.nonet).getVisibility() == View.VISIBLE);
        // While the retry view shows, the first-level list is hidden.
        assertEquals(View.GONE, tab.findViewById(R.id.list).getVisibility());

        net.setActiveNetworkInfo(up);
        tab.findViewById(R.id.load_again).performClick();
        ListView goods = tab.findViewById(R.id.gridView1);
        waitFor(() -> names(goods, R.id.name).size() == 11);
        assertEquals(View.GONE, tab.findViewById(R.id.nonet).getVisibility());
    }

    /** A category's goods in a grid (nothing in the program opens this screen; it is started as its Intent says). */
    @Test public void fenleiResultShowsACategorysGoods() {
        FenleiResultActivity r = start(FenleiResultActivity.class, new Intent().putExtra("tid", "1"));
        android.widget.GridView grid = r.findViewById(R.id.searchGrid);
        waitFor(() -> names(grid, R.id.name).size() == 10); // a full page of 10 of its 11
        assertEquals(List.of("有机大米 5kg", "纯牛奶 250ml×12", "坚果礼盒 1kg", "东北黑木耳 250g", "原味酸奶 200g×10",
                "抽纸 3包", "蓝牙音箱", "保温饭盒", "东北大豆油 5L", "旧款台灯"), names(grid, R.id.name));
        click(grid, 8);
        // Cell 8 is 东北大豆油 5L, the good that opened id 15 in the first test.
        assertEquals("15", shadowOf(r).getNextStartedActivity().getStringExtra("id"));
    }
}
