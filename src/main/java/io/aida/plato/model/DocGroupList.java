/*
 * Parses an array of document groups in array order and offers access to the first group.
 */
package io.aida.plato.model;

import io.aida.plato.util.Json;

import java.util.ArrayList;

import org.json.JSONArray;

public class DocGroupList extends ArrayList<DocGroup> {

    public DocGroupList(){}

    public DocGroupList(JSONArray array){
        for (int i = 0, len = array.length(); i < len; i++){
            add(new DocGroup(Json.getObject(array, i)));
        }
    }

    public DocGroup getSingle() {
        // Returns the group only when exactly one exists. Zero or several groups give null, unlike
        // getFirst.
        return size() == 1 ? get(0) : null;
    }

    /**
     * Returns the first group, or null when there is none.
     */
    public DocGroup getFirst() {
        return size() > 0 ? get(0) : null;
    }
}
