package com.calvobex.jmsht.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.testing.TestServer;
import java.util.function.BooleanSupplier;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class A11GoodsDetailTest {
    @BeforeClass public static void server() {
        TestServer.start();
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test public void attributeGoodsShowsPriceRange() throws Exception {
        Activity a = Robolectric.buildActivity(CommodityDetailActivity.class,
                new Intent().putExtra("id", "4")).setup().get();
        waitFor(() -> "纯棉T恤".equals(((TextView) a.findViewById(R.id.name)).getText().toString()));
        assertEquals("59.00  65.00", ((TextView) a.findViewById(R.id.yj_price)).getText().toString());
    }
}
