/*
 * Sends a private message as a multipart form through the inherited send, with a description, an
 * optional uuid and an optional image, and answers with the stored message as a Post2.
 */
package io.aida.plato.download;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.download.base.PostSender;
import io.aida.plato.model.Post2;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends the attendee's private messages to the organiser of the level.
 */
public class PrivateMessageService extends PostSender {

    public PrivateMessageService(Context context, Level level) {
        super(context, level);
    }

    /**
     * The image may be null.
     */
    public void send(String message, File image, String uuid, ResultCallback<Post2> callback) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("description", message);
        fields.put("uuid", uuid);
        // The null feature id builds the level's own private_messages URL rather than one under a
        // feature.
        send(site.getJsonUrl(null, "private_messages"), fields, image, callback);
    }
}
