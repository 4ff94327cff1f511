/*
 * Tests search from the categories tab and from the results screen. The history lives in the
 * "search_history" preferences as one string with a comma after each word, newest first, such as
 * "ml,大米,". A blank search is rejected with a toast. One history entry is deleted through its
 * swipe menu, and clearing all waits for a confirm dialog. Before each test the history is reset
 * to "", and history(null) reads it without writing, so the same helper both sets and checks it.
 */
package com.calvobex.jmsht.app;

import static com.calvobex.jmsht.app.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.calvobex.jmsht.testing.TestServer;
import java.util.List;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A6: search with a history kept newest first (swipe one away, clear all after a confirm) and its results. */
@RunWith(RobolectricTestRunner.class)
public class A6SearchTest {
    @BeforeClass public static void server() { TestServer.start(); }

    @Before public void noHistory() {
        history("");
    }

    /**
     * A non-null argument is committed before the read, so the returned string is what was just
     * written. A null argument only reads, and gives null if the key was never written.
     */
    static String history(String set) {
        android.content.SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("search_history", Context.MODE_PRIVATE);
        if (set != null) sp.edit().putString("search_history", set).commit();
        return sp.getString("search_history", null);
    }

    private static void search(SearchActivity s, String word) {
        EditText et = s.findViewById(R.id.searchEt);
        // Focus is placed on the search field through the shadow before typing, and then the
        // search image is tapped.
        shadowOf(s).setCurrentFocus(et);
        et.setText(word);
        s.findViewById(R.id.searchImg).performClick();
    }

    @Test public void searchFromCategoriesKeepsHistoryAndShowsResults() {
        ClassifyActivity tab = start(ClassifyActivity.class, new Intent().putExtra("code", "3"));
        tab.findViewById(R.id.linearLayout3).performClick();
        Intent open = shadowOf(tab).getNextStartedActivity();
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class, open).setup();
        SearchActivity s = c.get();
        // With an empty history the screen shows its no-content view.
        assertEquals(View.VISIBLE, s.findViewById(R.id.nocontent).getVisibility());

        ((EditText) s.findViewById(R.id.searchEt)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE); // Done, with no key event
        // Two spaces count as empty: a toast is shown and no screen starts.
        search(s, "  ");
        assertEquals("输入的搜索内容不能为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(s).getNextStartedActivity());

        search(s, "大米");
        // Takes the 大米 results intent off the queue so that next picks up the one started for ml.
        shadowOf(s).getNextStartedActivity();
        search(s, "ml");
        SearchResultActivity r = next(s, SearchResultActivity.class);
        ListView grid = r.findViewById(R.id.searchGrid);
        // Results load asynchronously, so the test waits for two rows before comparing names.
        waitFor(() -> names(grid, R.id.tv_content).size() == 2);
        assertEquals(List.of("纯牛奶 250ml×12", "保温杯 500ml"), names(grid, R.id.tv_content));
        assertEquals("ml,大米,", history(null));

        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle(); // the list lays out its rows: ml, 大米, clear
        ListView hist = s.findViewById(R.id.auto_listview);
        assertEquals(View.VISIBLE, hist.getVisibility());
        // Row 0 is ml and row 1 is 大米; a final row holds the clear button.
        assertEquals("大米", ((TextView) hist.getAdapter().getView(1, null, hist).findViewById(R.id.auto_content)).getText());
        ((EditText) s.findViewById(R.id.searchEt)).setText("大"); // filters the history to 大米
        shadowOf(Looper.getMainLooper()).idle(); // the list lays out again in the row that showed ml
        ViewGroup row = (ViewGroup) hist.getChildAt(0);
        assertEquals("大米", ((TextView) row.findViewById(R.id.auto_content)).getText());
        assertEquals(View.GONE, row.findViewById(R.id.del).getVisibility()); // only the swipe menu deletes
        ((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick(); // the swipe menu's 删除
        // Deleting 大米 leaves only ml, still followed by its comma.
        assertEquals("ml,", history(null));

        hist = s.findViewById(R.id.auto_listview);
        // The clear button sits in the adapter's last row, at count minus one.
        int clearRow = hist.getAdapter().getCount() - 1;
        ((ViewGroup) hist.getAdapter().getView(clearRow, null, hist)).findViewById(R.id.clearsearchhistory).performClick();
        // Nothing is cleared until sure is tapped in the dialog; after that the history is "" and
        // the no-content view returns.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        assertEquals("", history(null));
        assertEquals(View.VISIBLE, s.findViewById(R.id.nocontent).getVisibility());
    }

    /** A word nothing matches shows the empty text; searching again from the results puts the word first and reloads. */
    @Test public void resultsSearchAgainAndNoMatch() {
        // The history starts with 大米, so the new word can be seen going in front of it.
        history("大米,");
        SearchResultActivity r = start(SearchResultActivity.class, new Intent().putExtra("word", "钢琴"));
        // A word with no match shows the text view and hides the grid.
        waitFor(() -> r.findViewById(R.id.text).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, r.findViewById(R.id.searchGrid).getVisibility());

        ((EditText) r.findViewById(R.id.searchEt)).setText("保温");
        r.findViewById(R.id.cancle).performClick();
        ListView grid = r.findViewById(R.id.searchGrid);
        waitFor(() -> names(grid, R.id.tv_content).equals(List.of("保温杯 500ml", "保温饭盒")));
        // A points-only good shows its points with two decimals followed by 积分.
        assertEquals("800.00积分", names(grid, R.id.tv_price).get(0));
        assertEquals("暂无更多数据", text(r, R.id.click_tv));
        assertEquals("保温,大米,", history(null));
    }
}
