package com.calvobex.jmsht.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Canvas;
import android.graphics.Paint;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** LoginActivity compares the typed text with getCode(): it must be the text drawn on the last picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = CodeTest.TextRecorder.class)
public class CodeTest {
    /** Records the text every canvas draws. */
    @Implements(Canvas.class)
    public static class TextRecorder extends ShadowLegacyCanvas {
        static final StringBuilder drawn = new StringBuilder();

        @Implementation @Override protected void drawText(String text, float x, float y, Paint paint) {
            drawn.append(text);
            super.drawText(text, x, y, paint);
        }
    }

    @Test public void getCodeIsTheTextDrawnLast() {
        String[] codes = new String[2];
        for (int i = 0; i < 2; i++) {
            TextRecorder.drawn.setLength(0);
            Code.getInstance().createBitmap();
            codes[i] = Code.getInstance().getCode();
            assertEquals(4, codes[i].length());
            assertEquals(TextRecorder.drawn.toString(), codes[i]);
        }
        assertNotEquals("a new picture brings a new code", codes[0], codes[1]); // equal by chance: 1 in 55^4
    }
}
