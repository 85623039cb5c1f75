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
        Got<String> cached = Got.of(g -> polls.loadCached(g.local()));
        assertTrue(cached.success);
        assertNull(cached.value);
        assertEquals("[\"poll\"]", Got.of(polls::loadItem).value);
        assertEquals("[\"poll\"]", polls.getCached());

        AgendaLoader agenda = new AgendaLoader(app, "agenda", SYNC);
        assertEquals("[\"item\"]", Got.<String>of(g -> agenda.loadWithParams("10", "5", g)).value);
        assertNull(agenda.getCached());

        Got<String> failed = Got.of(new PollLoader(app, "broken", SYNC)::loadItem);
        assertFalse(failed.success);
        assertNull(failed.value);
    }

    @Test
    public void contentLoaderStoresReadsAndClearsTheEvent() {
        ContentLoader<Event> content = new io.aida.plato.download.ContentLoader(app, EVENT);
        Got<Event> cached = Got.of(g -> content.loadCached(g.local()));
        assertTrue(cached.success);
        assertNull(cached.value);
        assertEquals("demo-event", Got.<Event>of(g -> content.loadWithParams("", "", g)).value.getKey());
        assertNull(content.getCached());
        assertEquals(Got.of(content::loadItem).value, content.getCached());
        content.refreshCache();
        assertNull(content.getCached());

        ContentLoader<Event> container = new io.aida.plato.download.ContentLoader(app, AppConfig.defaultLevel);
        assertTrue(Got.<String>of(g -> container.loadJson("DEMO", g)).value.contains("\"id\":\"demo-event\""));
        Got<String> missing = Got.of(g -> container.loadJson("NONE", g));
        assertFalse(missing.success);
        assertNull(missing.value);
        Level none = Level.of("YOUR_CONTAINER_APP_KEY", "YOUR_DOMAIN_ID", "none");
        assertFalse(Got.of(new io.aida.plato.download.ContentLoader(app, none)::loadItem).success);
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
        Field mode = AppConfig.class.getDeclaredField("mode");
        mode.setAccessible(true);
        mode.set(null, "author");
        try {
            assertEquals("[\"draft\"]", Got.of(polls::loadItem).value);
            assertEquals("[\"draft\"]", Got.of(content::loadItem).value);
            AppPreferences.enablePublishMode(app, SYNC);
            assertEquals("[\"poll\"]", Got.of(polls::loadItem).value);
            assertEquals("[\"poll\"]", Got.of(content::loadItem).value);
        } finally {
            mode.set(null, "container");
        }
    }
}
