/*
 * Immutable view of two flags, read once from the settings object when constructed.
 */
package io.aida.plato.activities.timeline;

import io.aida.plato.util.Json;

import org.json.JSONObject;

/**
 * The posting options of a timeline module, read from its settings. Both are off unless set.
 */
public class TimelineConfig {

    private final boolean imageEnabled;
    private final boolean facebookEnabled;

    public TimelineConfig(JSONObject settings) {
        // The values are copied into primitives, so changes made to settings afterwards do not
        // affect this object.
        imageEnabled = Json.getBoolean(settings, "image_enabled", false);
        facebookEnabled = Json.getBoolean(settings, "facebook_enabled", false);
    }

    public boolean isImageEnabled() {
        return imageEnabled;
    }

    public boolean isFacebookEnabled() {
        return facebookEnabled;
    }
}
