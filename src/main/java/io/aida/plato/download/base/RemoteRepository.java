/*
 * Base for a user's own entities, stored in a UserItemRepository and uploaded one at a time to a
 * URL from resolveUrl. Methods differ in how they order the local store and the request.
 * saveDraftAndPost and postItem save first and upload after, while uploadAndStore and removeRemote
 * send first and store or delete only on success. refreshAll and loadAll resend every dirty item.
 * sendToServer uploads with load and sendUpdate with put, both marking the item synced when the
 * server reports success, and importJson fills the store from a JSON array without any request.
 */
package io.aida.plato.download.base;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.ion.builder.Builders;

import io.aida.plato.AppPreferences;
import io.aida.plato.Level;
import io.aida.plato.model.Entity;
import io.aida.plato.model.User;
import io.aida.plato.download.ResultCallback;
import io.aida.plato.download.UserLoader;
import io.aida.plato.util.Json;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.ResponseHandler;
import io.aida.plato.repository.UserItemRepository;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RemoteRepository<T extends Entity> {

    protected final Context context;
    protected final Level site;
    /**
     * Every method below shares this store. Items are saved with a flag saying whether the server
     * has them, and markSynced runs after each successful upload or update.
     */
    protected final UserItemRepository<T> store;

    private final boolean jsonBody;
    protected final UserLoader userLoader;

    public RemoteRepository(final Context context, Level site, UserItemRepository<T> store) {
        this.context = context;
        this.site = site;
        this.store = store;
        userLoader = new UserLoader(context, site);
        // Items are sent as form parameters; the JSON body branch stays unused.
        jsonBody = false;
    }

    /**
     * Maps an item id to its URL. Uploads call it directly and updates reach it through urlFor.
     */
    public abstract String resolveUrl(String id);

    /**
     * Uploads first and saves locally, flagged as saved to the server, only when the upload
     * succeeds; on failure nothing is stored. The callback is called in both cases, so it must not
     * be null.
     */
    public void uploadAndStore(final T item, final ResultCallback<String> callback) {
        sendToServer(item, new ResultCallback<String>() {
            @Override
            public void onResult(boolean success, String result) {
                if (success) {
                    store.save(item, true);
                }
                callback.onResult(success, result);
            }
        });
    }

    /**
     * Returns resolveUrl unchanged, and sendUpdate builds its URL through this method.
     */
    public String urlFor(String id) {
        return resolveUrl(id);
    }

    /**
     * The item is saved as not yet on the server before the upload, so the local copy exists
     * whatever the outcome. A successful upload then marks it synced.
     */
    public void saveDraftAndPost(final T item, final ResultCallback<String> callback) {

        store.save(item, false);

        sendToServer(item, callback);
    }

    /**
     * Same order as saveDraftAndPost, but with no callback, so the caller learns nothing about the
     * upload.
     */
    public void postItem(final T item) {

        storeLocal(item);

        sendToServer(item, null);
    }

    public void storeLocal(T item) {
        store.save(item, false);
    }

    /**
     * Sends the item with sendUpdate, a put, and deletes the local copy only if that succeeds; a
     * failure keeps it. The callback is called in both cases, so it must not be null.
     */
    public void removeRemote(final T item, final ResultCallback<String> callback) {
        sendUpdate(item, new ResultCallback<String>() {
            @Override
            public void onResult(boolean success, String result) {
                if (success) {
                    removeLocal(item);
                }
                callback.onResult(success, result);
            }
        });
    }

    public void removeLocal(T item) {
        store.delete(item);
    }

    public T findLocal(final String id) {
        return store.find(id);
    }

    /**
     * Resends every dirty item with no callback, and each success marks that item synced.
     */
    public void refreshAll() {
        for (T item : store.getDirty()) {
            sendToServer(item, null);
        }
    }

    /**
     * The callback is called once per dirty item as its upload finishes. It receives that item
     * rather than the server's response, and with no dirty items it is never called.
     */
    public void loadAll(final ResultCallback<T> callback) {
        for (final T item : store.getDirty()) {
            sendToServer(item, new ResultCallback<String>() {
                @Override
                public void onResult(boolean success, String result) {
                    callback.onResult(success, item);
                }
            });
        }
    }

    /**
     * Each entry for which Json.getObject returns an object becomes an item through createItem and
     * is saved as already on the server. Entries that yield null are skipped, so an array of three
     * whose middle entry yields null stores two items, and no request is made.
     */
    public void importJson(final JSONArray sourceArray) {
        for (int i = 0; i < sourceArray.length(); i++) {
            JSONObject sourceObject = Json.getObject(sourceArray, i);
            if (sourceObject != null) {
                final T item = store.createItem(-1L, 0, sourceObject.toString());
                store.save(item, true);
            }
        }
    }

    /**
     * Returns everything in the store via getAll, not only dirty items.
     */
    public ArrayList<T> listLocal() {
        return store.getAll();
    }

    /**
     * The form branch parses item.toString() as JSON and passes each top-level key with its string
     * value to setBodyParameter, then adds device_id. If parsing fails, the error is only printed, and the
     * request still goes out with device_id and any keys added before the failure. The store marks
     * the item synced only on success. The callback may be null.
     */
    public void sendToServer(final T item, final ResultCallback<String> callback) {
        // The user is read when the request is built, so each upload carries whoever is current at
        // that moment.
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
                            // markSynced runs before the callback, so the store already shows the
                            // item synced when the callback reads it.
                            store.markSynced(item);

                            if (callback != null) {
                                callback.onResult(true, body);
                            }
                        }
                    });
        } else {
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

    /**
     * Identical to sendToServer, except the builder starts with put and the URL comes from urlFor,
     * which returns resolveUrl for the same id.
     */
    public void sendUpdate(final T item, final ResultCallback<String> callback) {
        User user = userLoader.getUser();
        if (!jsonBody) {
            Builders.Any.B builder = RequestFactory.create(context.getApplicationContext(), site, user).put(urlFor(item.getId()));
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
                            // A successful update marks the item synced just as an upload does,
                            // and this also happens before the callback runs.
                            store.markSynced(item);

                            if (callback != null) {
                                callback.onResult(true, body);
                            }
                        }
                    });
        } else {

            JsonObject postbody = (JsonObject) new JsonParser().parse(item.toString());
            postbody.addProperty("device_id", AppPreferences.getDeviceId(context));
            RequestFactory.create(context.getApplicationContext(), site, user).put(urlFor(item.getId())).setJsonObjectBody(postbody).asString().withResponse()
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
