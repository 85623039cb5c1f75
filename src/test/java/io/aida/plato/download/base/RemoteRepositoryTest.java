package io.aida.plato.download.base;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import io.aida.plato.AppPreferences;
import io.aida.plato.AppTest;
import io.aida.plato.Got;
import io.aida.plato.model.DocumentView;
import io.aida.plato.repository.RecordRepository;
import io.aida.plato.repository.UserItemRepository;
import io.aida.plato.util.Json;
import io.aida.plato.util.JsonBuilder;

import static io.aida.plato.download.SyncEvent.SYNC;
import static io.aida.plato.download.SyncEvent.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RemoteRepositoryTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private RecordRepository<DocumentView> store;

    @Before
    public void logIn() {
        AppPreferences.setAttendeeIdentity(app, SYNC, "u1");
    }

    /** The attendee's answers in a feature: posted to its polls, updated at the poll of their row id. */
    private TypedLoader<DocumentView> answers(String featureId) {
        store = new RecordRepository<DocumentView>(app, SYNC, featureId, "answers") {
            @Override
            protected DocumentView create(JSONObject json) {
                return new DocumentView(json);
            }
        };
        return new TypedLoader<DocumentView>(app, featureId, SYNC, store) {
            @Override
            public String resolveUrl(String id) {
                return site.buildResourceUrl(endpoint, "polls.json");
            }

            @Override
            public String urlFor(String id) {
                return site.buildResourceUrl(endpoint, "polls/" + id + ".json");
            }
        };
    }

    private static DocumentView answer(String pollId, long rowId, String choice) {
        return new DocumentView(new JsonBuilder().put("id", String.valueOf(rowId)).put("database_id", rowId)
                .put("item_id", pollId).put("choice", choice).build());
    }

    @Test
    public void postsUpdatesAndRemovesThroughTheServer() throws Exception {
        TypedLoader<DocumentView> answers = answers("notes");
        Got<String> posted = new Got<>();
        answers.saveDraftAndPost(answer("q1", 7, "a"), posted);
        assertEquals(1, store.getDirty().size());
        waitFor(() -> posted.success && store.getDirty().isEmpty());
        JSONObject sent = sent(server, "notes", "polls").getJSONObject(0);
        assertEquals("q1", sent.getString("item_id"));
        assertEquals(AppPreferences.getDeviceId(app), sent.getString("device_id"));

        answers.storeLocal(answer("q1", 7, "b"));
        Got.<String>of(g -> answers.sendUpdate(answer("q1", 7, "b"), g));
        assertTrue(store.getDirty().isEmpty());
        assertEquals("b", sent(server, "notes", "polls").getJSONObject(0).getString("choice"));
        Got.<String>of(g -> answers.removeRemote(answer("q1", 7, "b"), g));
        assertNull(answers.findLocal("q1"));

        Got.<String>of(g -> answers.uploadAndStore(answer("q2", 8, "c"), g));
        assertNotNull(answers.findLocal("q2"));
        assertTrue(store.getDirty().isEmpty());
        // the server has no poll 9
        answers.storeLocal(answer("q3", 9, "a"));
        assertFalse(Got.<String>of(g -> answers.removeRemote(answer("q3", 9, "a"), g)).success);
        assertNotNull(answers.findLocal("q3"));
    }

    @Test
    public void failedSendsStayDirtyUntilResent() throws Exception {
        TypedLoader<DocumentView> broken = answers("broken");
        assertFalse(Got.<String>of(g -> broken.saveDraftAndPost(answer("q1", 1, "a"), g)).success);
        assertFalse(Got.<String>of(g -> broken.uploadAndStore(answer("q2", 2, "a"), g)).success);
        assertNull(broken.findLocal("q2"));
        assertEquals("q1", Got.<DocumentView>of(broken::loadAll).value.getKey());
        assertEquals(1, store.getDirty().size());

        TypedLoader<DocumentView> answers = answers("notes");
        answers.storeLocal(answer("q3", 3, "a"));
        answers.storeLocal(answer("q4", 4, "a"));
        answers.refreshAll();
        waitFor(() -> store.getDirty().isEmpty());
        assertEquals(2, sent(server, "notes", "polls").length());

        answers.importJson(new JSONArray("[{\"item_id\": \"q5\"}, 1]"));
        assertEquals(3, answers.listLocal().size());
        assertNotNull(answers.findLocal("q5"));
        assertTrue(store.getDirty().isEmpty());
    }

    @Test
    public void userItemsListAllRowsAndTheDirtyOnes() {
        UserItemRepository<DocumentView> plain = new UserItemRepository<DocumentView>(app, SYNC, "u1") {
            {
                createTable(buildColumns());
            }

            @Override
            protected DocumentView parse(String json) {
                return json == null ? null : new DocumentView(Json.parse(json));
            }

            @Override
            protected String getTableName() {
                return "plain_answers";
            }
        };
        plain.save(answer("q1", 1, "a"), true);
        plain.save(answer("q2", 2, "a"), false);
        plain.save(answer("q2", 2, "b"), false);
        assertEquals(2, plain.getAll().size());
        assertEquals(1, plain.getDirty().size());
        assertNull(plain.find("q3"));
    }
}
