/*
 * Drives a full app start the way a user sees it and saves a screenshot of each screen it reaches.
 * start runs its own StandInServer, builds SplashActivity and waits for it to finish before
 * reading which activity it started; open then builds that activity from the captured intent. show
 * advances simulated time on the main looper, draws the window's decor view into a bitmap and
 * numbers the files through mScreens, so the PNGs sort in the order the screens were reached. The
 * server is stopped in finally whichever path start takes.
 */
package com.pelvefen.cashtocode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelvefen.cashtocode.activity.SplashActivity;
import com.pelvefen.cashtocode.activity.TutorialActivity;
import com.pelvefen.cashtocode.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user opens it, with Robolectric as the host (a phone-sized screen) and the
 * stand-in server as its backends: CTCApplication, SplashActivity and its first sync, then the
 * screen it leads to (on a first start the tutorial, whose "let's go" opens the shop). Each screen
 * is saved as target/start-N-Name.png. Not a test (its name keeps it out of the normal run); run:
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    /**
     * Count of screens saved so far; show pre-increments it, so the first file is numbered 1.
     */
    private int mScreens;

    @Test
    public void start() throws Exception {
        // This class does not extend BackendTestBase, so it starts and stops a server of its own.
        StandInServer server = StandInServer.start(0);
        System.setProperty(CTCApplication.PROPERTY_BACKEND, server.getBaseUrl());
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            show(splash);
            // The splash screen finishes whether its first sync succeeded or not, so the started
            // intent is read only after that.
            waitFor(splash::isFinishing);

            Intent started = shadowOf(splash).getNextStartedActivity();
            // Null means the splash screen finished without leading on; the run ends here, with
            // the splash screenshot already saved.
            if (started == null) {
                System.out.println("SplashActivity started nothing: the first sync failed (restart notification)");
                return;
            }
            Activity next = open(started);
            show(next);
            if (next instanceof TutorialActivity) {
                // first start: the last tutorial page, then "let's go"
                ViewPager pager = (ViewPager) next.findViewById(R.id.tutorial_pager);
                // Jumps straight to the last page by index, count minus one, before the button is
                // pressed.
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                next.findViewById(R.id.tutorial_button).performClick();
                // The button's click starts the next activity, and open builds it from that
                // intent.
                next = open(shadowOf(next).getNextStartedActivity());
                final View progress = next.findViewById(R.id.shop_progress);
                // The screenshot is taken only once the shop's progress view is no longer visible.
                waitFor(() -> progress.getVisibility() != View.VISIBLE);
                show(next);
            }
        } finally {
            server.stop();
        }
    }

    /** Starts the activity an intent names, as the system would. */
    private static Activity open(Intent intent) throws Exception {
        // The class is resolved by name from the intent's component, so any activity the app
        // starts can be built without a list of known screens; asSubclass throws if the name is
        // not an Activity.
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Lets the screen settle for a second, saves it as a PNG and says which activity it is. */
    private void show(Activity activity) throws Exception {
        // Ten steps of 100 ms advance simulated time by one second, letting posted delays and
        // animations run; the 20 ms sleeps let background threads post their results in between.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and ARGB_8888 keeps full colour for the
        // PNG.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        String file = "target/start-" + (++mScreens) + "-" + activity.getClass().getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is passed, though PNG is lossless and ignores the quality hint.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Reached " + activity.getClass().getSimpleName() + " (" + file + ")");
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Unlike BackendTestBase.waitFor, this allows a minute, throws instead of failing an
        // assertion, and runs only the tasks already due without advancing simulated time.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("The app did not get on within a minute");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
