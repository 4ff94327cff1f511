/*
 * Checks the business-area screens against the test server with a logged-in account: areas are
 * added through AddCbdActivity, changed through ChangeCbdActivity and deleted from the list, and
 * the add button is refused at five. Edits happen on child screens, and the list only shows them
 * after the area screen is restarted, so the test cycles the controller before reading it again.
 * Login leaves the session in Constant.sigen, which the After method empties so no test inherits
 * another's account.
 */
package com.calvobex.jmsht.app;

import static com.calvobex.jmsht.app.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.testing.TestServer;
import com.calvobex.jmsht.util.Net;
import java.util.List;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A9: my business areas: list, add (at most five), change, delete. */
@RunWith(RobolectricTestRunner.class)
public class A9BusinessAreaTest {
    @BeforeClass public static void server() { TestServer.start(); }

    @After public void logout() { Constant.sigen = ""; }

    /**
     * Adds one area through the add screen as a user would and waits for that screen to close; the
     * area gets 广东省, the second city and the given county and address.
     */
    private static void add(BusinessAreaActivity areas, String county, String address) {
        areas.findViewById(R.id.addArea).performClick();
        AddCbdActivity add = next(areas, AddCbdActivity.class);
        Spinner province = add.findViewById(R.id.provinceSpinning);
        // Picks the province by its row text instead of a fixed index.
        province.setSelection(names(province, R.id.text).indexOf("广东省"));
        // Runs the posted selection work so the city spinner holds the chosen province's cities
        // before one is picked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((Spinner) add.findViewById(R.id.citySpinning)).setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) add.findViewById(R.id.county_et)).setText(county);
        EditText et = add.findViewById(R.id.address_et);
        et.setText(address);
        // Marks the address field focused, as typing in it would leave it.
        shadowOf(add).setCurrentFocus(et);
        add.findViewById(R.id.addCbd).performClick();
        // The add screen finishes only once the save is through; the toast then confirms it.
        waitFor(add::isFinishing);
        assertEquals("添加商圈成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test public void addChangeAndDeleteAreas() throws Exception {
        String sigen = login("testuser", "secret123");
        ActivityController<BusinessAreaActivity> c = Robolectric.buildActivity(BusinessAreaActivity.class,
                new Intent().putExtra("sigen", sigen)).setup();
        BusinessAreaActivity areas = c.get();
        ListView list = areas.findViewById(R.id.cbdList);
        // Areas the account already has; the new ones are found from this index on.
        int had = names(list, R.id.address).size();
        add(areas, "天河区", "体育西路1号");
        add(areas, "天河区", "珠江新城2号");
        // Restarting the screen reloads the list, so the two new areas appear in the order they
        // were added.
        c.pause().stop().restart().resume();
        waitFor(() -> names(list, R.id.address).size() == had + 2);
        // City row 1 comes out as 深圳市 in the saved address.
        assertEquals("广东省深圳市天河区珠江新城2号", names(list, R.id.address).get(had + 1));

        // Builds row had fresh from the adapter and taps its change button, opening the change
        // screen for the first added area.
        list.getAdapter().getView(had, null, list).findViewById(R.id.change).performClick();
        ChangeCbdActivity change = next(areas, ChangeCbdActivity.class);
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the spinners show the area's 广东省 深圳市
        EditText address = change.findViewById(R.id.address_et);
        // An empty address is refused with a toast, and nothing is saved.
        address.setText("");
        change.findViewById(R.id.changeCbd).performClick();
        assertEquals("内容不能为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((EditText) change.findViewById(R.id.county_et)).setText("越秀区");
        address.setText("北京路3号");
        change.findViewById(R.id.changeCbd).performClick();
        c.pause().stop().restart().resume();
        waitFor(() -> names(list, R.id.address).get(had).endsWith("越秀区北京路3号"));
        assertEquals("广东省深圳市越秀区北京路3号", names(list, R.id.address).get(had));

        // Deletes the second added area; the list shrinks to had + 1 without a restart.
        list.getAdapter().getView(had + 1, null, list).findViewById(R.id.delete).performClick();
        waitFor(() -> names(list, R.id.address).size() == had + 1);
        assertEquals("删除成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** With five areas the add button opens nothing and says so. */
    @Test public void atMostFiveAreas() throws Exception {
        // A different account from the first test's, so its areas don't count toward this one's
        // five.
        String sigen = login("buyer02", "buyer456");
        // Adds five areas straight through the server call, skipping the add screen.
        for (int i = 0; i < 5; i++) {
            Net.getJson(Constant.addUserCbd_url, "sigen", sigen, "province", "浙江省", "city", "杭州市", "county", "西湖区",
                    "address", "文三路" + i + "号", "location", "");
        }
        BusinessAreaActivity areas = start(BusinessAreaActivity.class, new Intent().putExtra("sigen", sigen));
        ListView list = areas.findViewById(R.id.cbdList);
        // At least five, since the account may already hold areas before these.
        waitFor(() -> names(list, R.id.address).size() >= 5);
        areas.findViewById(R.id.addArea).performClick();
        assertEquals("最多能添加5个商圈", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Nothing started: at the limit the add screen never opens.
        assertNull(shadowOf(areas).getNextStartedActivity());
    }
}
