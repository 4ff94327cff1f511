/*
 * Tests delivery addresses across ProfileActivity (the list), AddProfileActivity,
 * CheckShouHuoAddress, ChangeProfileActivity and picking at checkout, against the local test
 * server and its seeded accounts testuser and buyer02. These tests share seeded data, so clean
 * logs both accounts in through Net after each test, deletes every address other than 501 and 502,
 * makes 502 default again, and empties the static Constant fields that a checkout pick writes.
 * Server replies are parsed with org.json after unframe strips their first and last characters.
 * The list is reloaded by pausing and resuming its controller, which follow and open keep.
 */
package com.calvobex.jmsht.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.testing.Jobs;
import com.calvobex.jmsht.testing.TestServer;
import com.calvobex.jmsht.util.Net;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A19: delivery addresses: list (default first), add, view, edit, set default, delete, pick at checkout. */
@RunWith(RobolectricTestRunner.class)
public class A19AddressTest {
    @BeforeClass public static void server() { TestServer.start(); }

    /** Leaves the seeded addresses as they were: drops added ones, 502 default again. */
    @After public void clean() throws Exception {
        // Both accounts are cleaned whichever one the test used.
        for (String[] u : new String[][] { { "testuser", "secret123" }, { "buyer02", "buyer456" } }) {
            // Each login reply is unframed, and its sigen authorises the address calls that
            // follow.
            String sigen = new JSONObject(unframe(Net.getJson(Constant.login_url, "phone", u[0], "password", u[1]))).getString("sigen");
            for (JSONObject a : addresses(sigen)) {
                // 501 and 502 are the seeded addresses; the regex keeps exactly those, so 503 or
                // 5010 would be deleted.
                if (!a.getString("id").matches("50[12]")) Net.getJson(Constant.delUserAddress_url, "sigen", sigen, "id", a.getString("id"));
            }
            // Default is restored after the deletions, so a test that moved it leaves 502 first
            // again.
            Net.getJson(Constant.setdefaultaddress_url, "sigen", sigen, "aid", "502");
        }
        Constant.sigen = "";
        // The chained assignment empties all five fields that a checkout pick sets.
        Constant.qaddress = Constant.qusername = Constant.qphone = Constant.payAid = Constant.custom = "";
    }

    @Test public void listsDefaultFirstAndAddsAnAddress() {
        Jobs.login("testuser", "secret123");
        Activity centre = centre();
        centre.findViewById(R.id.AccountInfo).performClick();
        Activity account = Jobs.next(centre);
        account.findViewById(R.id.relativeLayout10).performClick();
        // follow keeps the controller so the list can be paused and resumed to reload after the
        // add.
        ActivityController<ProfileActivity> c = follow(account, ProfileActivity.class);
        ProfileActivity list = c.get();
        // The seeded account has two addresses, and 502, the default, is listed first.
        assertEquals(2, rows(list));
        assertEquals("北京市北京市海淀区中关村大街1号", text(row(list, 0), R.id.address));
        assertEquals("默认地址", text(row(list, 0), R.id.tv_default));
        list.findViewById(R.id.addAddress).performClick();
        // The list passes its row count to the add screen as a string; with 0 the add screen
        // forces the new address to be default, as atMostFiveAndTheFirstIsTheDefault shows.
        assertEquals("2", shadowOf(list).peekNextStartedActivity().getStringExtra("count"));
        AddProfileActivity add = Jobs.next(list);
        fill(add, "赵六", "1370000", "四川省", "武侯区", "科华北路1号");
        add.findViewById(R.id.submit).performClick();
        // The seven-digit phone is refused in the click handler, so the toast is read without
        // waiting.
        assertEquals("请输入正确的手机号码", toast());
        ((EditText) add.findViewById(R.id.phonenum_ed)).setText("13700000006");
        add.findViewById(R.id.submit).performClick();
        assertTrue(Jobs.waitFor(add::isFinishing));
        // Pausing and resuming makes the list query the server again, and settle waits for the
        // reply.
        c.pause().resume();
        Jobs.settle();
        assertEquals(3, rows(list));
        // The new address comes last; its city is never typed and comes from the city spinner
        // after the province is chosen.
        assertEquals("四川省成都市武侯区科华北路1号", text(row(list, 2), R.id.address));
    }

