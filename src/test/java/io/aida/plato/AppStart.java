/*
 * Runs the app from the command line and follows it to its first real screen. `main` hands the
 * single `start` test to JUnit, so the test still gets AppTest's per-test server start and
 * cleanup. The test opens SplashActivity, and `follow` builds each activity the previous one
 * started until one is a LandingActivity. It then prints the landing's title and module tab
 * labels, renders the decor view into a bitmap and writes it as a PNG.
 */
package io.aida.plato;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import io.aida.plato.activities.navigation.LandingActivity;
import io.aida.plato.activities.splash.SplashActivity;
import io.aida.plato.orge2a74f94a64b4af792b04c1b048e9fc6.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start (`mvn -q test-compile exec:java@app`): the platform server stand-in on the
 * sample data (or the folder given with -Ddata=...), then the app from its launcher under
 * Robolectric, followed to its landing screen, which is printed and drawn to target/screen.png.
 */
public class AppStart extends AppTest {

    public static void main(String[] args) {
        // JUnitCore honours the RobolectricTestRunner declared on AppTest, so `@Before` and
        // `@After` still start and stop the server around `start`.
        Result result = new JUnitCore().run(AppStart.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit status is 0 only when every test passed; System.exit ends the JVM even if threads
        // the app started are still running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Starts the activity of the intent and follows each screen it opens until the landing. */
    public static LandingActivity follow(Intent intent) throws Exception {
        while (true) {
            // `setup()` takes the activity through create, start and resume. The class comes from
            // the intent's component, so an intent without an explicit component would throw here.
            final Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            if (activity instanceof LandingActivity) {
                return (LandingActivity) activity;
            }
            // The next screen may be started from a background task, so the main looper is pumped
            // until one is queued; waitFor fails after ten seconds. The loop has no other bound.
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void start() throws Exception {
        // Starts where the launcher would, at the splash screen.
        LandingActivity landing = follow(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        System.out.println("Screen: " + landing.getClass().getSimpleName() + " \"" + landing.getTitle() + "\"");
        TabLayout modules = (TabLayout) landing.findViewById(R.id.landing_modules);
        for (int i = 0; i < modules.getTabCount(); i++) {
            System.out.println("Module: " + modules.getTabAt(i).getText());
        }

        View screen = landing.getWindow().getDecorView();
        // The size is that of the laid-out decor view; createBitmap throws if either side is zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // The NATIVE graphics mode set on this test is what lets the draw produce real pixels.
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value is ignored; the target folder must already
            // exist.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Drawn to target/screen.png");
    }
}
