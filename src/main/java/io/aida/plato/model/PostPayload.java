/*
 * Wraps a payload JSON object and reads boolean flags from it by key, with a default the caller
 * supplies.
 */
package io.aida.plato.model;

import io.aida.plato.util.Json;

import org.json.JSONObject;

/**
 * Flags of a post payload, read by key.
 */
public class PostPayload {

    private final JSONObject json;

    public PostPayload(JSONObject json) {
        this.json = json;
    }

    /**
     * Returns the default when the flag is missing.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return Json.getBoolean(json, key, defaultValue);
    }
}
