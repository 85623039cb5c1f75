/*
 * Wraps the response that carries a feature's info; getFeatureInfo returns null when there is
 * none, so callers must check.
 */
package io.aida.plato.model;

import io.aida.plato.util.Json;

import org.json.JSONObject;

/**
 * The info of a feature, under the "info" key. Empty results hold no feature info.
 */
public class InfoResult extends JsonModel {

    private final FeatureInfo featureInfo;

    public InfoResult() {
        // Built from the text "{}" so that toString and equality still work on an empty result.
        super("{}");
        featureInfo = null;
    }

    public InfoResult(JSONObject json) {
        super(json.toString());
        JSONObject infoObj = Json.getObject(json, "info", null);
        featureInfo = infoObj != null ? new FeatureInfo(infoObj) : null;
    }

    public FeatureInfo getFeatureInfo() {
        return featureInfo;
    }
}
