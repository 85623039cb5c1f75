package io.aida.plato.activities.forum;

import io.aida.plato.model.PostPayload;

import org.json.JSONObject;

/**
 * Reads flags that say whether a post payload carries text or an image.
 */
public class PostContent {
    private PostPayload post;

    public PostContent(PostPayload post) {
        // A null payload becomes an empty one, so the getters need no null checks.
        if(post == null) {
            this.post = new PostPayload(new JSONObject());
        } else {
            this.post = post;
        }
    }

    /**
     * Missing flags default to true, so an empty payload reports both text and image.
     */
    public boolean hasText() {
        return post.getBoolean("post_text", true);
    }

    public boolean hasImage() {
        return post.getBoolean("post_image", true);
    }

    public boolean hasContent() {
        return hasImage() || hasText();
    }
}
