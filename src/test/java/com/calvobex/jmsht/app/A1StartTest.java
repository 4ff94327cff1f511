/*
 * Checks start-up: the launcher activity is resolved from the manifest, SplashActivity finishes
 * and starts HomeTabActivity with four labelled tabs, and the start-up image service is started
 * with the server's image URL. An installed version code of 0 gets the update dialog, whose button
 * starts UpdateService with the APK URL. Once AppStartBgService has run, the next splash no longer
 * shows a resource image. Launch.start builds each screen from an intent, and offer finds the
 * update dialog among the dialogs shown.
 */
package com.calvobex.jmsht.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.testing.TestServer;
import com.calvobex.jmsht.view.ExtDialog;
import com.calvobex.jmsht.widget.AppStartBgService;
import com.calvobex.jmsht.widget.UpdateService;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** A1: the launcher asks start_url and opens the four tabs; an older app is offered the update; the start-up image. */
@RunWith(RobolectricTestRunner.class)
public class A1StartTest {
    @BeforeClass public static void server() {
        TestServer.start();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher activity, then the screen it opens (HomeTabActivity). */
    static HomeTabActivity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        // The launcher is looked up by MAIN and LAUNCHER rather than by class, so the test follows
        // whichever activity the manifest marks.
        String name = app().getPackageManager().resolveActivity(main, 0).activityInfo.name;
        SplashActivity splash = (SplashActivity) Launch.start(main.setClassName(app(), name));
        // The splash finishes itself, and its next started intent is the home screen, built in
        // turn.
        assertTrue(splash.isFinishing());
        return (HomeTabActivity) Launch.start(shadowOf(splash).getNextStartedActivity());
    }

    static Dialog offer() {
        // Returns the first ExtDialog shown, or null when none was.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ExtDialog) return d;
        return null;
    }

    @Test public void launcherOpensTheHomeTabOfFourTabs() throws Exception {
        HomeTabActivity home = launch();
        assertEquals("1", home.getIntent().getStringExtra("label"));
        TabHost tabs = home.getTabHost();
        String[] labels = {"首页", "分类", "购物圈", "我的"};
        // Each label is read from the tab's own custom view, in tab order.
        for (int i = 0; i < 4; i++) {
            assertEquals(labels[i], ((TextView) tabs.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tab_widget_content)).getText());
        }
        assertTrue(home.getCurrentActivity() instanceof IndexActivity);
        assertNull(offer()); // up to date
        // The first service started is the start-up image fetch, carrying its URL as image_url.
        Intent image = shadowOf(app()).getNextStartedService();
        assertEquals(AppStartBgService.class.getName(), image.getComponent().getClassName());
        assertEquals(Constant.url + "/files/appstart.png", image.getStringExtra("image_url"));
    }

    @Test public void olderVersionIsOfferedTheDownload() throws Exception {
        // A version code of 0 makes the server's version newer, so the update dialog is offered.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 0;
        launch();
        shadowOf(app()).getNextStartedService(); // the start-up image
        // The update button starts the download service with the APK URL as Key_Down_Url.
        offer().findViewById(R.id.update).performClick();
        Intent download = shadowOf(app()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
        assertEquals(Constant.url + "/files/jmsht.apk", download.getStringExtra("Key_Down_Url"));
    }

    @Test public void ordersScreenOpensTheFourthTab() {
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class,
                new Intent(app(), HomeTabActivity.class).putExtra("www", "4")).setup().get();
        // The www extra 4 selects the fourth tab, index 3 because tab indexes start at 0.
        assertEquals(3, home.getTabHost().getCurrentTab());
    }

    @Test public void theFetchedStartImageShowsOnTheNextStart() throws Exception {
        launch();
        ServiceController<AppStartBgService> c = Robolectric.buildService(AppStartBgService.class,
                shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
        // Polls every 20 ms, for up to 30 s, until the service stops itself; a timeout ends the
        // loop without failing, and the assertion below decides.
        for (long end = System.currentTimeMillis() + 30_000; !shadowOf(c.get()).isStoppedBySelf() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // getCreatedFromResId is -1 for a drawable not built from a resource, so the splash no
        // longer shows its resource image.
        assertEquals(-1, shadowOf(((ImageView) splash.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
    }
}
