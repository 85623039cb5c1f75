/*
 * Reads an event and all its parts from one JSON object in the constructor, and the parts are
 * nested static classes that each read their own sub-object. An event is identified by its Level,
 * built from its platform, domain and organisation ids, and EventList uses that level to find and
 * replace events. getKey gives the organisation id to the repositories, and getOrder gives the row
 * id inherited from Entity.
 */
package io.aida.plato.model;

import io.aida.plato.Level;
import io.aida.plato.util.Json;
import io.aida.plato.util.StringUtils;

import org.json.JSONObject;

/**
 * An event: one organisation of a platform domain, with its settings, info, media, standing
 * settings and modules. The parts are built from empty objects when their keys are missing, so
 * their getters never return null. The order is the event's database row id.
 */
public class Event extends Entity {

    /**
     * Filled from the JSON's "id"; it is the event's key and the last part of its level.
     */
    private final String organisationId;
    private final String domainId;
    private final String platformId;
    private final String name;
    private final boolean sharesIdentity;
    private final Settings settings;
    private final Info info;
    private final Media media;
    private final StandingSettings standingSettings;
    private final ModuleList modules;

    public Event(JSONObject json) {
        super(json.toString());
        organisationId = Json.getString(json, "id");
        domainId = Json.getString(json, "domain_id");
        platformId = Json.getString(json, "platform_id");
        name = Json.getString(json, "name");
        // A missing "shares_identity" means the event does not share identity.
        sharesIdentity = Json.getBoolean(json, "shares_identity", false);
        settings = new Settings(Json.getObject(json, "settings", new JSONObject()));
        info = new Info(Json.getObject(json, "info", new JSONObject()));
        media = new Media(Json.getObject(json, "media", new JSONObject()));
        standingSettings = new StandingSettings(Json.getObject(json, "standing_settings", new JSONObject()));
        // Modules are parsed in array order, which is also the order findByType searches them in.
        modules = new ModuleList(Json.getArray(json, "modules"));
    }

    /**
     * The key is the organisation id, so stored copies of one event share a key.
     */
    @Override
    public String getKey() {
        return organisationId;
    }

    public Level getLevel() {
        // EventList compares these levels with equals to decide which listed event a given event
        // stands for.
        return Level.of(platformId, domainId, organisationId);
    }

    public long getOrder() {
        // This is the Entity row id, -1 until the event has a stored row or setId is called.
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean sharesIdentity() {
        return sharesIdentity;
    }

    public Settings getSettings() {
        return settings;
    }

    public Info getInfo() {
        return info;
    }

    public Media getMedia() {
        return media;
    }

    public StandingSettings getStandingSettings() {
        return standingSettings;
    }

    public ModuleList getModules() {
        return modules;
    }

    /**
     * Returns the first module of the type, or null when there is none.
     */
    public ContentModule findByType(String type) {
        // Iteration follows the module list, so when two modules share a type the earlier one in
        // the JSON array wins.
        for (ContentModule module : modules) {
            if (module.isType(type)) {
                return module;
            }
        }
        return null;
    }

    /**
     * Navigation type 1 is the drawer, 2 the marketplace, anything else top tabs. A missing login
     * type becomes "", which opens the default login.
     */
    public static class Settings {

        private final int navigationType;
        private final String loginType;

        public Settings(JSONObject json) {
            // Example: {"navigation_type": 2} gives 2, and an empty settings object gives 0.
            navigationType = Json.getInt(json, "navigation_type", 0);
            loginType = Json.getString(json, "login_type", "");
        }

        public int getNavigationType() {
            return navigationType;
        }

        public String getLoginType() {
            return loginType;
        }
    }

    /**
     * Icon URL and short description from the event's "info" object.
     */
    public static class Info {

        private final String iconUrl;
        private final String shortDescription;

        public Info(JSONObject json) {
            iconUrl = Json.getString(json, "icon_url");
            shortDescription = Json.getString(json, "short_description");
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getShortDescription() {
            return shortDescription;
        }
    }

    /**
     * The splash image and gif are file names inside the level's directory.
     */
    public static class Media {

        private final String iconUrl;
        private final String imageName;
        private final String gifName;

        public Media(JSONObject json) {
            iconUrl = Json.getString(json, "icon_url");
            imageName = Json.getString(json, "image_name");
            gifName = Json.getString(json, "gif_name");
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getImageName() {
            return imageName;
        }

        public String getGifName() {
            return gifName;
        }

        /**
         * True only for a gif name that StringUtils counts as not empty.
         */
        public boolean hasGif() {
            return StringUtils.isNotEmpty(gifName);
        }
    }

    /**
     * Whether standings are on; an empty or missing object turns them off.
     */
    public static class StandingSettings {

        private final boolean standingsEnabled;

        public StandingSettings(JSONObject json) {
            standingsEnabled = Json.getBoolean(json, "standings_enabled", false);
        }

        public boolean isStandingsEnabled() {
            return standingsEnabled;
        }
    }
}
