/*
 * Parses a blog section from JSON with a title, an id, a position and its published blogs as a
 * post list. The position becomes the sort order for the ordered-model parent.
 */
package io.aida.plato.model;

import io.aida.plato.util.Json;

import org.json.JSONObject;

public class Section extends OrderedModel<Section> {

    private final String title;
    private final String sectionId;
    private final int position;
    private final PostList blogs;

    public Section(JSONObject json) {
        super(json.toString());
        title = Json.getString(json, "title");
        sectionId = Json.getString(json, "id");
        position = Json.getInt(json, "position");
        blogs = new PostList(Json.getArray(json,"published_blogs"));
    }

    public PostList getBlogs() {
        return blogs;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getSortOrder() {
        return position;
    }
}
