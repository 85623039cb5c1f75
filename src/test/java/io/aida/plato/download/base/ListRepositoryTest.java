package io.aida.plato.download.base;

import android.app.Application;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import io.aida.plato.AppPreferences;
import io.aida.plato.AppTest;
import io.aida.plato.Got;
import io.aida.plato.download.EventStore;
import io.aida.plato.model.Event;
import io.aida.plato.model.EventList;
import io.aida.plato.repository.SavedEventRepository;
import io.aida.plato.util.JsonBuilder;

import static io.aida.plato.download.SyncEvent.SYNC;
import static io.aida.plato.download.SyncEvent.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

public class ListRepositoryTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Events of a feature, sent to its polls. */
    private ListRepository<Event, EventList> events(String featureId, boolean jsonBody) {
        return new ListRepository<Event, EventList>(app, featureId, SYNC, new SavedEventRepository(app, SYNC, featureId), true, jsonBody) {
            @Override
            public String resolveUrl(String id) {
                return site.buildResourceUrl(endpoint, "polls.json");
            }
        };
    }

    private static Event event(String id, String name) {
        return new Event(new JsonBuilder().put("id", id).put("name", name).put("settings", new JsonBuilder().put("navigation_type", 2).build()).build());
    }

    @Test
    public void sendsOnlyWithAutoSyncAsFormOrJson() throws Exception {
        Got<String> off = new Got<>();
        new EventStore(app, "mine", SYNC).saveAndSync(event("e1", "One"), off);
        Got.<String>of(g -> events("notes", false).saveAndSync(event("e2", "Two"), g));
        Got.<String>of(g -> events("notes", true).saveAndSync(event("e3", "Three"), g));
        assertFalse(off.done);
        assertEquals(1, new SavedEventRepository(app, SYNC, "mine").getDirty().size());
        assertEquals(0, new SavedEventRepository(app, SYNC, "notes").getDirty().size());
        JSONArray sent = sent(server, "notes", "polls");
        assertEquals(2, sent.length());
        assertEquals(String.class, sent.getJSONObject(0).get("settings").getClass());
        assertEquals(2, sent.getJSONObject(1).getJSONObject("settings").getInt("navigation_type"));
        for (int i = 0; i < 2; i++) {
            assertEquals(AppPreferences.getDeviceId(app), sent.getJSONObject(i).getString("device_id"));
        }

        // one send of an item clears every dirty row it has
        ListRepository<Event, EventList> other = events("other", false);
        other.storeLocal(event("e4", "Four"), false);
        other.storeLocal(event("e4", "Four"), false);
        Got.<String>of(g -> other.sendToServer(event("e4", "Four"), g));
        SavedEventRepository rows = new SavedEventRepository(app, SYNC, "other");
        assertEquals(0, rows.getDirty().size());
        assertEquals(2, rows.getByFeature().size());
    }

    @Test
    public void keepsRowsByFeatureAndUserAndChangesThemByRowId() {
        EventStore mine = new EventStore(app, "mine", SYNC);
        mine.add(event("e1", "One"), true);
        mine.add(event("e2", "Two"), false);
        new EventStore(app, "theirs", SYNC).add(event("e3", "Three"), true);
        SavedEventRepository rows = new SavedEventRepository(app, SYNC, "mine");
        assertEquals(3, rows.getByUser().size());
        assertEquals("e2", rows.getDirty().get(0).getKey());
        long row = mine.getCachedEvents().get(1).getOrder();

        mine.update(event("e2", "Second"), row, true);
        assertEquals("Second", mine.findLocal("e2").get(0).getName());
        assertEquals(0, rows.getDirty().size());
        assertThrows(RuntimeException.class, () -> mine.update(event("e2", "Two"), row + 100, true));
        assertThrows(RuntimeException.class, () -> rows.deleteItem(event("e2", "Two"), row + 100));
        rows.deleteItem(event("e2", "Two"), row);
        assertEquals(1, mine.getCachedEvents().size());
    }
}
