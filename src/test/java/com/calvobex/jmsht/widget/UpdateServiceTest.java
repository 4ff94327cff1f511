/*
 * Runs UpdateService end to end against a local HTTP server, started once for the whole class,
 * whose base address comes from the shop.url system property. run starts the service with an
 * app-name extra and a download-URL extra, then keeps the main looper turning until the service
 * stops itself. Each test then reads the next activity Robolectric recorded as started. A good
 * download must yield an installer Intent whose content URI gives back exactly the served bytes; a
 * missing file must start nothing.
 */
package com.calvobex.jmsht.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import com.calvobex.jmsht.testing.TestServer;
import java.io.InputStream;
import java.net.URL;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** ExtDialog's "update": the service downloads the package, then opens the installer; a failed download does not. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
    @BeforeClass public static void server() {
        TestServer.start();
    }

    static UpdateService run(String url) throws Exception {
        Intent intent = new Intent().putExtra("Key_App_Name", "安淘惠").putExtra("Key_Down_Url", url);
        // create then startCommand(flags 0, startId 1) runs onCreate and onStartCommand in the
        // order the system would.
        ServiceController<UpdateService> c = Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 30_000;
        // Idling the main looper on each pass lets work the download posts there run; the 30 s cap
        // turns a hang into a "timed out" failure.
        while (!shadowOf(c.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", shadowOf(c.get()).isStoppedBySelf());
        return c.get();
    }

    @Test public void downloadsThenOpensTheInstaller() throws Exception {
        // Any served file works as the payload, because the test checks only that its bytes arrive
        // unchanged and that the installer type is set.
        String url = System.getProperty("shop.url") + "/files/head.png";
        run(url);
        Intent install = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme()); // another app may not be handed a file address
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = new URL(url).openStream();
                InputStream apk = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(install.getData())) {
            // Comparing the whole served body with what the content URI yields proves the saved
            // file is complete and unaltered.
            assertArrayEquals(in.readAllBytes(), apk.readAllBytes());
        }
    }

    @Test public void failedDownloadOpensNothing() throws Exception {
        run(System.getProperty("shop.url") + "/files/missing.apk");
        // getNextStartedActivity returns null when no activity was started.
        assertNull(shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
