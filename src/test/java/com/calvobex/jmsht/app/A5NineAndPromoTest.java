/*
 * Opens the ¥9.9 free-shipping screen and the promo page from their home tiles and reads their
 * grids by building each cell through the adapter. tile goes to the home screen, taps a tile and
 * starts the screen that tap asked for. names joins one TextView's text across all of a grid's
 * cells with commas.
 */
package com.calvobex.jmsht.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;
import com.calvobex.jmsht.testing.TestServer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A5: the ¥9.9 free-shipping goods and the promo page, each from its home tile. */
@RunWith(RobolectricTestRunner.class)
public class A5NineAndPromoTest {
    @BeforeClass public static void server() {
        TestServer.start();
    }

    static Activity tile(int id) throws Exception {
        IndexActivity index = A2HomePageTest.home();
        index.findViewById(id).performClick();
        return Launch.start(shadowOf(index).getNextStartedActivity());
    }

    static String names(GridView grid, int nameId) {
        StringBuilder s = new StringBuilder();
        // Cells are built with no convert view, so each text read comes from a freshly bound cell.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            s.append(i > 0 ? "," : "").append(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(nameId)).getText());
        }
        return s.toString();
    }

    @Test public void nineGoodsOpenTheClickedOne() throws Exception {
        Activity nine = tile(R.id.jkjby);
        GridView grid = (GridView) nine.findViewById(R.id.gridView1);
        assertEquals("晴雨伞,抽纸 3包", names(grid, R.id.tv_content));
        assertEquals("暂无更多数据", ((TextView) nine.findViewById(R.id.click_tv)).getText());
        // Clicks position 0; the started intent must carry 109, the first cell's id, rather than
        // the id of the last item loaded.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals("109", shadowOf(nine).getNextStartedActivity().getStringExtra("id")); // the clicked one, not the last loaded
    }

    @Test public void promoPageShowsTwoGridsOfMallGoods() throws Exception {
        Activity promo = tile(R.id.xggwj);
        String first4 = "有机大米 5kg,纯牛奶 250ml×12,保温杯 500ml,双人电热毯";
        assertEquals(first4, names((GridView) promo.findViewById(R.id.gridView1), R.id.tv_content));
        assertEquals(first4, names((GridView) promo.findViewById(R.id.gridView3), R.id.tv_content));
        // Each of the four cells has an empty price, so joining them gives three commas.
        assertEquals(",,,", names((GridView) promo.findViewById(R.id.gridView1), R.id.tv_price)); // no price given, none shown
    }
}
