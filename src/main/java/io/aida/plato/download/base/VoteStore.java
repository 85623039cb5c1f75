/*
 * Builds a vote record for an item from the attendee's identity and the item's identity, then
 * sends it through TypedLoader's server calls. vote posts the record and unvote sends it as an
 * update, both to the one URL that resolveUrl gives. add writes a record the server has confirmed
 * into the shared store.
 */
package io.aida.plato.download.base;

import android.content.Context;

import io.aida.plato.AppPreferences;
import io.aida.plato.Level;
import io.aida.plato.download.ResultCallback;
import io.aida.plato.model.Identifiable;
import io.aida.plato.model.UserItem;
import io.aida.plato.repository.RecordRepository;
import io.aida.plato.util.JsonBuilder;

/**
 * The attendee's votes of one kind within a feature: {"user_id", "item_id"} records kept locally,
 * one per item, and sent to the server. A vote is sent to the resource's URL and withdrawn through
 * the update request to the same URL; on success the callback gets the voted item's JSON as the
 * server now has it. The local records are written by the caller once the server has answered.
 */
public abstract class VoteStore<V extends UserItem> extends TypedLoader<V> {

    /**
     * The resource name; resolveUrl appends ".json" to it.
     */
    private final String resource;

    protected VoteStore(Context context, Level level, String featureId, String resource, RecordRepository<V> store) {
        super(context, featureId, level, store);
        this.resource = resource;
    }

    /**
     * Stores the vote as the server has it. A callback, when given, gets the stored record.
     */
    protected void add(V vote, ResultCallback<String> callback) {
        store.save(vote, true);
        if (callback != null) {
            callback.onResult(true, vote.toString());
        }
    }

    protected void vote(Identifiable item, ResultCallback<String> callback) {
        sendToServer(record(item), callback);
    }

    protected void unvote(Identifiable item, ResultCallback<String> callback) {
        sendUpdate(record(item), callback);
    }

    private V record(Identifiable item) {
        // The record holds only these two keys, and the user id is read from preferences for this
        // site on every call, so a change of attendee shows in the next vote.
        String json = new JsonBuilder()
                .put("user_id", AppPreferences.getAttendeeIdentity(context, site))
                .put("item_id", item.getIdentity())
                .build().toString();
        return store.createItem(-1, 0, json);
    }

    @Override
    public String resolveUrl(String id) {
        // The id is not used, so every vote and unvote of this store goes to the same resource URL
        // under the feature's endpoint.
        return site.buildResourceUrl(endpoint, resource + ".json");
    }
}
