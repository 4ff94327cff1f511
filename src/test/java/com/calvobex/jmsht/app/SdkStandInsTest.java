/*
 * Checks the library classes the screens call, outside any screen: map distance, the
 * swipe-to-reveal list menu, and building, signing and paying an Alipay order. Each test sets up a
 * bare Activity only where it needs a Context.
 */
package com.calvobex.jmsht.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alipayutil.OrderInfoUtil2_0;
import alipayutil.PayResult;
import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import com.alipay.sdk.app.PayTask;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The SDK stand-ins the screens rely on (map distance, swipe menu, Alipay order + answer). */
@RunWith(RobolectricTestRunner.class)
public class SdkStandInsTest {
    @Test public void distanceIsGreatCircleMetres() {
        // Beijing (Tiananmen) to Shanghai (People's Square): about 1067 km.
        double d = DistanceUtil.getDistance(new LatLng(39.9087, 116.3975), new LatLng(31.2304, 121.4737));
        // 3 km of slack on about 1067 km.
        assertEquals(1067_000, d, 3_000);
    }

    @Test public void swipedRowReportsClickedMenuItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeMenuListView list = new SwipeMenuListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b", "c"}));
        // Each row gets one menu item 120 px wide.
        list.setMenuCreator(menu -> {
            SwipeMenuItem item = new SwipeMenuItem(activity);
            item.setWidth(120);
            item.setTitle("删除");
            menu.addMenuItem(item);
        });
        int[] got = {-1, -1};
        list.setOnMenuItemClickListener((position, menu, index) -> { got[0] = position; got[1] = index; });
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup row = (ViewGroup) list.getChildAt(1);
        // Touches at the row's vertical middle, 10 px in from the list's right edge.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        // Down, moves left by 40 and then 150 px, and up at that point: a 150 px drag, more than
        // the 120 px menu needs.
        for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, x}, {MotionEvent.ACTION_MOVE, x - 40},
                {MotionEvent.ACTION_MOVE, x - 150}, {MotionEvent.ACTION_UP, x - 150}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], e[1], y, 0));
        }
        // The menu is the row's first child and must be showing after the swipe.
        ViewGroup menu = (ViewGroup) row.getChildAt(0);
        assertEquals(android.view.View.VISIBLE, menu.getVisibility());
        assertTrue(menu.getChildAt(0).performClick());
        // The listener reports row 1 and item 0.
        assertArrayEquals(new int[] {1, 0}, got);
    }

    @Test public void signedOrderIsAnsweredUnpaid() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap("2016", "NO1", "http://127.0.0.1/n", "9.90");
        String orderParam = OrderInfoUtil2_0.buildOrderParam(params);
        // The private key goes in as Base64 of its PKCS#8 encoding, with flags 0.
        String sign = OrderInfoUtil2_0.getSign(params, Base64.encodeToString(keys.getPrivate().getEncoded(), 0));
        Signature check = Signature.getInstance("SHA1withRSA");
        check.initVerify(keys.getPublic());
        // Verification runs over the URL-decoded order string, so getSign must have signed the
        // plain text.
        check.update(URLDecoder.decode(orderParam, "UTF-8").getBytes("UTF-8"));
        // substring(5) drops the first five characters; the rest is URL-encoded Base64 of the
        // signature.
        assertTrue(check.verify(Base64.decode(URLDecoder.decode(sign.substring(5), "UTF-8"), 0)));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // payV2 gets the order string and the sign joined by &.
        PayResult result = new PayResult(new PayTask(activity).payV2(orderParam + "&" + sign, true));
        // Any status but 9000 passes: the order must not come back paid.
        assertNotEquals("9000", result.getResultStatus());
    }
}
