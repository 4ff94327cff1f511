package com.calvobex.jmsht;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.calvobex.jmsht.app.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The activity stack the screens close each other through: the top one, one class, all. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {
    @Test public void finishesTopByClassAndAll() {
        AppManager m = AppManager.getAppManager();
        m.finishAllActivity();
        Activity a = Robolectric.setupActivity(Activity.class), b = Robolectric.setupActivity(MainActivity.class),
                c = Robolectric.setupActivity(Activity.class), d = Robolectric.setupActivity(Activity.class);
        m.addActivity(a); m.addActivity(b); m.addActivity(c); m.addActivity(d);
        assertSame(d, m.currentActivity());

        m.finishActivity();                      // the top one (back button)
        assertTrue(d.isFinishing());
        assertSame(c, m.currentActivity());

        m.finishActivity(MainActivity.class);    // e.g. LoginActivity closing itself from below the top
        assertTrue(b.isFinishing());
        assertFalse(a.isFinishing() || c.isFinishing());

        c.finish();                              // closed on its own: no longer the current one
        assertSame(a, m.currentActivity());

        m.finishAllActivity();
        assertTrue(a.isFinishing());
        assertNull(m.currentActivity());
    }
}
