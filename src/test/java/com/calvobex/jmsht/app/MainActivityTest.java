/*
 * Drives MainActivity's countdown on the paused main looper, moving its clock by hand. Each
 * pattern allows two seconds because a tick may fall on either side of the 1.5 s mark.
 */
package com.calvobex.jmsht.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A27: the countdown counts down as hh:mm:ss, stops on cancel and starts again from the full time. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test public void countsDownCancelsAndRestarts() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TextView show = activity.findViewById(R.id.show);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(show.getText().toString().matches("02:46:3[89]"));
        // 125 s more moves 02:46:38 or 39 to 02:44:33 or 34.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125));
        String stopped = show.getText().toString();
        assertTrue(stopped, stopped.matches("02:44:3[34]"));

        // After cancel, ten more seconds must leave the text as it was.
        activity.oncancel(show);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(stopped, show.getText().toString());

        // Restart begins again from the full time, so 1.5 s later reads as the first check did.
        activity.restart(show);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(show.getText().toString().matches("02:46:3[89]"));
    }
}
