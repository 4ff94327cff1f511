/*
 * Logs in as each of two users, opens PayCodeActivity and checks that the code text, the QR image
 * and the Code 128 image all show that user's code. The images are decoded with ZXing. The After
 * step clears Constant.sigen, which ends the session.
 */
package com.calvobex.jmsht.app;

import static com.calvobex.jmsht.app.A11GoodsDetailTest.login;
import static com.calvobex.jmsht.app.A11GoodsDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.testing.TestServer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;
import com.google.zxing.qrcode.QRCodeReader;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A14: my pay code, the signed-in user's code as a barcode and a QR code that read back to it. */
@RunWith(RobolectricTestRunner.class)
public class A14PayCodeTest {
    @BeforeClass public static void server() {
        TestServer.start();
    }

    @After public void logOut() {
        Constant.sigen = "";
    }

    /**
     * Copies the ARGB pixels of the ImageView's bitmap row by row, with a stride equal to the
     * width, and binarizes them with HybridBinarizer. The given reader then decodes them, and
     * ZXing throws NotFoundException when no code is found.
     */
    static String read(Activity a, int id, Reader reader) throws Exception {
        Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels);
        return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test public void eachUserSeesTheirOwnCode() throws Exception {
        // Each entry is a user name, a password and the code expected on screen.
        for (String[] user : new String[][] { { "testuser", "secret123", "1" }, { "buyer02", "buyer456", "2" } }) {
            login(user[0], user[1]);
            Activity a = Robolectric.buildActivity(PayCodeActivity.class).setup().get();
            assertEquals(user[2], text(a, R.id.mypaycode));
            assertEquals(user[2], read(a, R.id.qrCode, new QRCodeReader()));
            assertEquals(user[2], read(a, R.id.barCode, new Code128Reader()));
            a.findViewById(R.id.back).performClick();
            assertTrue(a.isFinishing());
        }
    }
}
