/*
 * Keeps a list of events as one JSON array text for each id and parses that text back into an
 * EventList.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.model.Event;
import io.aida.plato.model.EventList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The events saved under one id of a level, such as the events joined in a container. Saved
 * events belong to the device, not to a user, so the user id is always "".
 */
public class SavedEventRepository extends MultiFeatureRepository<Event, EventList> {

    public SavedEventRepository(Context context, Level level, String id) {
        super(context, level, "", id);
        // The table is made after super has opened the database.
        createTable(buildColumns());
    }

    /**
     * No rows give an empty list.
     */
    @Override
    public EventList parse(String json) {
        if (json == null) {
            return new EventList();
        }
        try {
            // A stored array parses in its own element order into the list.
            return new EventList(new JSONArray(json));
        } catch (JSONException e) {
            // Stored text that is not a JSON array is wrapped in an unchecked exception, so
            // callers never handle JSONException.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected String getTableName() {
        return "saved_events";
    }
}
