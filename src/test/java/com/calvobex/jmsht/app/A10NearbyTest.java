/*
 * Drives the nearby-shops screens under Robolectric against the local TestServer, with location
 * permissions granted and a GPS fix simulated before every test. The first two tests walk from the
 * shopping-circle tab through the map, the nearby list, a merchant's detail, its address screen
 * and the address list. They check distances and the pin left in Constant.JWDList. The shop's
 * position and the user's are read from static fields of Constant, which is why the address-list
 * test opens ShopAddressActivity first. The last two tests remove the fix or the providers and
 * check the toast each case gives.
 */
package com.calvobex.jmsht.app;

import static com.calvobex.jmsht.app.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.testing.TestServer;
import java.util.List;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/** A10: nearby: the map on the user's location, the shops nearest first, a shop's place on the map, merchant addresses with distances. */
@RunWith(RobolectricTestRunner.class)
public class A10NearbyTest {
    /**
     * Started once for the class, before any test opens a screen that fetches from it.
     */
    @BeforeClass public static void server() { TestServer.start(); }

    private ShadowLocationManager gps;

    /**
     * Runs before each test, so every test begins with both permissions and this fix; the last two
     * tests then take parts of it away.
     */
    @Before public void atTiananmen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The shadow lets the tests feed fixes and switch providers without a device.
        gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.915);
        here.setLongitude(116.404);
        // The latitude 39.915 set here is what Constant.nowJwd is later checked against.
        gps.simulateLocation(here);
    }

    @Test public void nearbyShopsNearestFirstAndAShopOnTheMap() {
        ShoppingCircleActivity tab = start(ShoppingCircleActivity.class, new Intent().putExtra("code", "2"));
        tab.findViewById(R.id.around).performClick();
        AroundActivity map = next(tab, AroundActivity.class);
        map.findViewById(R.id.aroundshop).performClick();
        AroundShopActivity near = next(map, AroundShopActivity.class);
        ListView list = near.findViewById(R.id.gridView1);
        // The list fills asynchronously from the server, so the test waits for both rows before
        // reading their order.
        waitFor(() -> names(list, R.id.shopname).size() == 2);
        assertEquals(List.of("惠民超市", "优品家居"), names(list, R.id.shopname));
        // Only the first row's distance is checked, through the line helper below, which reads
        // past any header.
        assertEquals("距离4.8km", line(list, R.id.distance));

        click(list, 0);
        MerchantDetailActivity shop = next(near, MerchantDetailActivity.class);
        // The detail's header holds its own grid; waiting for its 11 content entries makes sure
        // the details have arrived before the address link is clicked.
        waitFor(() -> names(header(shop.findViewById(R.id.listview), R.id.gridView1), R.id.tv_content).size() == 11);
        header(shop.findViewById(R.id.listview), R.id.lookshopaddress).performClick();
        ShopAddressActivity place = next(shop, ShopAddressActivity.class);
        // Waits for both the address text and a non-empty JWDList, since the pin is read from that
        // list right after.
        waitFor(() -> text(place, R.id.shopaddress).startsWith("店铺地址:") && Constant.JWDList != null && !Constant.JWDList.isEmpty());
        assertEquals("店铺地址:北京市北京市朝阳区建国路1号", Flow.line(place.findViewById(R.id.shopaddress)));
        LatLng pin = Constant.JWDList.get(0);
        // The pin sits at 39.91, 116.46 while nowJwd still holds the simulated 39.915, so the
        // shop's and user's positions are kept apart.
        assertEquals(39.91, pin.latitude, 1e-9);
        assertEquals(116.46, pin.longitude, 1e-9);
        assertEquals(39.915, Constant.nowJwd.latitude, 1e-9);
    }

    /** The merchant addresses (nothing opens this list) measure from the user to the shop on the map. */
    @Test public void addressListShowsTheDistanceToTheMappedShop() {
        // Opening ShopAddressActivity first is what puts the shop's position into
        // Constant.JWDList, which the address list then measures to.
        start(ShopAddressActivity.class, new Intent().putExtra("id", "1"));
        waitFor(() -> Constant.JWDList != null && !Constant.JWDList.isEmpty());
        AddressListActivity addresses = start(AddressListActivity.class, new Intent());
        ListView list = addresses.findViewById(R.id.addrListview);
        waitFor(() -> names(list, R.id.name).size() == 2);
        // The expected figure uses the same DistanceUtil from the simulated fix to the pin,
        // rounded to whole metres, so the test does not hard-code it.
        long metres = Math.round(DistanceUtil.getDistance(new LatLng(39.915, 116.404), new LatLng(39.91, 116.46)));
        assertEquals("距离：约" + metres + "米", line(list, R.id.distance));
        assertEquals("行业类别:食品", line(list, R.id.type));
        click(list, 1);
        // Clicking the second row starts an activity carrying that row's id "2".
        assertEquals("2", shadowOf(addresses).getNextStartedActivity().getStringExtra("id"));
    }

    /** What the first row of LIST reads on the line of view ID, fixed labels included. */
    static String line(ListView list, int id) {
        // A list with header views wraps its adapter in HeaderViewListAdapter; unwrapping it makes
        // position 0 the first data row rather than a header.
        Adapter a = list.getAdapter();
        Adapter rows = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
        // The row view is built fresh from the adapter with no recycled view, so its text can be
        // read even if the list has not laid out.
        return Flow.line(rows.getView(0, null, list).findViewById(id));
    }

    /** Before the first fix the nearby shops wait for it instead of searching at 0,0. */
    @Test public void nearbyShopsWaitForTheFirstFix() {
        // Clearing the last known GPS location leaves the map with no fix to search from.
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        AroundActivity map = start(AroundActivity.class, new Intent());
        map.findViewById(R.id.aroundshop).performClick();
        // The tap gives a toast instead of a search, and no activity is started.
        assertEquals("正在定位，请稍后再试", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(map).getNextStartedActivity());
    }

    /** With location off the screen says so, and its back button still works. */
    @Test public void noLocationProviderStillGoesBack() {
        // With both providers off, the map cannot get any position, and the toast appears as soon
        // as it starts.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        AroundActivity map = start(AroundActivity.class, new Intent());
        assertEquals("当前位置获取失败，请先开启定位", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Even without a position, the back button must still finish the activity.
        map.findViewById(R.id.back).performClick();
        assertTrue(map.isFinishing());
    }
}
