/*
 * Reads a document's metadata from JSON; DocList builds these, and the cover is parsed once into a
 * CoverConfig so hasCover and getCover need no reparsing.
 */
package io.aida.plato.model;

import io.aida.plato.util.Json;

import org.json.JSONObject;

/**
 * A PDF document: where to fetch it, the file name it is saved under, and its cover.
 */
public class Document extends JsonModel {

    private final String id;
    private final String title;
    private final String url;
    private final String fileName;
    /**
     * Decides whether the document may be downloaded; it is false unless the JSON says otherwise.
     */
    private final boolean downloadable;
    private final CoverConfig cover;

    /**
     * A missing "is_downloadable" counts as not downloadable.
     */
    public Document(JSONObject json) {
        super(json.toString());
        id = Json.getString(json, "id");
        title = Json.getString(json, "title");
        url = Json.getString(json, "url");
        fileName = Json.getString(json, "file_name");
        downloadable = Json.getBoolean(json, "is_downloadable", false);
        // The cover array becomes a CoverConfig at once, and hasCover is true when it holds at
        // least one image URL.
        cover = new CoverConfig(Json.getArray(json, "cover"));
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    public boolean hasCover() {
        return !cover.isEmpty();
    }

    public CoverConfig getCover() {
        return cover;
    }
}
