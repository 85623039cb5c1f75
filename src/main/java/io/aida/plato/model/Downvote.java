/*
 * A downvote record whose fields UserItem parses.
 */
package io.aida.plato.model;

import org.json.JSONObject;

/**
 * One user's downvote of one item: {"user_id": ..., "item_id": ...}.
 */
public class Downvote extends UserItem {

    public Downvote(JSONObject json) {
        super(json);
    }
}
