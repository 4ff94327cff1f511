/*
 * Checks the VIP-card list for buyer02: the screen is built by class name with the session token
 * as its sigen extra, and rows are drawn straight from the adapter. Clicks are checked through the
 * intents they start, and deleting a card is checked by the count and the row left behind.
 */
package com.calvobex.jmsht.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.testing.Jobs;
import com.calvobex.jmsht.testing.TestServer;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A21: VIP cards: list, open the merchant (row or detail icon), delete. */
@RunWith(RobolectricTestRunner.class)
public class A21VipCardTest {
    @BeforeClass public static void server() { TestServer.start(); }

    /**
     * Blanks the static session token so the next test starts logged out.
     */
    @After public void logout() { Constant.sigen = ""; }

    /** By name: MyVipCardActivity opens MerchantDetailActivity. */
    @SuppressWarnings("unchecked")
    @Test public void listsOpensTheMerchantAndDeletesACard() throws Exception {
        Jobs.login("buyer02", "buyer456");
        Activity vip = Robolectric.buildActivity((Class<Activity>) Class.forName("com.calvobex.jmsht.app.MyVipCardActivity"),
                new Intent().putExtra("sigen", Constant.sigen)).setup().get();
        Jobs.settle();
        ListView list = vip.findViewById(R.id.cardList);
        assertEquals(2, list.getAdapter().getCount() - 2); // XListView's header and footer
        // Position 1 is the first card, just after the header.
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("惠民超市会员卡体验卡", ((TextView) first.findViewById(R.id.cardSort)).getText().toString());
        assertEquals("2026-03-01", ((TextView) first.findViewById(R.id.time)).getText().toString());

        // A row click opens its merchant's detail with the merchant id and tabIndex 1; the second
        // row's detail icon opens merchant 2.
        list.performItemClick(first, 1, 0);
        Intent shop = shadowOf(vip).getNextStartedActivity();
        assertEquals("com.calvobex.jmsht.app.MerchantDetailActivity", shop.getComponent().getClassName());
        assertEquals("1", shop.getStringExtra("id"));
        assertEquals(1, shop.getIntExtra("tabIndex", 0));
        list.getAdapter().getView(2, null, list).findViewById(R.id.detail).performClick();
        assertEquals("2", shadowOf(vip).getNextStartedActivity().getStringExtra("id"));

        // Deleting takes effect with no confirmation dialog, leaving one card, whose shop name is
        // then drawn at position 1.
        first.findViewById(R.id.delete).performClick();
        Jobs.settle();
        assertEquals(1, list.getAdapter().getCount() - 2);
        assertTrue("no dialog left up", org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().noneMatch(android.app.Dialog::isShowing));
        assertEquals("优品家居会员卡", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.shopName)).getText().toString());
    }
}
