/*
 * Immutable message object: both fields are public and final, set once by the constructor, and
 * neither is checked for null.
 */
package io.aida.plato.activities.posts;

/**
 * Posted when a post or comment changed on the server. The content is the item's JSON as the
 * server sent it; the type names the item, such as "Post" or "Comment".
 */
public class PostUpdatedEvent {

    public final String content;
    public final String type;

    public PostUpdatedEvent(String content, String type) {
        this.content = content;
        this.type = type;
    }
}
