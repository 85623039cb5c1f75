/*
 * Passes its JSON unchanged to UserItem and adds nothing of its own.
 */
package io.aida.plato.model;

import org.json.JSONObject;

/**
 * One user's upvote of one item: {"user_id": ..., "item_id": ...}.
 */
public class Upvote extends UserItem {

    public Upvote(JSONObject json) {
        super(json);
    }
}
