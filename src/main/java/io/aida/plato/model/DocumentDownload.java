/*
 * One stored record per downloaded document, keyed by document id, so a second download of the
 * same document shares the key.
 */
package io.aida.plato.model;

import io.aida.plato.util.Json;

import org.json.JSONObject;

/**
 * Records that a document was downloaded: {"document_id": ...}.
 */
public class DocumentDownload extends Entity {

    private final String documentId;

    public DocumentDownload(JSONObject json) {
        super(json.toString());
        this.documentId = Json.getString(json, "document_id");
    }

    /**
     * The key is the document id, so there is one record per document.
     */
    @Override
    public String getKey() {
        return documentId;
    }
}
