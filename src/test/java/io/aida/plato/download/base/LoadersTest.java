/*
 * Loads polls, agenda items and the event through the download loaders against the test server
 * that AppTest provides, and checks what each load returns and what it leaves in the cache. Each
 * result is caught in a Got. The assertions read its string form as its success flag followed by
 * its value, so "false null" means a failed load with no value. The last test switches AppConfig
 * into author mode to see drafts chosen over published polls.
 */
package io.aida.plato.download.base;

import android.app.Application;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import io.aida.plato.AppConfig;
import io.aida.plato.AppPreferences;
import io.aida.plato.AppTest;
import io.aida.plato.Got;
import io.aida.plato.Level;
import io.aida.plato.data.repository.JsonRepository;
import io.aida.plato.download.AgendaLoader;
import io.aida.plato.download.PollLoader;
import io.aida.plato.model.Event;

import static io.aida.plato.download.ModuleDownloaderTest.SYNC;
import static org.junit.Assert.*;

public class LoadersTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void singleItemLoaderStoresWhatItLoads() {
        PollLoader polls = new PollLoader(app, "polls", SYNC);
        // Before anything is loaded the cache is empty, yet loadCached still reports success.
        assertEquals("true null", "" + Got.of(polls::loadCached));
        assertEquals("true [\"poll\"]", "" + Got.of(polls::loadItem));
        assertEquals("[\"poll\"]", polls.getCached());
        AgendaLoader agenda = new AgendaLoader(app, "agenda", SYNC);
        // loadWithParams hands back the item without caching it, as the next line shows; loadItem
        // is what fills the cache.
        assertEquals("true [\"item\"]", "" + Got.<String>of(g -> agenda.loadWithParams("10", "5", g)));
        assertNull(agenda.getCached());
        // A loader for the "broken" path fails and carries no value.
        assertEquals("false null", "" + Got.of(new PollLoader(app, "broken", SYNC)::loadItem));
    }

    @Test
    public void contentLoaderStoresReadsAndClearsTheEvent() {
        ContentLoader<Event> content = new io.aida.plato.download.ContentLoader(app, EVENT);
        assertEquals("true null", "" + Got.of(content::loadCached));
        assertEquals("demo-event", Got.<Event>of(g -> content.loadWithParams("", "", g)).value.getKey());
        assertNull(content.getCached());
        // loadItem caches the same event it returns, and refreshCache empties the cache again.
        assertEquals(Got.of(content::loadItem).value, content.getCached());
        content.refreshCache();
        assertNull(content.getCached());

        ContentLoader<Event> container = new io.aida.plato.download.ContentLoader(app, AppConfig.defaultLevel);
        assertTrue(Got.<String>of(g -> container.loadJson("DEMO", g)).value.contains("\"id\":\"demo-event\""));
        assertEquals("false null", "" + Got.<String>of(g -> container.loadJson("NONE", g)));
        Level none = Level.of("YOUR_CONTAINER_APP_KEY", "YOUR_DOMAIN_ID", "none");
        // A level whose key is "none" loads nothing and reports failure.
        assertEquals("false null", "" + Got.of(new io.aida.plato.download.ContentLoader(app, none)::loadItem));
    }

    @Test
    public void authorsReadDraftsUnlessPublishing() throws Exception {
        ContentLoader<String> content = new ContentLoader<String>(app, "polls", SYNC, new JsonRepository(app, SYNC, "test_polls", "polls")) {
            @Override
            protected String getPath() {
                return "polls";
            }
        };
        PollLoader polls = new PollLoader(app, "polls", SYNC);
        // The private static mode field is set by reflection. The finally block puts back
        // "container" so later tests don't run in author mode.
        Field mode = AppConfig.class.getDeclaredField("mode");
        mode.setAccessible(true);
        mode.set(null, "author");
        try {
            assertEquals("[\"draft\"][\"draft\"]", Got.of(polls::loadItem).value + Got.of(content::loadItem).value);
            // Turning on publish mode makes both loaders read the published poll instead of the
            // draft.
            AppPreferences.enablePublishMode(app, SYNC);
            assertEquals("[\"poll\"][\"poll\"]", Got.of(polls::loadItem).value + Got.of(content::loadItem).value);
        } finally {
            mode.set(null, "container");
        }
    }
}