    @Test public void viewsAndEditsAnAddressThenMakesItDefaultAndDeletesIt() throws Exception {
        Jobs.login("testuser", "secret123");
        // A third address is added straight through Net with defaultstate 0, so it lands at index
        // 2.
        Net.getJson(Constant.newaddUserAddress_url, "sigen", Constant.sigen, "name", "钱七", "phone", "13700000007",
                "province", "广东省", "city", "深圳市", "county", "南山区", "address", "科技园1栋", "defaultstate", "0");
        ActivityController<ProfileActivity> c = open(new Intent());
        ProfileActivity list = c.get();
        row(list, 2).findViewById(R.id.rl).performClick();
        CheckShouHuoAddress check = Jobs.next(list);
        // The text helper takes a View, so the values are read from the window's decor view.
        assertEquals("广东省深圳市南山区", text(check.getWindow().getDecorView(), R.id.address));
        assertEquals("科技园1栋", text(check.getWindow().getDecorView(), R.id.detailedness));
        check.findViewById(R.id.change).performClick();
        ChangeProfileActivity change = Jobs.next(check);
        EditText street = change.findViewById(R.id.address_et);
        assertEquals("科技园1栋", street.getText().toString());
        // The edit screen preselects the saved city in its spinner.
        assertEquals("深圳市", ((Spinner) change.findViewById(R.id.citySpinning)).getSelectedItem());
        street.setText("科技园2栋");
        change.findViewById(R.id.submit).performClick();
        assertTrue(Jobs.waitFor(change::isFinishing));
        assertTrue("the view page with the old address closes too", check.isFinishing());
        c.pause().resume();
        Jobs.settle();
        assertEquals("广东省深圳市南山区科技园2栋", text(row(list, 2), R.id.address));

        // Making it default moves it to the top once the reply is settled, so index 0 is now this
        // address.
        row(list, 2).findViewById(R.id.setdefaul).performClick();
        Jobs.settle();
        assertEquals("钱七", text(row(list, 0), R.id.name));
        row(list, 0).findViewById(R.id.delete).performClick();
        // Delete asks first in a dialog; its sure button removes the row.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        Jobs.settle();
        // Back to two rows; clean restores 502 as the default.
        assertEquals(2, rows(list));
    }

