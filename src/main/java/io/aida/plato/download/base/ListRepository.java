/*
 * Base for keeping a feature's list of entities in a local MultiFeatureRepository and pushing
 * changed items to the server. Items are saved locally first, with a flag saying whether the
 * server already has them. sendToServer uploads one item and marks it synced on success, and
 * syncAll resends every dirty item. Every upload is gated by autoSync, so with it off items are
 * stored but never sent. jsonBody, fixed at construction, chooses between form parameters and a
 * JSON body, and subclasses supply resolveUrl to map an item id to its upload URL.
 */
package io.aida.plato.download.base;

import android.content.Context;

import com.arasthel.asyncjob.AsyncJob;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.ion.builder.Builders;

import io.aida.plato.AppPreferences;
import io.aida.plato.Level;
import io.aida.plato.model.Entity;
import io.aida.plato.model.User;
import io.aida.plato.download.ActivityCallback;
import io.aida.plato.download.ResultCallback;
import io.aida.plato.download.UserLoader;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.ResponseHandler;
import io.aida.plato.repository.MultiFeatureRepository;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ListRepository<I extends Entity, T extends ArrayList<I>> {

    /**
     * The constructor always overwrites this default. When it is false, saveAndSync, syncAll and
     * sendToServer send nothing.
     */
    protected boolean autoSync = false;

    protected final Context context;
    protected final Level site;
    protected final MultiFeatureRepository<I, T> store;
    protected final String endpoint;
    protected final UserLoader userLoader;
    /**
     * Chooses the upload format in sendToServer: false sends form body parameters, and true posts
     * a JSON object body.
     */
    private boolean jsonBody;

    public ListRepository(final Context context, String endpoint, Level site,
                          MultiFeatureRepository<I, T> repository, boolean autoSync,
                          boolean jsonBody) {
        this.context = context;
        this.endpoint = endpoint;
        this.site = site;
        this.store = repository;
        this.jsonBody = jsonBody;
        this.userLoader = new UserLoader(context, site);
        this.autoSync = autoSync;
    }

    /**
     * Maps an item id to the URL the item is uploaded to. It is called once per upload with
     * item.getId().
     */
    public abstract String resolveUrl(String id);

    /**
     * The item is stored as not yet saved to the server before the upload, so a failed or skipped
     * upload still leaves the local copy in place, flagged unsaved. With autoSync off the callback
     * is never called.
     */
    public void saveAndSync(I item, ResultCallback<String> callback) {
        store.save(item, false);

        sendToServer(item, callback);
    }

    public void storeLocal(I item, boolean isSavedToServer) {
        store.save(item, isSavedToServer);
    }

    /**
     * Replaces the stored row with this row id through updateItem instead of save.
     */
    public void storeLocalWithId(I item, long rowId, boolean isSavedToServer) {
        store.updateItem(item, rowId, isSavedToServer);
    }

    /**
     * Looks up by id through store.load, and the result has the list type T.
     */
    public T findLocal(final String id) {
        return store.load(id);
    }

    /**
     * Returns the stored list for this feature via getByFeature.
     */
    public T listLocal() {
        return store.getByFeature();
    }

    /**
     * Reads listLocal in a background job and always reports success to the callback, even for an
     * empty or null list.
     */
    public void loadList(final ActivityCallback<T> callback) {
        new AsyncJob.AsyncJobBuilder<T>()
                .doInBackground(new AsyncJob.AsyncAction<T>() {
                    @Override
                    public T doAsync() {
                        return listLocal();
                    }
                })
                .doWhenFinished(new AsyncJob.AsyncResultAction<T>() {
                    @Override
                    public void onResult(T result) {
                        callback.onComplete(true, result);
                    }
                })
                .create()
                .start();
    }

    /**
     * Resends each item the store reports as dirty, with no callback, so results show only through
     * markSynced. With autoSync off nothing happens.
     */
    public void syncAll() {
        if (autoSync) {
            for (I item : store.getDirty()) {
                sendToServer(item, null);
            }
        }
    }

    /**
     * Does nothing at all when autoSync is off, including never calling the callback. The form
     * branch passes each top-level JSON key of item.toString() to setBodyParameter, then device_id. A parse error
     * is only printed, and the request is still sent. The store marks the item synced only on
     * success. The callback may be null.
     */
    public void sendToServer(final I item, final ResultCallback<String> callback) {
        if (autoSync) {
            User user = userLoader.getUser();
            if (!jsonBody) {
                Builders.Any.B builder = RequestFactory.create(context.getApplicationContext(), site, user).load(resolveUrl(item.getId()));
                try {
                    JSONObject json = new JSONObject(item.toString());
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        builder.setBodyParameter(key, json.getString(key));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // device_id comes from AppPreferences and is added after the item's own keys, just
                // before the request is sent as a string with its response.
                builder.setBodyParameter("device_id", AppPreferences.getDeviceId(context)).asString().withResponse()
                        .setCallback(new ResponseHandler(site) {
                            @Override
                            protected void onFailure(int statusCode, String errorMessage) {
                                if (callback != null) {
                                    callback.onResult(false, null);
                                }
                            }

                            @Override
                            protected void onSuccess(String body) {
                                // The item is marked synced before the callback runs, so a
                                // callback that reads the store already sees it synced.
                                store.markSynced(item);
                                if (callback != null) {
                                    callback.onResult(true, body);
                                }
                            }
                        });

            } else {
                // The JSON branch parses item.toString() with Gson, adds device_id to that object
                // and sends it with post as a JSON body. Success and failure are handled the same
                // way as in the form branch.
                JsonObject postbody = (JsonObject) new JsonParser().parse(item.toString());
                postbody.addProperty("device_id", AppPreferences.getDeviceId(context));
                RequestFactory.create(context.getApplicationContext(), site, user).post(resolveUrl(item.getId())).setJsonObjectBody(postbody).asString().withResponse()
                        .setCallback(new ResponseHandler(site) {
                            @Override
                            protected void onFailure(int statusCode, String errorMessage) {
                                if (callback != null) {
                                    callback.onResult(false, null);
                                }
                            }

                            @Override
                            protected void onSuccess(String body) {
                                store.markSynced(item);
                                if (callback != null) {
                                    callback.onResult(true, body);
                                }
                            }
                        });
            }
        }
    }
}
