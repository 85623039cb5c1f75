/*
 * Adds a database row id and a dirty flag to a JSON model; the constructor reads both from the
 * text, and repositories update them through the setters after saving.
 */
package io.aida.plato.model;

import io.aida.plato.util.Json;

import org.json.JSONObject;

/**
 * A JSON model stored as a database row. The row id and dirty flag come from the "database_id"
 * and "dirty" keys that the repositories add to the stored JSON, or are set after a save or load.
 */
public abstract class Entity extends JsonModel {

    protected long id;
    protected boolean dirty;

    public Entity(String json) {
        super(json);
        JSONObject object = Json.parse(json);
        // With no "database_id" the id is -1, which getId then gives back as "-1".
        this.id = object.optLong("database_id", -1);
        // Only the number 1 sets dirty; 0, 2 or a missing key leave it false.
        this.dirty = object.optInt("dirty", 0) == 1;
    }

    /**
     * The key that rows of one item share. It is stored as the item_id column.
     */
    public abstract String getKey();

    public String getItemId() {
        return getKey();
    }

    /**
     * The database row id as text, "-1" when the item has no row.
     */
    public String getId() {
        return String.valueOf(id);
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
