/*
 * A list of documents built from a JSON array, with lookup by document id.
 */
package io.aida.plato.model;

import io.aida.plato.util.Json;

import java.util.ArrayList;

import org.json.JSONArray;

@SuppressWarnings("serial")
public class DocList extends ArrayList<Document> {

    /**
     * One Document per element, in array order.
     */
    public DocList(JSONArray array) {
        for (int i = 0, len = array.length(); i < len; i++) {
            add(new Document(Json.getObject(array, i)));
        }
    }

    /**
     * Returns the first document with an equal id, or null when none matches.
     */
    public Document findById(String id) {
        for (Document document : this) {
            // Each document's id is compared with equals, so matching is exact and case-sensitive,
            // and the first match in list order wins.
            if (document.getId().equals(id)) {
                return document;
            }
        }
        return null;
    }
}
