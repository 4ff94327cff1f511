/*
 * Tests the promotion screen reached from the user centre for the points03 account. The first
 * pager page shows the invite code, a QR image and the award total, and a double tap on share
 * starts exactly one chooser. The count and record tabs fill the second and third pages with
 * referred people and reward rows once their requests settle. A second test sends every request
 * through a local HTTP server that holds it until the activity is destroyed, so replies reach
 * fragments with no activity. A third test reads the MyPopularize list. The session string is
 * cleared after each test.
 */
package com.calvobex.jmsht.app;

import static com.calvobex.jmsht.app.A24PointsTest.rows;
import static com.calvobex.jmsht.app.A24PointsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.testing.Jobs;
import com.calvobex.jmsht.testing.TestServer;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A25: invite code and its QR code, sharing, the people referred and the rewards they brought. */
@RunWith(RobolectricTestRunner.class)
public class A25PromotionTest {
    /**
     * Runs once before any test in the class, so every test logs in and loads data from the same
     * server.
     */
    @BeforeClass public static void server() {
        TestServer.start();
    }

    /**
     * Clearing the session string stops one test's log-in from carrying into the next.
     */
    @After public void logOut() {
        Constant.sigen = "";
    }

    /**
     * Finds the pager by R.id.vp, casts its adapter to FragmentPagerAdapter and returns the root
     * view of the fragment at position i. If that fragment has not yet created its view, getView
     * returns null.
     */
    static View page(Activity a, int i) {
        return ((FragmentPagerAdapter) ((ViewPager) a.findViewById(R.id.vp)).getAdapter()).getItem(i).getView();
    }

    @Test public void inviteCodeQrShareReferredPeopleAndRewards() {
        Jobs.login("points03", "points789");
        Activity centre = start("UserCentre");
        centre.findViewById(R.id.mytuiguangfl).performClick();
        // The tap on the promotion entry must have started the promotion screen; Jobs.next returns
        // the activity that tap started.
        Activity promotion = Jobs.next(centre);
        View way = page(promotion, 0);
        assertEquals("TG000003", ((TextView) way.findViewById(R.id.yq_code)).getText().toString());
        // A non-null drawable only shows that some QR image was set, not what it encodes.
        assertNotNull(((ImageView) way.findViewById(R.id.iv_code)).getDrawable());
        assertEquals("16.50", ((TextView) promotion.findViewById(R.id.award)).getText().toString());

        // Two taps are followed by two reads of the started-activity queue: the first must be a
        // chooser and the second null, so the repeated tap queued nothing.
        way.findViewById(R.id.share).performClick();
        way.findViewById(R.id.share).performClick(); // a second tap at once shares nothing more
        Intent share = shadowOf(promotion).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertNull(shadowOf(promotion).getNextStartedActivity());

        promotion.findViewById(R.id.count).performClick();
        // The people list loads asynchronously, so the test settles before reading page 1.
        Jobs.settle();
        List<String> people = rows(page(promotion, 1).findViewById(R.id.listview));
        assertEquals(2, people.size());
        // Order is checked: buyer02 with its date first, lisi88 second. The message is the whole
        // list, so a failure shows every row.
        assertTrue(people.toString(), people.get(0).startsWith("buyer02 2026-02-20") && people.get(1).startsWith("lisi88"));
        promotion.findViewById(R.id.record).performClick();
        Jobs.settle();
        List<String> rewards = rows(page(promotion, 2).findViewById(R.id.listview));
        assertEquals(3, rewards.size());
        // Of the three reward rows, the first is a deduction of -2.00 and the last a credit of
        // +12.50; the middle row is not checked.
        assertTrue(rewards.toString(), rewards.get(0).contains("推荐好友退款退货") && rewards.get(0).contains("-2.00")
                && rewards.get(2).contains("推荐好友购物") && rewards.get(2).contains("+12.50"));
    }

    @Test public void repliesThatComeAfterThePromotionScreenClosedAreDropped() throws Exception {
        Jobs.login("points03", "points789");
        // Every request waits until the screen is gone, then gets the stand-in's answer.
        CountDownLatch left = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back below for TestServer.point.
        HttpServer late = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Reads the form body first, then blocks on the latch until the activity is destroyed. It
        // then posts the same form to shop.url plus the request path and query, and returns that
        // reply's body with status 200.
        late.createContext("/", x -> {
            byte[] form = x.getRequestBody().readAllBytes();
            try {
                left.await();
            } catch (InterruptedException e) {
                // The handler may only throw IOException, so an interrupt while waiting is wrapped
                // in one.
                throw new IOException(e);
            }
            HttpURLConnection real = (HttpURLConnection) new URL(System.getProperty("shop.url") + x.getRequestURI()).openConnection();
            real.setDoOutput(true);
            real.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            real.getOutputStream().write(form);
            byte[] body = real.getInputStream().readAllBytes();
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        // A cached pool lets several held requests wait at once; the default executor runs every
        // exchange on the server's single thread, so one held request would block the rest.
        late.setExecutor(Executors.newCachedThreadPool());
        late.start();
        TestServer.point("http://127.0.0.1:" + late.getAddress().getPort());
        try {
            // The activity goes through its whole lifecycle to destroyed before any reply is
            // released.
            Robolectric.buildActivity(TuiguangActivity.class).setup().pause().stop().destroy();
            // Counting down only after destroy guarantees that every reply arrives after the
            // screen is gone.
            left.countDown();
            Jobs.settle(); // the pages' handlers then run on fragments without an activity, and must not throw
        } finally {
            // Restores the server address and stops the local server even when an assertion fails,
            // so later tests reach shop.url directly.
            TestServer.point(System.getProperty("shop.url"));
            late.stop(0);
        }
    }

    @Test public void myPopularizeListsEachReferredPersonWithTheRewardsTheyBrought() {
        Jobs.login("points03", "points789");
        List<String> people = rows(start("MyPopularizeActivity").findViewById(R.id.listView));
        assertEquals(2, people.size());
        // The two amounts add up to 10.50 + 6.00 = 16.50, the same figure as the award text in the
        // first test.
        assertTrue(people.toString(), people.get(0).contains("buyer02") && people.get(0).contains("10.50") && people.get(1).contains("6.00"));
    }
}
