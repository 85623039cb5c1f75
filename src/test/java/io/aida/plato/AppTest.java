/*
 * Gives every Robolectric test a fresh server and an app that starts as on a device. Before each
 * test, `startServer` starts a PlatformServer over the data folder and points AppConfig.baseUrl at
 * it. After each test, `stopServer` stops it, restores the URL and drops the static singletons an
 * earlier app left behind. `waitFor` pumps the main looper until a callback-driven condition
 * holds. `served` finds files in the server's own data copy, so a test can change what the server
 * answers.
 */
package io.aida.plato;


import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.function.BooleanSupplier;

import server.PlatformServer;

import static org.junit.Assert.fail;

/**
 * Base of the app's Robolectric tests: the platform server stand-in runs on loopback over the
 * sample data, AppConfig.baseUrl points at it, and what one test's app left in static singletons
 * is dropped afterwards so the next app starts as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * These ids match the path the server serves EVENT under, as PreSplashActivityTest's media
     * path shows.
     */
    public static final Level EVENT = Level.of("YOUR_CONTAINER_APP_KEY", "YOUR_DOMAIN_ID", "demo-event");

    protected PlatformServer server;
    /**
     * Read when JUnit builds the per-test instance, before `startServer` replaces it, so
     * `stopServer` can put it back.
     */
    private final String defaultBaseUrl = AppConfig.baseUrl;

    @Before
    public void startServer() throws Exception {
        // Without -Ddata the folder is stubs/server/data, resolved against the working directory.
        server = new PlatformServer(new File(System.getProperty("data", "stubs/server/data")));
        // `start()` returns the base URL the server listens at.
        AppConfig.baseUrl = server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        AppConfig.baseUrl = defaultBaseUrl;
        // Picasso and EventBus create these singletons lazily, so nulling them makes the next
        // test's calls build instances bound to the new Application.
        setStatic(com.squareup.picasso.Picasso.class, "singleton", null);
        setStatic(de.greenrobot.event.EventBus.class, "defaultInstance", null);
        setStatic(io.aida.plato.repository.BaseRepository.class, "helper", null);
        // Ion keeps its first app's context and its sockets: each test gets a new one
        java.lang.reflect.Field field = com.koushikdutta.ion.Ion.class.getDeclaredField("instances");
        // `instances` is private and static; stopping each Ion's server closes its sockets before
        // the map is cleared, and an empty map makes Ion build a new instance for the next
        // context.
        field.setAccessible(true);
        java.util.Map<?, ?> ions = (java.util.Map<?, ?>) field.get(null);
        for (Object ion : ions.values()) {
            ((com.koushikdutta.ion.Ion) ion).getServer().stop();
        }
        ions.clear();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, because background threads run in real time while the
        // looper clock is simulated.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Running what is already due first means a result posted before the call is seen at
            // once.
            ShadowLooper.shadowMainLooper().idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Advancing the looper clock by 50 ms lets delayed posts fire. The 20 ms real sleep
            // gives background threads time to post back before the next check.
            ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // `fail` throws AssertionError, which ends the test.
        fail("condition not met in time");
    }

    /** The server stand-in's own copy of a data file, which its answers read. */
    protected java.nio.file.Path served(String path) throws Exception {
        // `root` is private in PlatformServer and is read by reflection. The path given must be
        // relative to it, such as platforms/YOUR_CONTAINER_APP_KEY/.../media.
        java.lang.reflect.Field root = PlatformServer.class.getDeclaredField("root");
        root.setAccessible(true);
        return ((java.nio.file.Path) root.get(server)).resolve(path);
    }

    /**
     * Only for static fields, since the target object passed to set is null.
     */
    private static void setStatic(Class<?> type, String field, Object value) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
