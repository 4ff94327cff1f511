/*
 * Builds the lottery activity directly and checks that its two-page pager and its radio buttons
 * follow each other. Tapping radio_new moves the pager to page 1, and moving the pager to page 0
 * checks radio_cash. The test also reads the first page's text and checks that back finishes the
 * activity.
 */
package com.calvobex.jmsht.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A26: the lottery hall's two pages follow the radio buttons and the buttons follow the pages. */
@RunWith(RobolectricTestRunner.class)
public class A26LotteryTest {
    @Test public void hallPagesAndRadioButtonsStayInStep() {
        LotteryActivity lottery = Robolectric.buildActivity(LotteryActivity.class).setup().get();
        ViewPager pages = lottery.findViewById(R.id.vp);
        assertEquals(2, pages.getAdapter().getCount());
        lottery.findViewById(R.id.radio_new).performClick();
        assertEquals(1, pages.getCurrentItem());
        pages.setCurrentItem(0);
        assertTrue(((RadioButton) lottery.findViewById(R.id.radio_cash)).isChecked());
        assertEquals("this is one fragment", ((TextView) pages.getChildAt(0).findViewById(R.id.text)).getText().toString());

        lottery.findViewById(R.id.back).performClick();
        // isFinishing is true as soon as finish has been called, before the activity is destroyed.
        assertTrue(lottery.isFinishing());
    }
}
