/*
 * Reads one titled text block of an info tab from JSON; SectionList builds these in order.
 */
package io.aida.plato.model;

import io.aida.plato.util.Json;

import org.json.JSONObject;

/**
 * A titled block of text in an info tab. A missing title or body stays null.
 */
public class SectionItem extends JsonModel {

    private final String title;
    private final String body;

    public SectionItem(JSONObject json) {
        super(json.toString());
        title = Json.getString(json, "title");
        body = Json.getString(json, "body");
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
