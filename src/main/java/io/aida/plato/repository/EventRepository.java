/*
 * Stores a level's event content as JSON text and parses it back into an Event when it is read.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.model.Event;
import io.aida.plato.util.Json;

/**
 * The content of a level's event, one row per organisation id. No row means no stored event.
 */
public class EventRepository extends LevelRepository<Event> {

    public EventRepository(Context context, Level level) {
        super(context, level);
        // Runs after super returns, because the database is opened in BaseRepository's
        // constructor.
        createTable(buildColumns(level));
    }

    @Override
    protected Event parse(String json) {
        return json == null ? null : new Event(Json.parse(json));
    }

    @Override
    protected String getTableName() {
        return "events";
    }
}
