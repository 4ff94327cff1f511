/*
 * Opens each of the five "more" lists from its home tile and checks its title, its names in order,
 * the footer text that ends the list, and its sort toggles. names unwraps the list's header/footer
 * adapter and joins the "name" entry of each row map. retried taps the load-more footer offline
 * and then with the server unreachable. It then taps it once more with the all-goods URL pointed
 * at a local server that records the "page=N" field of the form and answers 503.
 */
package com.calvobex.jmsht.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.testing.TestServer;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

/** A3: the five "more" lists of the home sections, their sort toggles and paging footer. */
@RunWith(RobolectricTestRunner.class)
public class A3MoreListsTest {
    @BeforeClass public static void server() {
        TestServer.start();
    }

    /**
     * Goes to the home screen, taps the given tile and starts the screen that the tap asked for.
     */
    static Activity more(int tile) throws Exception {
        IndexActivity index = A2HomePageTest.home();
        index.findViewById(tile).performClick();
        return Launch.start(shadowOf(index).getNextStartedActivity());
    }

    /** The names in the list of a "more" screen, top to bottom. */
    static String names(Activity a) {
        // The footer makes the ListView's adapter a HeaderViewListAdapter; the wrapped adapter
        // holds only data rows, so the footer is never counted.
        ListAdapter rows = ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.listview)).getAdapter()).getWrappedAdapter();
        StringBuilder s = new StringBuilder();
        // Each row item is a map; its "name" values are joined by commas with no trailing comma,
        // e.g. "a,b".
        for (int i = 0; i < rows.getCount(); i++) s.append(i > 0 ? "," : "").append(((Map<?, ?>) rows.getItem(i)).get("name"));
        return s.toString();
    }

    @Test public void eachSectionOpensItsList() throws Exception {
        int[] tiles = {R.id.moreMerchandise1, R.id.moreMerchandise2, R.id.moreMerchandise3, R.id.moreMerchandise4, R.id.moreMerchandise5};
        String[] titles = {"热门商品", "限时兑换", "特价商品", "活动商品", "猜你商品"};
        String[] lists = {"东北大豆油 5L,原味酸奶 200g×10,有机大米 5kg,纯棉T恤", "纯牛奶 250ml×12,旧款台灯,限量版手表", "抽纸 3包,晴雨伞,保温杯 500ml,晴雨伞",
                "坚果礼盒 1kg,双人电热毯", "东北黑木耳 250g,不粘炒锅 32cm"}; // most bought first
        for (int i = 0; i < 5; i++) {
            Activity a = more(tiles[i]);
            assertEquals(titles[i], ((TextView) a.findViewById(R.id.top_content)).getText());
            assertEquals(lists[i], names(a));
            assertEquals("暂无更多数据", ((TextView) a.findViewById(R.id.click_tv)).getText()); // fewer than a page of 12
            // Only MoreActivityActivity screens get the load-more check. After a first load of 12
            // rows the next offset is 12, and the expected value shows that the two failed taps
            // leave it at 12.
            if (a instanceof MoreActivityActivity) assertEquals("page=12", retried(a));
        }
    }

    /** Taps load-more offline, online with the server stopped, then with it back: the offset the last tap asks (a failed tap gives its page back). */
    static String retried(Activity a) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager net = shadowOf(cm);
        NetworkInfo up = cm.getActiveNetworkInfo();
        // The first pass of the loop runs offline; each pass then restores the network, so the
        // second pass is online but pointed at a port with no server.
        net.setActiveNetworkInfo(null);
        try {
            for (String server : new String[] {Constant.url, "http://127.0.0.1:9"}) { // offline, then online with the server stopped
                TestServer.point(server);
                // Resetting toasts first makes the wait below see this tap's failure toast rather
                // than an earlier one.
                ShadowToast.reset();
                a.findViewById(R.id.click_view).performClick();
                Flow.waitFor(() -> ShadowToast.getLatestToast() != null); // 网络请求失败
                net.setActiveNetworkInfo(up);
            }
        } finally {
            // Restarts the server even when a wait fails, so later taps and tests reach it.
            TestServer.start();
        }
        // A CopyOnWriteArrayList is used because the handler adds from the server's thread while
        // the test reads from its own.
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer rec = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // records the form, then fails
        rec.createContext("/", ex -> {
            // Decodes the form as UTF-8 and records the first "page=N" match, or "" when the form
            // has none.
            Matcher m = Pattern.compile("page=\\d+").matcher(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
            asked.add(m.find() ? m.group() : "");
            // A length of -1 sends the 503 with no body.
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        rec.start();
        // Swaps the all-goods URL only for this one tap and restores it in finally, so other lists
        // are unaffected.
        String url = Constant.getHomePageAllGoods;
        Constant.getHomePageAllGoods = "http://127.0.0.1:" + rec.getAddress().getPort() + "/";
        try {
            a.findViewById(R.id.click_view).performClick();
            Flow.waitFor(() -> !asked.isEmpty());
        } finally {
            Constant.getHomePageAllGoods = url;
            rec.stop(0);
        }
        // Only the first recorded request is returned, i.e. the offset of the tap made after the
        // two failures.
        return asked.get(0);
    }

    @Test public void togglesSortBySalesAndPrice() throws Exception {
        Activity a = more(R.id.moreMerchandise3);
        a.findViewById(R.id.leftbutton).performClick();
        Launch.settle();
        assertEquals("晴雨伞,保温杯 500ml,晴雨伞,抽纸 3包", names(a)); // least bought first
        a.findViewById(R.id.rightbutton).performClick();
        Launch.settle();
        assertEquals("晴雨伞,保温杯 500ml,晴雨伞,抽纸 3包", names(a)); // cheapest first: points only (300, 800), then ¥9.90
        // A second tap on the same price button reverses the price order, so the list differs from
        // the one above.
        a.findViewById(R.id.rightbutton).performClick();
        Launch.settle();
        assertEquals("晴雨伞,抽纸 3包,保温杯 500ml,晴雨伞", names(a));
    }
}
