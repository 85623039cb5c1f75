/*
 * The modules of an event in JSON array order, with lookup by id; Event builds it and searches it
 * by type.
 */
package io.aida.plato.model;

import io.aida.plato.util.Json;

import java.util.ArrayList;

import org.json.JSONArray;

@SuppressWarnings("serial")
public class ModuleList extends ArrayList<ContentModule> {

    /**
     * One ContentModule per element, in array order.
     */
    public ModuleList(JSONArray array) {
        for (int i = 0, len = array.length(); i < len; i++) {
            add(new ContentModule(Json.getObject(array, i)));
        }
    }

    /**
     * Returns the first module with an equal id, or null when none matches.
     */
    public ContentModule findById(String id) {
        for (ContentModule module : this) {
            // The id is matched exactly with equals, and the earliest module with that id wins.
            if (module.getId().equals(id)) {
                return module;
            }
        }
        return null;
    }
}
