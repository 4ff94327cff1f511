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
import java.util.List;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A25: invite code and its QR code, sharing, the people referred and the rewards they brought. */
@RunWith(RobolectricTestRunner.class)
public class A25PromotionTest {
    @BeforeClass public static void server() {
        TestServer.start();
    }

    @After public void logOut() {
        Constant.sigen = "";
    }

    static View page(Activity a, int i) {
        return ((FragmentPagerAdapter) ((ViewPager) a.findViewById(R.id.vp)).getAdapter()).getItem(i).getView();
    }

    @Test public void inviteCodeQrShareReferredPeopleAndRewards() {
        Jobs.login("points03", "points789");
        Activity centre = start("UserCentre");
        centre.findViewById(R.id.mytuiguangfl).performClick();
        Activity promotion = Jobs.next(centre);
        View way = page(promotion, 0);
        assertEquals("TG000003", ((TextView) way.findViewById(R.id.yq_code)).getText().toString());
        assertNotNull(((ImageView) way.findViewById(R.id.iv_code)).getDrawable());
        assertEquals("16.50", ((TextView) promotion.findViewById(R.id.award)).getText().toString());

        way.findViewById(R.id.share).performClick();
        way.findViewById(R.id.share).performClick(); // a second tap at once shares nothing more
        Intent share = shadowOf(promotion).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertNull(shadowOf(promotion).getNextStartedActivity());

        promotion.findViewById(R.id.count).performClick();
        Jobs.settle();
        List<String> people = rows(page(promotion, 1).findViewById(R.id.listview));
        assertEquals(2, people.size());
        assertTrue(people.toString(), people.get(0).startsWith("buyer02 2026-02-20") && people.get(1).startsWith("lisi88"));
        promotion.findViewById(R.id.record).performClick();
        Jobs.settle();
        List<String> rewards = rows(page(promotion, 2).findViewById(R.id.listview));
        assertEquals(3, rewards.size());
        assertTrue(rewards.toString(), rewards.get(0).contains("推荐好友退款退货") && rewards.get(0).contains("-2.00")
                && rewards.get(2).contains("推荐好友购物") && rewards.get(2).contains("+12.50"));
    }

    @Test public void myPopularizeListsEachReferredPersonWithTheRewardsTheyBrought() {
        Jobs.login("points03", "points789");
        List<String> people = rows(start("MyPopularizeActivity").findViewById(R.id.listView));
        assertEquals(2, people.size());
        assertTrue(people.toString(), people.get(0).contains("buyer02") && people.get(0).contains("10.50") && people.get(1).contains("6.00"));
    }
}
