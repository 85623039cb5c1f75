/*
 * Reads one info tab's title and sections and records which feature info it came from.
 */
package io.aida.plato.model;

import io.aida.plato.util.Json;

import org.json.JSONObject;

/**
 * One tab of a feature's info: a title and its sections. toString gives the tab's JSON, which the
 * constructor parses back; belongsTo is kept apart from it.
 */
public class InfoTab extends JsonModel {

    private final String title;
    private final SectionList sections;
    private final String belongsTo;

    public InfoTab(JSONObject json, String belongsTo) {
        super(json.toString());
        // A missing title becomes an empty string, so getTitle never returns null.
        this.title = Json.getString(json, "title", "");
        this.sections = new SectionList(Json.getArray(json, "sections"));
        // belongsTo is not part of the JSON text, so two tabs with equal JSON are equal even when
        // they belong to different infos.
        this.belongsTo = belongsTo;
    }

    public String getTitle() {
        return title;
    }

    public SectionList getSections() {
        return sections;
    }

    public String getBelongsTo() {
        return belongsTo;
    }
}
