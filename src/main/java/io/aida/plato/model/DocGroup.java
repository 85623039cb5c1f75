/*
 * Reads a document group from JSON: a mode, an identity that defaults to empty, and its documents
 * parsed into a DocList. Of these, only the documents are exposed.
 */
package io.aida.plato.model;

import io.aida.plato.util.Json;

import org.json.JSONObject;

public class DocGroup extends JsonModel {

    private final int mode;
    private final String identity;
    private final DocList docs;

    public DocGroup(JSONObject json) {
        super(json.toString());
        mode = Json.getInt(json, "mode");
        identity = Json.getString(json, "identity", "");
        docs = new DocList(Json.getArray(json, "docs"));
    }

    public DocList getDocs() {
        return docs;
    }
}
