/*
 * Turns a JSON array of user objects into a list of User models, building one from each array
 * element in turn.
 */
package io.aida.plato.model;

import io.aida.plato.util.Json;

import java.util.ArrayList;

import org.json.JSONArray;

@SuppressWarnings("serial")
public class UserList extends ArrayList<User> {

    /**
     * One User per element, in array order.
     */
    public UserList(JSONArray array) {
        for (int i = 0, len = array.length(); i < len; i++) {
            add(new User(Json.getObject(array, i)));
        }
    }
}
