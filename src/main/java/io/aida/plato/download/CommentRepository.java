package io.aida.plato.download;

import android.content.Context;

import io.aida.plato.AppConfig;
import io.aida.plato.Level;
import io.aida.plato.model.CommentList;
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
    private final UserLoader userLoader;

    protected CommentRepository(Context context, Level level, String featureId, String resource) {
        this.context = context;
        this.level = level;
        this.featureId = featureId;
        this.resource = resource;
        this.userLoader = new UserLoader(context, level);
    }

    private String commentsResource(String identity) {
        return resource + "/" + identity + "/comments";
    }

    public void getComments(String identity, final ResultCallback<CommentList> callback) {
        String url = level.buildPublishedUrl(featureId, commentsResource(identity), "", "", String.valueOf(AppConfig.getPageLimit()));

        RequestFactory.create(context.getApplicationContext(), level, userLoader.getUser()).a(url).asString().withResponse()
                .setCallback(new ResponseHandler(level) {
                    @Override
                    protected void onFailure(int statusCode, String errorMessage) {
                        callback.onResult(false, null);
                    }

                    @Override
                    protected void onSuccess(String body) {
                        try {
                            callback.onResult(true, new CommentList(new JSONArray(body)));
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
        String url = level.getJsonUrl(featureId, commentsResource(identity));

        RequestFactory.create(context.getApplicationContext(), level, userLoader.getUser()).a(url)
                .setBodyParameter("text", text).asString().withResponse()
                .setCallback(new ResponseHandler(level) {
                    @Override
                    protected void onFailure(int statusCode, String errorMessage) {
                        callback.onResult(false, null);
                    }

                    @Override
                    protected void onSuccess(String body) {
                        callback.onResult(true, body);
                    }
                });
    }
}
