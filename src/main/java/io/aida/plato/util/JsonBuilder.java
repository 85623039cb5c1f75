/*
 * Chains puts onto a JSONObject and turns JSONException into an unchecked
 * IllegalArgumentException.
 */
package io.aida.plato.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds keys to a JSONObject, either a new one or the one it is given.
 */
public class JsonBuilder {

    private final JSONObject json;

    public JsonBuilder() {
        this(new JSONObject());
    }

    public JsonBuilder(JSONObject json) {
        // The given object is not copied, so puts change the caller's JSONObject.
        this.json = json;
    }

    public JsonBuilder put(String key, Object value) {
        try {
            // org.json throws for a null key or a number that is not finite, and a null value
            // removes the key.
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public JSONObject build() {
        return json;
    }
}
