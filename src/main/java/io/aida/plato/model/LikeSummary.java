/*
 * Holds the like count read from a summary object; {"count": 12} gives 12.
 */
package io.aida.plato.model;

import io.aida.plato.util.Json;

import org.json.JSONObject;

public class LikeSummary {

    private final int count;

    /**
     * A missing "count" becomes 0.
     */
    public LikeSummary(JSONObject json) {
        count = Json.getInt(json, "count", 0);
    }

    public int getCount() {
        return count;
    }
}
