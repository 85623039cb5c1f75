/*
 * A place read from JSON; equality comes from JsonModel, so LocationList entries compare by their
 * text.
 */
package io.aida.plato.model;

import io.aida.plato.util.Json;

import org.json.JSONObject;

/**
 * A named place. Two locations built from the same JSON are equal.
 */
public class Location extends JsonModel {

    private final String name;

    public Location(JSONObject json) {
        super(json.toString());
        name = Json.getString(json, "name");
    }

    public String getName() {
        return name;
    }
}
