/*
 * Reads a post from JSON once in the constructor and exposes its fields through getters.
 * getIdentity returns the post id, so a post can be passed wherever an Identifiable is expected,
 * such as when building vote records.
 */
package io.aida.plato.model;

import io.aida.plato.util.Json;

import java.util.Date;

import org.json.JSONObject;

/**
 * A forum or timeline post with comment and upvote counts. The type names where it came from:
 * "Post", "Notification", "Presentation", "PrivateMessage" or "Blog".
 */
public class Post2 extends JsonModel implements Identifiable {

    private final String id;
    private final String featureId;
    private final String type;
    private final String title;
    private final String description;
    private final String sourceName;
    /**
     * Empty rather than null when missing, so views can test its length.
     */
    private final String imageUrl;
    private final int commentsCount;
    private final int upvotesCount;
    private final Date createdAt;

    /**
     * Missing texts become "" and missing counts become 0. A missing id stays null.
     */
    public Post2(JSONObject json) {
        super(json.toString());
        id = Json.getString(json, "id");
        featureId = Json.getString(json, "feature_id");
        type = Json.getString(json, "type");
        title = Json.getString(json, "title", "");
        // The description is also what getBody returns, so both getters always agree.
        description = Json.getString(json, "description", "");
        sourceName = Json.getString(json, "source_name", "");
        imageUrl = Json.getString(json, "image_url", "");
        // Counts are as the server sent them; for example, {"upvotes_count": 4} gives 4, and no
        // key gives 0.
        commentsCount = Json.getInt(json, "comments_count", 0);
        upvotesCount = Json.getInt(json, "upvotes_count", 0);
        // Parsing of the timestamp is left to Json.getDate, and no default is given here.
        createdAt = Json.getDate(json, "created_at");
    }

    public String getId() {
        return id;
    }

    @Override
    public String getIdentity() {
        // Delegates to getId, so vote records built from a post carry the post's id as item_id.
        return getId();
    }

    public String getFeatureId() {
        return featureId;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The post's message, the same text as the description.
     */
    public String getBody() {
        return description;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public int getUpvotesCount() {
        return upvotesCount;
    }

    public Date getCreatedAt() {
        return createdAt;
    }
}