    @Test public void atMostFiveAndTheFirstIsTheDefault() throws Exception {
        Jobs.login("buyer02", "buyer456");
        // as SurePayIntegralActivity's add-address row opens it when there is no address
        AddProfileActivity first = Robolectric.buildActivity(AddProfileActivity.class,
                new Intent().putExtra("count", "0")).setup().get();
        Jobs.settle();
        ToggleButton isDefault = first.findViewById(R.id.mTogBtn);
        assertTrue(isDefault.isChecked());
        assertFalse(isDefault.isEnabled());
        fill(first, "孙八", "13700000008", "上海市", "徐汇区", "漕溪路1号");
        first.findViewById(R.id.submit).performClick();
        assertTrue(Jobs.waitFor(first::isFinishing));
        // Four more adds through Net make five in all.
        for (int i = 2; i <= 5; i++) {
            Net.getJson(Constant.newaddUserAddress_url, "sigen", Constant.sigen, "name", "孙八", "phone", "13700000008",
                    "province", "上海市", "city", "上海市", "county", "徐汇区", "address", i + "号", "defaultstate", "0");
        }
        JSONObject sixth = new JSONObject(unframe(Net.getJson(Constant.newaddUserAddress_url, "sigen", Constant.sigen)));
        // The sixth add, sent with only the sigen, must come back with status 10001.
        assertEquals("10001", sixth.getString("status"));
        // The first address, made default by the forced toggle, is still first and default.
        assertEquals("1", addresses(Constant.sigen)[0].getString("defaultstate"));
        ProfileActivity list = open(new Intent()).get();
        assertEquals(5, rows(list));
        list.findViewById(R.id.addAddress).performClick();
        // At five rows the list shows a dialog instead of starting the add screen.
        assertEquals(null, shadowOf(list).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test public void picksAnAddressAtCheckout() {
        Jobs.login("testuser", "secret123");
        // as SurePayIntegralActivity's address row opens it
        ProfileActivity list = open(new Intent().putExtra("wwww", "1").putExtra("x", "x")).get();
        // Row 1 is the seeded address 501, which is not the default.
        row(list, 1).findViewById(R.id.rl).performClick();
        assertEquals("501", Constant.payAid);
        assertEquals("北京市北京市朝阳区建国路88号", Constant.qaddress);
        // The pick also sets Constant.custom, which is 10 for this address.
        assertEquals("10", Constant.custom);
        assertTrue(list.isFinishing());
    }

    /** The personal-centre tab (UserCentre, by name). */
    @SuppressWarnings("unchecked")
    static Activity centre() {
        try {
            // UserCentre is loaded by name, so a build without it fails here with an
            // AssertionError instead of failing to compile.
            Activity a = Robolectric.buildActivity((Class<Activity>) Class.forName("com.calvobex.jmsht.app.UserCentre")).setup().get();
            Jobs.settle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError("UserCentre is not in the build", e);
        }
    }

    /** Like Jobs.next, keeping the controller to pause and resume the screen. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
        // Takes and consumes the next started intent and checks its target before building from
        // it.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        // The screen is built from that intent so that its extras reach it.
        ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
        Jobs.settle();
        return c;
    }

    private static ActivityController<ProfileActivity> open(Intent intent) {
        ActivityController<ProfileActivity> c = Robolectric.buildActivity(ProfileActivity.class,
                intent.putExtra("sigen", Constant.sigen)).setup();
        Jobs.settle();
        return c;
    }

    private static void fill(Activity a, String name, String phone, String province, String county, String street) {
        ((EditText) a.findViewById(R.id.name_et)).setText(name);
        ((EditText) a.findViewById(R.id.phonenum_ed)).setText(phone);
        Spinner provinces = a.findViewById(R.id.provinceSpinning);
        // Selects the matching province by scanning the items; when none matches, the selection
        // stays as it was.
        for (int i = 0; i < provinces.getCount(); i++) {
            if (province.equals(provinces.getItemAtPosition(i))) provinces.setSelection(i);
        }
        Jobs.settle();
        ((EditText) a.findViewById(R.id.county_et)).setText(county);
        ((EditText) a.findViewById(R.id.address_et)).setText(street);
    }

    private static int rows(ProfileActivity a) {
        // Counts adapter items rather than child views, so rows below the screen count too.
        return ((ListView) a.findViewById(R.id.addressList)).getAdapter().getCount();
    }

    private static View row(ProfileActivity a, int i) {
        ListView l = a.findViewById(R.id.addressList);
        // Builds a row straight from the adapter with no recycled view, so any position can be
        // inspected without a layout pass.
        return l.getAdapter().getView(i, null, l);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String toast() {
        View v = ShadowToast.getLatestToast().getView();
        // Toasts with a custom view are read from its message TextView, plain toasts from their
        // text.
        return v == null ? ShadowToast.getTextOfLatestToast() : text(v, R.id.message);
    }

    static String unframe(String s) {
        // Drops the first and last character of a reply so the rest parses as a JSONObject; fewer
        // than two characters throws StringIndexOutOfBoundsException.
        return s.substring(1, s.length() - 1);
    }

    private static JSONObject[] addresses(String sigen) throws Exception {
        // Keeps the server's order of addresslist, in which the default comes first, as the list
        // test shows.
        JSONArray a = new JSONObject(unframe(Net.getJson(Constant.newqueryUserAddress_url, "sigen", sigen))).getJSONArray("addresslist");
        JSONObject[] o = new JSONObject[a.length()];
        for (int i = 0; i < o.length; i++) o[i] = a.getJSONObject(i);
        return o;
    }
}
