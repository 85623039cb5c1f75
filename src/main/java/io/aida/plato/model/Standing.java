/*
 * Reads a standing's title, image URL and colour key from JSON. The colour key is kept as text,
 * and turning it into a colour is left to the code that draws it.
 */
package io.aida.plato.model;

import io.aida.plato.util.Json;

import org.json.JSONObject;

/**
 * A user's standing: a title with an image, drawn in the colour named by its colour key.
 */
public class Standing extends JsonModel {

    private final String title;
    private final String imageUrl;
    private final String colorKey;

    public Standing(JSONObject json) {
        super(json.toString());
        title = Json.getString(json, "title");
        imageUrl = Json.getString(json, "image_url");
        colorKey = Json.getString(json, "color_key");
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getColorKey() {
        return colorKey;
    }
}
