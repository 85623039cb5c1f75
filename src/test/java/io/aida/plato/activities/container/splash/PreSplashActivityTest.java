/*
 * Tests the screen that fetches a level's content and then its media before the splash. On success
 * it opens ContainerSplashActivity with the progress bar at 100; on failure it shows a retry
 * message with progress at 0. The retry test first stops the server, then hides the media folder
 * in the server's own copy, then restores both, so each failing step is offered again and a retry
 * starts from the content. The last test points the app at a socket that accepts but never
 * answers, to check that leaving the screen stops its progress tick.
 */
package io.aida.plato.activities.container.splash;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import io.aida.plato.AppConfig;
import io.aida.plato.AppTest;
import io.aida.plato.Level;
import io.aida.plato.download.ContentLoader;
import io.aida.plato.orge2a74f94a64b4af792b04c1b048e9fc6.R;
import io.aida.plato.util.FileUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PreSplashActivityTest extends AppTest {

    @Test
    public void downloadsContentThenMediaAndOpensTheSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Content is downloaded first, so the app name shows from storage at once.
        assertTrue(new ContentLoader(app, EVENT).download());

        Intent intent = new Intent(app, PreSplashActivity.class).putExtra("level", EVENT);
        final PreSplashActivity activity = Robolectric.buildActivity(PreSplashActivity.class, intent).setup().get();
        assertEquals("Demo Conference", ((TextView) activity.findViewById(R.id.app_name)).getText().toString());

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ContainerSplashActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The media step stored splash.png in the level folder before the splash opened.
        assertTrue(new File(FileUtils.getLevelDir(app, EVENT), "splash.png").exists());
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progress)).getProgress());
        waitFor(() -> ((ImageView) activity.findViewById(R.id.app_icon)).getDrawable() != null);
    }

    @Test
    public void aFailedStepOffersRetryWhichStartsAgainFromTheContent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(new ContentLoader(app, EVENT).download());
        // With the server down, the first step fails.
        server.stop();
        PreSplashActivity activity = start(EVENT);
        assertShowsRetry(activity);

        // The restarted server's base URL replaces the old one in case it changed.
        AppConfig.baseUrl = server.start();
        Path media = served("platforms/YOUR_CONTAINER_APP_KEY/domains/YOUR_DOMAIN_ID/organisations/demo-event/media");
        // Moving the media folder aside lets the content step pass and the media step fail.
        Files.move(media, media.resolveSibling("gone"));
        activity.findViewById(R.id.retry).performClick();
        assertShowsRetry(activity);

        Files.move(media.resolveSibling("gone"), media);
        new ContentLoader(app, EVENT).refreshCache();
        activity.findViewById(R.id.retry).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ContainerSplashActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Demo Conference", new ContentLoader(app, EVENT).getEvent().getName());
    }

    @Test
    public void leavingWhileTheDownloadIsPendingStopsTheProgressTick() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(new ContentLoader(app, EVENT).download());
        // Backlog 5 on loopback: connections are accepted into the queue but nothing reads them,
        // so the download stays pending.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            AppConfig.baseUrl = "http://127.0.0.1:" + silent.getLocalPort();
            ActivityController<PreSplashActivity> screen = Robolectric.buildActivity(PreSplashActivity.class,
                    new Intent(app, PreSplashActivity.class).putExtra("level", EVENT)).setup();
            ProgressBar bar = (ProgressBar) screen.get().findViewById(R.id.progress);
            // The screen is left while its request is still waiting.
            screen.pause().stop().destroy();
            // Two seconds of looper time; a tick still running would move the bar off 0.
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(2));
            assertEquals(0, bar.getProgress());
        }
    }

    private static PreSplashActivity start(Level level) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreSplashActivity.class).putExtra("level", level);
        return Robolectric.buildActivity(PreSplashActivity.class, intent).setup().get();
    }

    private static void assertShowsRetry(PreSplashActivity activity) {
        // A failure must show the retry button and the error message, reset the progress to 0 and
        // start no screen.
        waitFor(() -> activity.findViewById(R.id.retry).getVisibility() == View.VISIBLE);
        assertEquals("Something went wrong while fetching the app content. Please retry",
                ((TextView) activity.findViewById(R.id.message)).getText().toString());
        assertEquals(0, ((ProgressBar) activity.findViewById(R.id.progress)).getProgress());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }
}
