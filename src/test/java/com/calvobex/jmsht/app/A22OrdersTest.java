package com.calvobex.jmsht.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.testing.Jobs;
import com.calvobex.jmsht.testing.TestServer;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A22: my orders, five tabs, details, continue paying, confirm receipt. */
@RunWith(RobolectricTestRunner.class)
public class A22OrdersTest {
    @BeforeClass public static void server() { TestServer.start(); }

    @After public void logout() { Constant.sigen = ""; }

    private static MyOrdersActivity orders(String op) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MyOrdersActivity.class).putExtra("op", op);
        MyOrdersActivity a = Robolectric.buildActivity(MyOrdersActivity.class, i).setup().get();
        Jobs.settle();
        return a;
    }

    private static int rows(Activity tab) {
        ListView l = tab.findViewById(R.id.exchangeList);
        return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    @Test public void tabsListTheUsersOrdersByState() {
        Jobs.login("testuser", "secret123");
        MyOrdersActivity my = orders("5");
        Activity all = my.getLocalActivityManager().getCurrentActivity();
        assertTrue(all instanceof AllOrderActivity);
        assertEquals(8, rows(all));
        my.findViewById(R.id.radio_button1).performClick();
        Jobs.settle();
        Activity pay = my.getLocalActivityManager().getCurrentActivity();
        assertTrue(pay instanceof WaitPayActivity);
        assertEquals(2, rows(pay));
    }
}
