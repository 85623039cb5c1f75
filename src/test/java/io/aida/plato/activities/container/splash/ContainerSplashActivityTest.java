/*
 * Tests the container splash screen for a level. It shows the stored splash image or plays a
 * stored GIF, then after a delay opens the next screen with the same level. `assertOpensAfter`
 * pins the delay to a 200 ms window of looper time: nothing is started 100 ms before it, and the
 * expected screen is started 100 ms after. Author mode is set through AppConfig's private `mode`
 * field and reset in `finally`, so later tests run in container mode.
 */
package io.aida.plato.activities.container.splash;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import io.aida.plato.AppConfig;
import io.aida.plato.AppPreferences;
import io.aida.plato.AppTest;
import io.aida.plato.activities.navigation.DrawerNavigationActivity;
import io.aida.plato.activities.preview.AuthorHomeActivity;
import io.aida.plato.activities.preview.AuthorLoginActivity;
import io.aida.plato.download.ContentLoader;
import io.aida.plato.orge2a74f94a64b4af792b04c1b048e9fc6.R;
import io.aida.plato.repository.EventRepository;
import io.aida.plato.util.FileUtils;
import pl.droidsonroids.gif.GifDrawable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ContainerSplashActivityTest extends AppTest {

    /** A 1x1 GIF of one frame shown for 100 hundredths of a second. */
    private static final byte[] GIF = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, -128, 0, 0, 0, 0, 0, -1, -1, -1,
            0x21, -7, 4, 0, 100, 0, 0, 0, 0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3b};

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheStoredImageThenGoesOnToTheLandingAfterTwoSeconds() throws Exception {
        // EVENT's content is downloaded so the screen has a level to read; the image file is
        // written separately into the level folder.
        assertTrue(new ContentLoader(app, EVENT).download());
        // The GIF bytes serve as the still image, which the image view loads.
        write("splash.png");
        Activity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.splash_gif).getVisibility());
        // Without a GIF, the delay before the next screen is 2000 ms.
        assertOpensAfter(activity, 2000, DrawerNavigationActivity.class);
        waitFor(() -> ((ImageView) activity.findViewById(R.id.splash_image)).getDrawable() != null);
    }

    @Test
    public void playsTheGifAndWaitsItsDurationPlusTwoSeconds() throws Exception {
        // The level data is saved by hand so its media names a GIF.
        new EventRepository(app, EVENT).save(new JSONObject(
                "{settings: {navigation_type: 1}, media: {image_name: 'splash.png', gif_name: 'splash.gif'}}").toString());
        write("splash.gif");
        Activity activity = start();
        assertTrue(activity.findViewById(R.id.splash_gif).getBackground() instanceof GifDrawable);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.splash_image).getVisibility());
        // The GIF's single frame lasts 100 hundredths of a second (1000 ms); adding 2000 ms gives
        // the 3000 ms expected.
        assertOpensAfter(activity, 3000, DrawerNavigationActivity.class);
    }

    @Test
    public void inAuthorModeOpensAuthorLoginOrHomeByTheStoredAuthorIdentity() throws Exception {
        assertTrue(new ContentLoader(app, EVENT).download());
        Field mode = AppConfig.class.getDeclaredField("mode");
        mode.setAccessible(true);
        // `mode` is static and private, so the change reaches every reader of AppConfig until
        // `finally` restores container mode.
        mode.set(null, "author");
        try {
            assertOpensAfter(start(), 2000, AuthorLoginActivity.class);
            // With an author identity stored, the next start opens AuthorHomeActivity instead of
            // AuthorLoginActivity.
            AppPreferences.setAuthorIdentity(app, "author-1");
            assertOpensAfter(start(), 2000, AuthorHomeActivity.class);
        } finally {
            mode.set(null, "container");
        }
    }

    private void write(String name) throws Exception {
        // The file goes into EVENT's level folder, where the screen reads its media.
        Files.write(new File(FileUtils.getLevelDir(app, EVENT), name).toPath(), GIF);
    }

    private Activity start() {
        Intent intent = new Intent(app, ContainerSplashActivity.class).putExtra("level", EVENT);
        return Robolectric.buildActivity(ContainerSplashActivity.class, intent).setup().get();
    }

    private static void assertOpensAfter(Activity activity, long delayMs, Class<?> screen) {
        // Only `idleFor` moves time here, so the check 100 ms short of the delay and the one 100
        // ms past it bound the delay exactly.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(delayMs - 100));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(EVENT, next.getParcelableExtra("level"));
    }
}
