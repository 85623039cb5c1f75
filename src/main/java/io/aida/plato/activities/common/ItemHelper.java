/*
 * Resolves label keys to fixed English text from one static table built once, when the class
 * loads. Instances hold no state, so the context and level passed in never change the result, and
 * every helper returns the same text. Callers either translate through an instance or read the
 * shared map directly, as the navigation screens do.
 */
package io.aida.plato.activities.common;

import android.content.Context;

import io.aida.plato.Level;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's labels and messages, looked up by key. A key with no label reads as itself.
 */
public class ItemHelper {

    /**
     * Every label the screens show, by key. The navigation screens read it as their strings.
     */
    public static final Map<String, String> LABELS;

    static {
        // New labels must be put here, before the map is wrapped below; nothing can be added after
        // that.
        Map<String, String> labels = new HashMap<>();
        labels.put("global.labels.done", "Done");
        labels.put("global.message.no_content", "Nothing to show here yet");
        labels.put("global.message.unable_to_allocate_space", "Unable to allocate space on this device");
        labels.put("global.message.image_setting_failure", "Unable to use this image");
        labels.put("global.message.camera_permission", "The camera permission is needed to take a photo");
        labels.put("global.message.storage_permission", "The storage permission is needed to pick a photo");
        labels.put("document.message.loading_failed", "Unable to load the document");
        labels.put("document.message.install_pdf_viewer", "Please install a PDF viewer to open this document");
        labels.put("document.message.document_downloaded", "Document downloaded");
        labels.put("comment.labels.comments_hint", "Write a comment");
        labels.put("comment.message.validation", "Please enter a comment");
        labels.put("comment.message.success", "Comment posted");
        labels.put("comment.message.error", "Unable to post the comment");
        labels.put("comment.message.login_to_post", "Please log in to comment");
        labels.put("comments.action", "Comments");
        labels.put("likes.action", "Likes");
        labels.put("login.alert.message", "Please log in to continue");
        labels.put("post.labels.new", "New post");
        labels.put("post.labels.edit", "Edit post");
        labels.put("post.labels.post", "Post");
        labels.put("post.title.hint", "Title");
        labels.put("post.message.hint", "Write a message");
        labels.put("post.message.validation", "Please enter a message");
        labels.put("post.message.success", "Posted");
        labels.put("post.message.error", "Unable to post, please try again");
        labels.put("post.message.image_not_found", "The image could not be found");
        labels.put("post.message.crop_image_failed", "Unable to crop the image");
        labels.put("timeline.labels.private_message", "Message the organiser");
        labels.put("timeline.labels.upload_photo", "Upload a photo");
        labels.put("timeline.labels.from_gallery", "From gallery");
        labels.put("timeline.labels.take_photo", "Take a photo");
        labels.put("fb.message.error", "Unable to share on Facebook");
        labels.put("contact_organiser.message.success", "Message sent");
        // The map is wrapped read-only, so screens sharing LABELS directly cannot change it; put
        // on the wrapper throws UnsupportedOperationException.
        LABELS = Collections.unmodifiableMap(labels);
    }

    /**
     * Both arguments are ignored and nothing is stored.
     */
    public ItemHelper(Context context, Level level) {
    }

    public String translate(String key) {
        // Example: translate("likes.action") gives "Likes", while an unknown key such as
        // "likes.count" comes back as "likes.count", so a missing label shows its key instead of a
        // blank. A null key gives null.
        String label = LABELS.get(key);
        return label != null ? label : key;
    }
}
