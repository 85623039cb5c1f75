/*
 * Links a user id to an item id read from JSON; the item id serves as the entity key.
 */
package io.aida.plato.model;

import io.aida.plato.util.Json;

import org.json.JSONObject;

public class UserItem extends Entity{

    private final String userId;
    private final String itemId;

    public UserItem(JSONObject json) {
        super(json.toString());
        this.userId = Json.getString(json, "user_id");
        this.itemId = Json.getString(json, "item_id");
    }

    @Override
    public String getKey(){
        return itemId;
    }
}
