/*
 * A view record holding just the user and item ids, which UserItem parses.
 */
package io.aida.plato.model;

import org.json.JSONObject;

/**
 * Records that a user opened a document: {"user_id": ..., "item_id": <document id>}.
 */
public class DocumentView extends UserItem {

    public DocumentView(JSONObject json) {
        super(json);
    }
}
