/*
 * Opens the program the way a launcher would and records where it lands. It starts the launcher
 * activity, or the intent PluginExample.intent returns for the launch.plugin property, then each
 * activity the last one started, until one starts nothing. The final screen's visible texts are
 * printed and its window is drawn into a PNG under target. Every start is followed by settle, so
 * screens that fill from worker threads show their data before they are read.
 */
package com.calvobex.jmsht.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import com.calvobex.jmsht.testing.TestServer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the stand-in shop server and the program as its launcher activity under Robolectric, follows the
 * activities it starts, prints the texts of the screen it ends on and saves a picture of it to target/launch.png.
 * Run with: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launch {
    @BeforeClass public static void server() {
        TestServer.start();
    }

    @Test public void launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolves the package's MAIN/LAUNCHER activity; its names fill the intent when no plugin
        // intent is given.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        Intent plugin = com.prilalix.qdpayplugin.PluginExample.intent(System.getProperty("launch.plugin"));
        Activity activity = start(plugin != null ? plugin : intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name));
        // Follows the chain: each activity is built from the intent its predecessor recorded.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            activity = start(next);
        }
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== " + activity.getClass().getName() + " ==\n" + texts);
        // The bitmap takes the decor view's laid-out size, set by the 360x640 dp qualifier; native
        // graphics mode makes draw produce real pixels.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File png = new File("target/launch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) throws Exception {
        // The class comes from the intent's component, so every followed intent must name one
        // explicitly.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Lets worker threads answer and posted work run, on the clock and in real time. */
    static void settle() throws InterruptedException {
        // 30 rounds of 100 ms on the looper clock and 50 ms of real sleep: 3 s of posted work and
        // about 1.5 s for threads, per started screen.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    static void collectTexts(View view, StringBuilder out) {
        // A hidden view is skipped with all its children, so only texts on screen are gathered.
        if (!view.isShown()) return;
        // Empty texts add no blank lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
