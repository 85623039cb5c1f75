/*
 * Creates and edits the attendee's posts in one feature. createPost gathers the form fields and
 * hands them, with an optional image, to the inherited send, which posts them as multipart.
 * updatePost sends a PUT carrying only the new description. Both replies go through postHandler
 * and reach the caller as a Post2.
 */
package io.aida.plato.download;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.download.base.PostSender;
import io.aida.plato.model.Post2;
import io.aida.plato.util.RequestFactory;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Creates and edits the attendee's posts in a feature.
 */
public class PostService extends PostSender {

    private final String featureId;

    public PostService(Context context, String featureId, Level level) {
        super(context, level);
        this.featureId = featureId;
    }

    /**
     * The image and uuid may be null, for a text post.
     */
    public void createPost(String title, String message, File image, String categoryId, boolean postToFacebook,
                           String uuid, ResultCallback<Post2> callback) {
        // A LinkedHashMap keeps the fields in the order they are put, so the multipart parts go
        // out in that order.
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("title", title);
        fields.put("description", message);
        fields.put("category_id", categoryId);
        fields.put("post_to_facebook", String.valueOf(postToFacebook));
        // A null uuid or category id is dropped by send rather than sent as an empty part.
        fields.put("uuid", uuid);
        send(site.getJsonUrl(featureId, "posts"), fields, image, callback);
    }

    public void updatePost(String message, Post2 post, ResultCallback<Post2> callback) {
        // Edits go to the post's own URL under the feature, e.g. post id 15 gives posts/15.
        RequestFactory.create(context.getApplicationContext(), site, userLoader.getUser())
                .put(site.getJsonUrl(featureId, "posts/" + post.getId()))
                .setBodyParameter("description", message).asString().withResponse()
                .setCallback(postHandler(callback));
    }
}
