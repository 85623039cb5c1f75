/*
 * Gives all record kinds one parse path: the stored JSON text becomes an object that the
 * subclass's create turns into a record. The attendee identity is read once, when the repository
 * is built.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.AppPreferences;
import io.aida.plato.Level;
import io.aida.plato.model.Entity;
import io.aida.plato.util.Json;

import org.json.JSONObject;

/**
 * Records of the level's attendee within one feature, one per item, in the table it is given.
 * A lookup with no record gives null.
 */
public abstract class RecordRepository<T extends Entity> extends FeatureRepository<T> {

    private final String tableName;

    public RecordRepository(Context context, Level level, String featureId, String tableName) {
        // The identity may be null before login, and a later login does not change the value this
        // instance was given.
        super(context, level, AppPreferences.getAttendeeIdentity(context, level), featureId);
        // Must be set before createTable, which reads it through getTableName.
        this.tableName = tableName;
        createTable(buildColumns());
    }

    protected abstract T create(JSONObject json);

    @Override
    protected T parse(String json) {
        return json == null ? null : create(Json.parse(json));
    }

    @Override
    protected String getTableName() {
        return tableName;
    }
}
