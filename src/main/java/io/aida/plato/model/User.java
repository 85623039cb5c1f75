/*
 * Reads a user record from JSON once, when the object is built, into fixed fields, while JsonModel
 * keeps the full JSON text. Every text field is read with Json.getString, so a missing key or a
 * JSON null gives null. The nested standing object becomes a Standing.
 */
package io.aida.plato.model;

import io.aida.plato.util.Json;

import org.json.JSONObject;

public class User extends JsonModel {

    private final String id;
    private final String name;
    private final String email;
    private final String roleId;
    private final String avatarColor;
    private final Standing standing;

    /**
     * An empty object gives a user with no id, name or email. The standing stays null when
     * "standing" is absent.
     */
    public User(JSONObject json) {
        super(json.toString());
        id = Json.getString(json, "id");
        name = Json.getString(json, "name");
        email = Json.getString(json, "email");
        roleId = Json.getString(json, "role_id");
        avatarColor = Json.getString(json, "avatar_color");
        // Json.getObject also gives null when "standing" holds something other than an object,
        // such as a string, so the standing is then null too.
        JSONObject standingObj = Json.getObject(json, "standing", null);
        standing = standingObj != null ? new Standing(standingObj) : null;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getAvatarColor() {
        return avatarColor;
    }

    public Standing getStanding() {
        return standing;
    }
}
