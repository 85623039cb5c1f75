/*
 * A web page's URL and whether it needs login, read from JSON; Feature holds one when its JSON has
 * a page.
 */
package io.aida.plato.model;

import io.aida.plato.util.Json;

import org.json.JSONObject;

public class Page extends JsonModel {

    private final String url;
    private final boolean requiresLogin;

    /**
     * A missing "requires_login" means the page opens without login.
     */
    public Page(JSONObject json) {
        super(json.toString());
        url = Json.getString(json, "url");
        requiresLogin = Json.getBoolean(json, "requires_login", false);
    }

    public String getUrl() {
        return url;
    }

    public boolean requiresLogin() {
        return requiresLogin;
    }
}
