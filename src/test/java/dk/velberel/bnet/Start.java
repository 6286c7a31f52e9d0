/*
 * Launches the app the way a device would, under Robolectric with native graphics, against a
 * StubServer on a local port. The launch intent from the package manager picks the MAIN/LAUNCHER
 * activity, and the main looper is idled once. Then the window is rendered to a PNG and its shown
 * texts are printed. The server address goes in through the bnet.server.url system property before
 * any activity is built, and the server is stopped in a finally block whatever the outcome.
 */
package dk.velberel.bnet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import dk.velberel.bnet.stubserver.StubServer;

/**
 * The app's start in its host here (README: Start): starts the server stand-in on 127.0.0.1,
 * points the app's server setting at it, launches the activity the manifest marks
 * MAIN/LAUNCHER, saves what it shows as target/start.png and prints its visible texts.
 * Run with: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Integer.getInteger reads the bnet.port system property and falls back to 0 when it is
        // unset or not a number.
        StubServer server = StubServer.start(Integer.getInteger("bnet.port", 0));
        System.setProperty("bnet.server.url", server.baseUrl());
        try {
            Context context = ApplicationProvider.getApplicationContext();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The class named by the launch intent's component is loaded reflectively and narrowed
            // with asSubclass, which throws ClassCastException if it is not an Activity.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Server stand-in: " + server.baseUrl());
            System.out.println("Screen: " + activity.getClass().getName());
            save(activity.getWindow().getDecorView(), new File("target/start.png"));
            printTexts(activity.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    static void save(View view, File file) throws Exception {
        // The view is measured and laid out at exactly 1080 by 1920, matching the bitmap, so the
        // capture has a fixed phone-sized frame whatever the host's display.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }

    static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden branch is
        // skipped whole; empty texts are left out too.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
