/*
 * Keeps a list of events on the device through a SavedEventRepository, for one level id. add
 * stores a new row, and update overwrites the row with a given row id. fetchAll and
 * getCachedEvents both read the whole list, the first through an ActivityCallback, the second
 * directly.
 */
package io.aida.plato.download;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.download.base.ListRepository;
import io.aida.plato.model.Event;
import io.aida.plato.model.EventList;
import io.aida.plato.repository.SavedEventRepository;

/**
 * The events saved on this device under one level id, in the order they were added. Nothing is
 * sent to the server.
 */
public class EventStore extends ListRepository<Event, EventList> {

    public EventStore(Context context, String id, Level level) {
        // Both flags are false; the id serves both as the list's id and as the saved event
        // repository's key.
        super(context, id, level, new SavedEventRepository(context, level, id), false, false);
    }

    /**
     * Saved events are never sent, because autoSync is off.
     */
    @Override
    public String resolveUrl(String id) {
        return null;
    }

    public void fetchAll(ActivityCallback<EventList> callback) {
        loadList(callback);
    }

    public EventList getCachedEvents() {
        return listLocal();
    }

    public void add(Event event, boolean synced) {
        storeLocal(event, synced);
    }

    /**
     * Replaces the saved row with this order (its row id) by the given event.
     */
    public void update(Event event, long order, boolean synced) {
        // Writing with an existing row id replaces that row in place instead of adding a new one
        // at the end.
        storeLocalWithId(event, order, synced);
    }
}
