/*
 * Turns a JSON array of image objects into a list of their URL strings, built once in the
 * constructor.
 */
package io.aida.plato.model;

import io.aida.plato.util.Json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The cover images of an item, one {"url": ...} object per image, in array order.
 */
public class CoverConfig {

    private final List<String> items = new ArrayList<>();

    public CoverConfig(JSONArray array) {
        for (int i = 0, len = array.length(); i < len; i++) {
            // Only each element's "url" is kept; other keys of the image objects are dropped.
            items.add(Json.getString(Json.getObject(array, i), "url"));
        }
    }

    /**
     * The image URLs.
     */
    public List<String> getItems() {
        return items;
    }

    public boolean isEmpty() {
        return getItems().isEmpty();
    }
}
