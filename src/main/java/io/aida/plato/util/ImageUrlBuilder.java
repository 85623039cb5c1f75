/*
 * Collects JSON objects into one array. build returns that same array, not a copy, so later adds
 * still change it.
 */
package io.aida.plato.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds a JSON array of objects in the order they are added. url(u) adds one cover image in the
 * form CoverConfig reads, {"url": u}.
 */
public class ImageUrlBuilder {

    private final JSONArray array = new JSONArray();

    public ImageUrlBuilder add(JSONObject item) {
        array.put(item);
        return this;
    }

    public ImageUrlBuilder url(String url) {
        // For example, url("a.png") adds {"url":"a.png"}.
        return add(new JsonBuilder().put("url", url).build());
    }

    public JSONArray build() {
        return array;
    }
}
