/*
 * Runs remote and list repositories against the test server and checks three things: what each
 * writes to its local table, which rows stay dirty, and what the server receives. answers() and
 * events() build a repository for one feature, which posts under that feature's polls resource,
 * and sent() reads those posts back from the server. Each call to answers() replaces store, so
 * assertions on dirty rows always refer to the last answers repository built.
 */
package io.aida.plato.download.base;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import io.aida.plato.AppPreferences;
import io.aida.plato.AppTest;
import io.aida.plato.Got;
import io.aida.plato.download.EventStore;
import io.aida.plato.model.DocumentView;
import io.aida.plato.model.Event;
import io.aida.plato.model.EventList;
import io.aida.plato.repository.SavedEventRepository;
import io.aida.plato.repository.UserItemRepository;
import io.aida.plato.util.Json;
import io.aida.plato.util.JsonBuilder;

import static io.aida.plato.download.ModuleDownloaderTest.SYNC;
import static io.aida.plato.download.ModuleDownloaderTest.sent;
import static org.junit.Assert.*;

/**
 * RemoteRepository over a UserItemRepository, and ListRepository over a MultiFeatureRepository.
 */
public class StoresTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The table behind the latest answers() repository. Its dirty rows are the answers that the
     * server has not yet accepted.
     */
    private UserItemRepository<DocumentView> store;

    /** u1's answers in a feature: posted to its polls, updated at the poll of their row id. */
    private RemoteRepository<DocumentView> answers(final String featureId) {
        store = new UserItemRepository<DocumentView>(app, SYNC, "u1") {
            {
                // The instance initializer creates the table as soon as the store is built, before
                // anything is saved.
                createTable(buildColumns());
            }

            @Override
            protected DocumentView parse(String json) {
                // A missing row's null JSON gives a null answer without reaching Json.parse.
                return json == null ? null : new DocumentView(Json.parse(json));
            }

            @Override
            protected String getTableName() {
                // The table name carries the feature, so each feature's answers live in their own
                // table.
                return "answers_" + featureId;
            }
        };
        return new RemoteRepository<DocumentView>(app, SYNC, store) {
            @Override
            public String resolveUrl(String id) {
                return site.buildResourceUrl(featureId, "polls.json");
            }

            @Override
            public String urlFor(String id) {
                // Built from the answer's row id. For answer("q3", 9, ...) this is the feature's
                // polls/9.json, which is why the remove further down fails.
                return site.buildResourceUrl(featureId, "polls/" + id + ".json");
            }
        };
    }

    private static DocumentView answer(String pollId, long rowId, String choice) {
        // The row id goes in twice, as the string id and the numeric database_id. item_id holds
        // the poll, and findLocal looks answers up by it.
        return new DocumentView(new JsonBuilder().put("id", "" + rowId).put("database_id", rowId).put("item_id", pollId).put("choice", choice).build());
    }

    /** Events of a feature, sent to its polls. */
    private ListRepository<Event, EventList> events(String featureId, boolean jsonBody) {
        // jsonBody chooses how the item is sent, as a form or as JSON, which the list test
        // compares.
        return new ListRepository<Event, EventList>(app, featureId, SYNC, new SavedEventRepository(app, SYNC, featureId), true, jsonBody) {
            @Override
            public String resolveUrl(String id) {
                return site.buildResourceUrl(endpoint, "polls.json");
            }
        };
    }

    private static Event event(String id, String name) {
        // settings is an empty object, so the two sends show how each body carries it: as the text
        // "{}" in a form, and as an empty object in JSON.
        return new Event(new JsonBuilder().put("id", id).put("name", name).put("settings", new JSONObject()).build());
    }

    @Test
    public void remoteItemsArePostedUpdatedAndRemovedThroughTheServer() throws Exception {
        RemoteRepository<DocumentView> answers = answers("notes");
        Got<String> posted = new Got<>();
        answers.saveDraftAndPost(answer("q1", 7, "a"), posted);
        assertEquals(1, store.getDirty().size());
        // The draft is dirty the moment it is saved and is cleared only after the post succeeds,
        // so the test polls until both hold.
        waitFor(() -> posted.success && store.getDirty().isEmpty());
        JSONObject sent = sent(server, "notes", "polls").getJSONObject(0);
        // The server also receives this device's id along with the answer.
        assertEquals("q1 " + AppPreferences.getDeviceId(app), sent.getString("item_id") + " " + sent.getString("device_id"));

        answers.storeLocal(answer("q1", 7, "b"));
        Got.<String>of(g -> answers.sendUpdate(answer("q1", 7, "b"), g));
        assertTrue(store.getDirty().isEmpty());
        assertEquals("b", sent(server, "notes", "polls").getJSONObject(0).getString("choice"));
        // Removing through the server also drops the local row, which is found by poll id q1.
        Got.<String>of(g -> answers.removeRemote(answer("q1", 7, "b"), g));
        assertNull(answers.findLocal("q1"));

        Got.<String>of(g -> answers.uploadAndStore(answer("q2", 8, "c"), g));
        assertNotNull(answers.findLocal("q2"));
        // uploadAndStore keeps the answer locally only once the server has taken it, so nothing is
        // left dirty.
        assertTrue(store.getDirty().isEmpty());
        // the server has no poll 9
        answers.storeLocal(answer("q3", 9, "a"));
        assertEquals("false null", "" + Got.<String>of(g -> answers.removeRemote(answer("q3", 9, "a"), g)));
        // A failed remove leaves the local row in place.
        assertNotNull(answers.findLocal("q3"));
    }

    @Test
    public void remoteItemsTheServerFailsStayDirty() throws Exception {
        RemoteRepository<DocumentView> broken = answers("broken");
        // A failed post answers false with no value but keeps the draft as a dirty row.
        assertEquals("false null", "" + Got.<String>of(g -> broken.saveDraftAndPost(answer("q1", 1, "a"), g)));
        assertFalse(Got.<String>of(g -> broken.uploadAndStore(answer("q2", 2, "a"), g)).success);
        assertNull(broken.findLocal("q2"));
        // loadAll fails again against this server, yet its value is still the locally held q1
        // answer.
        Got<DocumentView> resent = Got.of(broken::loadAll);
        assertEquals("false q1", resent.success + " " + resent.value.getKey());
        // The array mixes an object with a bare number. Afterwards q5 is found locally and exactly
        // one row is dirty.
        broken.importJson(new JSONArray("[{\"item_id\": \"q5\"}, 1]"));
        assertEquals(1, store.getDirty().size());
        assertNotNull(broken.findLocal("q5"));
    }

    @Test
    public void listItemsAreSentOnlyWithAutoSyncAsFormOrJson() throws Exception {
        Got<String> off = new Got<>();
        new EventStore(app, "mine", SYNC).saveAndSync(event("e1", "One"), off);
        Got.<String>of(g -> events("notes", false).saveAndSync(event("e2", "Two"), g));
        Got.<String>of(g -> events("notes", true).saveAndSync(event("e3", "Three"), g));
        // The EventStore for "mine" never sends its event, so its callback never completes and its
        // row stays dirty.
        assertFalse(off.done);
        assertEquals(1, new SavedEventRepository(app, SYNC, "mine").getDirty().size());
        JSONArray sent = sent(server, "notes", "polls");
        assertEquals(2, sent.length());
        assertEquals("{}", sent.getJSONObject(0).getString("settings"));
        assertEquals(0, sent.getJSONObject(1).getJSONObject("settings").length());
        // Only the JSON body (the second send) is checked for the device id.
        assertEquals(AppPreferences.getDeviceId(app), sent.getJSONObject(1).getString("device_id"));

        // one send of an item clears every dirty row it has
        ListRepository<Event, EventList> other = events("other", false);
        other.storeLocal(event("e4", "Four"), false);
        other.storeLocal(event("e4", "Four"), false);
        // Storing e4 twice made two rows. One send clears both dirty marks but keeps both rows.
        Got.<String>of(g -> other.sendToServer(event("e4", "Four"), g));
        SavedEventRepository rows = new SavedEventRepository(app, SYNC, "other");
        assertEquals(0, rows.getDirty().size());
        assertEquals(2, rows.getByFeature().size());
    }

    @Test
    public void listItemsAreKeptByFeatureAndUserAndChangedByRowId() {
        EventStore mine = new EventStore(app, "mine", SYNC);
        mine.add(event("e1", "One"), true);
        mine.add(event("e2", "Two"), false);
        new EventStore(app, "theirs", SYNC).add(event("e3", "Three"), true);
        SavedEventRepository rows = new SavedEventRepository(app, SYNC, "mine");
        // getByUser counts rows across features: two for "mine" and one for "theirs".
        assertEquals(3, rows.getByUser().size());
        assertEquals("e2", rows.getDirty().get(0).getKey());
        // The second cached event is e2. Its order value is the row id that update and deleteItem
        // must match.
        long row = mine.getCachedEvents().get(1).getOrder();

        mine.update(event("e2", "Second"), row, true);
        assertEquals("Second", mine.findLocal("e2").get(0).getName());
        // Updating with the matching row id clears the dirty mark.
        assertEquals(0, rows.getDirty().size());
        // A row id that matches no row makes both update and deleteItem throw instead of silently
        // doing nothing.
        assertThrows(RuntimeException.class, () -> mine.update(event("e2", "Two"), row + 100, true));
        assertThrows(RuntimeException.class, () -> rows.deleteItem(event("e2", "Two"), row + 100));
        rows.deleteItem(event("e2", "Two"), row);
        assertEquals(1, mine.getCachedEvents().size());
    }
}
