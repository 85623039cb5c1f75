/*
 * The sections of one info tab in JSON array order; InfoTab builds it from its "sections" array.
 */
package io.aida.plato.model;

import io.aida.plato.util.Json;

import java.util.ArrayList;

import org.json.JSONArray;

@SuppressWarnings("serial")
public class SectionList extends ArrayList<SectionItem> {

    /**
     * One SectionItem per element, in array order.
     */
    public SectionList(JSONArray array) {
        for (int i = 0, len = array.length(); i < len; i++) {
            add(new SectionItem(Json.getObject(array, i)));
        }
    }
}
