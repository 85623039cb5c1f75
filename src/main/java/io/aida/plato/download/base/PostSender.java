/*
 * Base for senders of posts and private messages. Subclasses assemble fields and call send, which
 * builds a multipart request as the stored user. Every reply goes through postHandler, which turns
 * the body into a Post2 or reports failure with null.
 */
package io.aida.plato.download.base;

import android.content.Context;

import com.koushikdutta.ion.builder.Builders;

import io.aida.plato.Level;
import io.aida.plato.download.ResultCallback;
import io.aida.plato.download.UserLoader;
import io.aida.plato.model.Post2;
import io.aida.plato.util.Json;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.ResponseHandler;

import java.io.File;
import java.util.Map;

/**
 * Sends the attendee's posts and messages. The server answers with the post as it stored it.
 */
public abstract class PostSender {

    protected final Context context;
    protected final Level site;
    /**
     * Subclasses also use it to attach the current user to their own requests, as updatePost does.
     */
    protected final UserLoader userLoader;

    protected PostSender(Context context, Level site) {
        this.context = context;
        this.site = site;
        this.userLoader = new UserLoader(context, site);
    }

    /**
     * Sends the fields, and the image when there is one (as "image_url"), as a multipart form.
     * Fields with a null value are left out.
     */
    protected void send(String url, Map<String, String> fields, File image, ResultCallback<Post2> callback) {
        // The user is read per request, so a newer login is used without rebuilding the sender.
        Builders.Any.B request = RequestFactory.create(context.getApplicationContext(), site, userLoader.getUser()).load(url);
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (field.getValue() != null) {
                request.setMultipartParameter(field.getKey(), field.getValue());
            }
        }
        // With no image the form carries only the text fields.
        if (image != null) {
            request.setMultipartFile("image_url", image);
        }
        request.asString().withResponse().setCallback(postHandler(callback));
    }

    /**
     * Protected so subclasses that build their own request, such as a PUT, reuse the same reply
     * handling.
     */
    protected ResponseHandler postHandler(final ResultCallback<Post2> callback) {
        return new ResponseHandler(site) {
            @Override
            protected void onFailure(int statusCode, String errorMessage) {
                callback.onResult(false, null);
            }

            @Override
            protected void onSuccess(String body) {
                // The caller gets the parsed reply, not the fields it sent.
                callback.onResult(true, new Post2(Json.parse(body)));
            }
        };
    }
}
