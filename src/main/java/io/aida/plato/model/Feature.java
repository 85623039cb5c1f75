/*
 * Reads a feature's optional web page from JSON.
 */
package io.aida.plato.model;

import io.aida.plato.util.Json;

import org.json.JSONObject;

/**
 * A feature with the web page it shows. The page stays null when "page" is absent.
 */
public class Feature extends JsonModel {

    private final Page page;

    public Feature(JSONObject json) {
        super(json.toString());
        // Passing null as the default lets a missing page be told apart from an empty one.
        JSONObject pageObj = Json.getObject(json, "page", null);
        page = pageObj != null ? new Page(pageObj) : null;
    }

    public Page getPage() {
        return page;
    }
}
