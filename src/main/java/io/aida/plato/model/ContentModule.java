/*
 * Describes one module of an event, read from JSON; Event and ModuleList build these and look them
 * up by type or id.
 */
package io.aida.plato.model;

import io.aida.plato.util.Json;

import org.json.JSONObject;

/**
 * One module (feature) of an event: its id, its type and its settings. The id is also the
 * endpoint its loaders read from.
 */
public class ContentModule extends JsonModel {

    private final String id;
    private final String type;
    private final String name;
    private final JSONObject settings;

    public ContentModule(JSONObject json) {
        super(json.toString());
        id = Json.getString(json, "id");
        type = Json.getString(json, "type");
        name = Json.getString(json, "name");
        // A missing settings object becomes a fresh empty one, so getSettings never returns null.
        settings = Json.getObject(json, "settings", new JSONObject());
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEndpoint() {
        return id;
    }

    /**
     * Exact, case-sensitive match on the type.
     */
    public boolean isType(String type) {
        // A null argument throws a NullPointerException, while a module with a null stored type
        // never matches.
        return type.equals(this.type);
    }

    public JSONObject getSettings() {
        return settings;
    }
}
