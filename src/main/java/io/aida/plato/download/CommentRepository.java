/*
 * Reads and writes the comments and likes of one item of a server resource. Each subclass only
 * fixes the resource name, and forType picks the subclass from an item type string. getComments
 * and getLikes both go through getList, which builds the published URL, sends the request as the
 * stored user, and parses the body into a JSON array before it is wrapped in a model list.
 * postComment sends the text to the item's JSON comments URL. Every call answers asynchronously
 * through a ResultCallback, with false and null on failure.
 */
package io.aida.plato.download;

import android.content.Context;

import io.aida.plato.AppConfig;
import io.aida.plato.Level;
import io.aida.plato.model.CommentList;
import io.aida.plato.model.UserList;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.ResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The comments of one item of a resource, such as a post, read from and sent to the server. A
 * null feature id gives the organisation-level resource.
 */
public abstract class CommentRepository {

    protected final Context context;
    protected final Level level;
    private final String featureId;
    private final String resource;
    /**
     * Every request reads the stored user at send time through this loader, so a login or logout
     * between calls is picked up.
     */
    private final UserLoader userLoader;

    protected CommentRepository(Context context, Level level, String featureId, String resource) {
        this.context = context;
        this.level = level;
        this.featureId = featureId;
        this.resource = resource;
        this.userLoader = new UserLoader(context, level);
    }

    /**
     * The comments of an item of this type: "Post", "Notification", "Presentation",
     * "PrivateMessage" or "Blog". Any other type has none, and gives null.
     */
    public static CommentRepository forType(Context context, Level level, String type, String featureId) {
        // A null type throws a NullPointerException here, since a switch on a string calls its
        // hashCode.
        switch(type) {
            case "Post":
                return new PostRepository(context,level, featureId);
            case "Notification":
                // The feature id is dropped here: notification comments exist only at the level
                // itself.
                return new NotificationRepository(context,level);
            case "Presentation":
                return new PresentationRepository(context, level, featureId);
            case "PrivateMessage":
                // The feature id is dropped here as well, so private message comments are always
                // read at level scope.
                return new PrivateMessageRepository(context, level);
            case "Blog":
                return new BlogRepository(context, level, featureId);
        }
        return null;
    }

    /**
     * For example resource "posts", identity "42" and list "comments" give "posts/42/comments".
     */
    private String itemResource(String identity, String list) {
        return resource + "/" + identity + "/" + list;
    }

    public void getComments(String identity, final ResultCallback<CommentList> callback) {
        getList(identity, "comments", new ResultCallback<JSONArray>() {
            @Override
            public void onResult(boolean success, JSONArray result) {
                // The list model is built only on success, so a failed read never reaches the
                // model constructor.
                callback.onResult(success, success ? new CommentList(result) : null);
            }
        });
    }

    /**
     * The users who liked the item, read beside its comments.
     */
    public void getLikes(String identity, final ResultCallback<UserList> callback) {
        getList(identity, "likes", new ResultCallback<JSONArray>() {
            @Override
            public void onResult(boolean success, JSONArray result) {
                callback.onResult(success, success ? new UserList(result) : null);
            }
        });
    }

    /**
     * A failed request or a body that is not a JSON array gives false and null.
     */
    private void getList(String identity, String list, final ResultCallback<JSONArray> callback) {
        // Reads go to the published URL with the configured page limit, while postComment writes
        // to the JSON URL of the same item resource.
        String url = level.buildPublishedUrl(featureId, itemResource(identity, list), "", "", String.valueOf(AppConfig.getPageLimit()));

        // Passing the application context keeps a pending request from holding on to a short-lived
        // context such as an activity.
        RequestFactory.create(context.getApplicationContext(), level, userLoader.getUser()).load(url).asString().withResponse()
                .setCallback(new ResponseHandler(level) {
                    @Override
                    protected void onFailure(int statusCode, String errorMessage) {
                        callback.onResult(false, null);
                    }

                    @Override
                    protected void onSuccess(String body) {
                        try {
                            callback.onResult(true, new JSONArray(body));
                        } catch (JSONException e) {
                            callback.onResult(false, null);
                        }
                    }
                });
    }

    /**
     * On success the callback gets the server's JSON reply, the commented item as it now is.
     */
    public void postComment(String identity, String text, final ResultCallback<String> callback) {
        // No page limit here: one comment is written, not a page of them read.
        String url = level.getJsonUrl(featureId, itemResource(identity, "comments"));

        RequestFactory.create(context.getApplicationContext(), level, userLoader.getUser()).load(url)
                .setBodyParameter("text", text).asString().withResponse()
                .setCallback(new ResponseHandler(level) {
                    @Override
                    protected void onFailure(int statusCode, String errorMessage) {
                        callback.onResult(false, null);
                    }

                    @Override
                    protected void onSuccess(String body) {
                        // The raw body is passed on unparsed; the caller must parse it.
                        callback.onResult(true, body);
                    }
                });
    }
}
