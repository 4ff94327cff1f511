package com.calvobex.jmsht.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.util.Net;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Steps the issue-8 tests share: start a screen, follow what it starts, wait for its workers. */
final class Flow {
    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts, with its Intent, the next activity FROM started (the oldest not yet followed), as the program would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", i);
        assertTrue(i.getComponent().getClassName(), i.getComponent().getClassName().equals(cls.getName()));
        return start(cls, i);
    }

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30_000;
        // Runs the main looper only when something is due: the screens fill their lists on worker
        // threads, and a layout pass in between would see the list change unannounced.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) shadowOf(Looper.getMainLooper()).idle();
            else try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The texts of view ID in each row a list or grid shows, in order (headers and footers left out). */
    static List<String> names(AdapterView<?> list, int id) {
        Adapter a = list.getAdapter();
        Adapter rows = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
        List<String> out = new ArrayList<>();
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            out.add(((TextView) rows.getView(i, null, list).findViewById(id)).getText().toString());
        }
        return out;
    }

    /** View ID inside one of a list's header views (found whether or not the list has laid them out). */
    @SuppressWarnings("unchecked")
    static <T extends View> T header(AdapterView<?> list, int id) {
        HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
        for (int i = 0; i < a.getHeadersCount(); i++) {
            View v = a.getView(i, null, list).findViewById(id);
            if (v != null) return (T) v;
        }
        return null;
    }

    /** Clicks row I of a list or grid as a finger would reach its listener. */
    static void click(AdapterView<?> list, int i) {
        Adapter a = list.getAdapter();
        int at = i + (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getHeadersCount() : 0);
        View row = a.getView(at, null, list);
        if (!row.performClick()) list.performItemClick(row, at, a.getItemId(at));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** What the line of view V reads: the texts its parent shows, in order, fixed labels included. */
    static String line(View v) {
        ViewGroup g = (ViewGroup) v.getParent();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < g.getChildCount(); i++) {
            if (g.getChildAt(i).getVisibility() == View.VISIBLE) s.append(((TextView) g.getChildAt(i)).getText());
        }
        return s.toString();
    }

    /** Logs in at the server as LoginActivity does and keeps the sigen where the screens read it. */
    static String login(String user, String password) throws Exception {
        String s = Net.getJson(Constant.login_url, "phone", user, "password", password);
        Constant.sigen = new JSONObject(s.substring(1, s.length() - 1)).getString("sigen");
        return Constant.sigen;
    }
}
