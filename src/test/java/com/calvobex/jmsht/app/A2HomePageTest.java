/*
 * Launches the app through A1StartTest and checks the home activity: the item counts of its five
 * section grids, the two banner pages, the screens its tiles start, the retry view when there is
 * no network or no server, and the silent log-in from credentials saved in the "person"
 * preferences. Started screens are read from the shadow's queue of started intents rather than
 * launched. After each test the session is cleared and TestServer.start is called again, because
 * one test points the app at a closed port.
 */
package com.calvobex.jmsht.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.testing.TestServer;
import com.calvobex.jmsht.util.Base64Util;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A2: the home tab's banner, five sections and tiles; the silent log-in from saved credentials. */
@RunWith(RobolectricTestRunner.class)
public class A2HomePageTest {
    @BeforeClass public static void server() {
        TestServer.start();
    }

    @After public void logOut() {
        Constant.sigen = "";
        TestServer.start(); // the server back
    }

    static IndexActivity home() throws Exception {
        // The cast fails if launching lands on any screen other than the home activity.
        return (IndexActivity) A1StartTest.launch().getCurrentActivity();
    }

    /** Clicks view ID of A and returns the class of the screen it starts. */
    static String opens(android.app.Activity a, int id) {
        a.findViewById(id).performClick();
        // Returns the class name without the app package, such as ".SearchActivity". If the click
        // started nothing, getNextStartedActivity returns null and this throws.
        return shadowOf(a).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test public void sectionsBannerAndTiles() throws Exception {
        IndexActivity index = home();
        int[] grids = {R.id.gridView1, R.id.gridView2, R.id.gridView3, R.id.gridView4, R.id.gridView5};
        int[] counts = {4, 3, 4, 2, 2}; // hot, time-limited, specials, activity, you may like
        for (int i = 0; i < 5; i++) assertEquals(counts[i], ((GridView) index.findViewById(grids[i])).getAdapter().getCount());
        assertEquals(2, ((ViewPager) index.findViewById(R.id.viewPager)).getAdapter().getCount());
        GridView specials = (GridView) index.findViewById(R.id.gridView3);
        // Builds the third specials cell through the adapter and clicks it; the started intent
        // must carry id "110".
        specials.getAdapter().getView(2, null, specials).performClick();
        assertEquals("110", shadowOf(index).getNextStartedActivity().getStringExtra("id"));
        assertEquals(".CJFSPActivity", opens(index, R.id.cjfsp));
        assertEquals(".JiuKJBYActivity", opens(index, R.id.jkjby));
        assertEquals(".XGGWJActivity", opens(index, R.id.xggwj));
        assertEquals(".SearchActivity", opens(index, R.id.searchEt));
        assertEquals(".LoginActivity", opens(index, R.id.scan)); // the pay code needs a log-in
    }

    @Test public void withoutNetworkOrServerTheRetryButtonReloads() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The live network info is saved before it is cleared, so it can be restored once the
        // offline retry view has been seen.
        NetworkInfo on = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        IndexActivity index = home();
        assertEquals(View.VISIBLE, index.findViewById(R.id.nonet).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(on);
        TestServer.point("http://127.0.0.1:9"); // online, the server stopped: the retry view again
        index.findViewById(R.id.load_again).performClick();
        // The reload runs asynchronously, so the test settles before reading the retry view's
        // visibility.
        Launch.settle();
        assertEquals(View.VISIBLE, index.findViewById(R.id.nonet).getVisibility());
        TestServer.start();
        index.findViewById(R.id.load_again).performClick();
        Launch.settle();
        // With the server started again, the retry hides the retry view and loads the four hot
        // goods.
        assertEquals(View.GONE, index.findViewById(R.id.nonet).getVisibility());
        assertEquals(4, ((GridView) index.findViewById(R.id.gridView1)).getAdapter().getCount());
    }

    @Test public void savedCredentialsLogInSilently() throws Exception {
        // The password is saved Base64-encoded under "userpwd" next to "username". commit writes
        // synchronously, so the saved values are in place before the launch below.
        RuntimeEnvironment.getApplication().getSharedPreferences("person", Context.MODE_PRIVATE).edit()
                .putString("username", "buyer02").putString("userpwd", Base64Util.encode("buyer456")).commit();
        IndexActivity index = home();
        // The silent log-in fills the phone number from buyer02's account.
        assertEquals("13800000002", Constant.userphone);
        // Once logged in, the pay-code tile opens PayCodeActivity; in the first test, logged out,
        // the scan tile opened LoginActivity.
        assertEquals(".PayCodeActivity", opens(index, R.id.tv2));
    }

    @Test public void aWrongSavedPasswordStaysLoggedOut() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("person", Context.MODE_PRIVATE).edit()
                .putString("username", "buyer02").putString("userpwd", Base64Util.encode("buyer455")).commit();
        home();
        // The password is one character off, so the silent log-in fails and the session string
        // stays empty.
        assertEquals("", Constant.sigen);
    }
}
