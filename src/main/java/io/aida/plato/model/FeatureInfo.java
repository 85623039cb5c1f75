/*
 * Reads a feature's contact details, cover images, coordinates and info tabs from one JSON object
 * in the constructor. Each tab is built as an InfoTab tagged with this info's id, so it can be
 * traced back to it.
 */
package io.aida.plato.model;

import io.aida.plato.util.Json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Contact details, cover, map position and tabs of a feature. Missing details stay null.
 */
public class FeatureInfo extends JsonModel {

    private final String id;
    private final CoverConfig cover;
    private final String phone;
    private final String email;
    private final String website;
    /**
     * Latitude and longitude are kept as the strings the JSON holds, and any number parsing is
     * left to callers.
     */
    private final String latitude;
    private final String longitude;
    private final List<InfoTab> tabs = new ArrayList<>();

    /**
     * Each tab belongs to this feature info's id.
     */
    public FeatureInfo(JSONObject json) {
        super(json.toString());
        // Read before the tabs, since each tab is given this id.
        id = Json.getString(json, "id");
        // An empty cover array gives a CoverConfig whose isEmpty is true.
        cover = new CoverConfig(Json.getArray(json, "cover"));
        phone = Json.getString(json, "phone");
        email = Json.getString(json, "email");
        website = Json.getString(json, "website");
        latitude = Json.getString(json, "latitude");
        longitude = Json.getString(json, "longitude");
        // Tabs are appended in array order; an empty array gives no tabs.
        JSONArray tabArray = Json.getArray(json, "tabs");
        for (int i = 0, len = tabArray.length(); i < len; i++) {
            tabs.add(new InfoTab(Json.getObject(tabArray, i), id));
        }
    }

    /**
     * The cover images, for CoverImageView.setCover.
     */
    public CoverConfig getCoverUrl() {
        return cover;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getWebsite() {
        return website;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    /**
     * In feature order.
     */
    public List<InfoTab> getTabs() {
        return tabs;
    }
}
