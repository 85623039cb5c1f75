package io.aida.plato.download;

import org.json.JSONArray;

import io.aida.plato.Level;
import server.PlatformServer;

/**
 * The sample level "sync-event" of the tests of loaders and stores.
 */
public class SyncEvent {

    public static final Level SYNC = Level.of("YOUR_CONTAINER_APP_KEY", "YOUR_DOMAIN_ID", "sync-event");

    /** What the server holds in a collection of a feature of this level. */
    public static JSONArray sent(PlatformServer server, String featureId, String collection) {
        try {
            return server.list("platforms/YOUR_CONTAINER_APP_KEY/domains/YOUR_DOMAIN_ID/organisations/sync-event/feature_selections/"
                    + featureId + "/" + collection);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
