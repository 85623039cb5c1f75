/*
 * Wraps one JSON object as a tag and keeps it as JSON text.
 */
package io.aida.plato.model;

import org.json.JSONObject;

/**
 * A tag on a timed item. Two tags built from the same JSON are equal.
 */
public class Tag extends JsonModel {

    public Tag(JSONObject json) {
        super(json.toString());
    }
}
