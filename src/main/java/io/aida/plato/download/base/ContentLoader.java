/*
 * Base for loaders that fetch one item of type T for a level from a server endpoint and keep it in
 * a LevelRepository cache. Subclasses supply only getPath. buildUrl and buildJsonUrl combine that
 * path with the endpoint and choose draft or published URLs from the app's author and publish
 * modes. loadWithParams and loadItem fetch that URL with the current user's request and turn the
 * body into T, and loadJson returns the raw body for one id. loadCached and refreshCache read or
 * clear the cache without any request.
 */
package io.aida.plato.download.base;

import android.content.Context;

import com.arasthel.asyncjob.AsyncJob;

import io.aida.plato.AppConfig;
import io.aida.plato.AppPreferences;
import io.aida.plato.Level;
import io.aida.plato.model.User;
import io.aida.plato.download.ActivityCallback;
import io.aida.plato.download.ResultCallback;
import io.aida.plato.download.UserLoader;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.ResponseHandler;
import io.aida.plato.repository.LevelRepository;

public abstract class ContentLoader<T> implements Fetcher<T> {

    protected final UserLoader userLoader;
    /**
     * The cache is not final, so a subclass may replace it after construction. Every parse, load
     * and delete below goes through whichever repository the field holds at that moment.
     */
    protected LevelRepository<T> cache;
    protected final Context context;
    protected String endpoint;
    protected final Level site;

    public ContentLoader(Context context, String endpoint, Level site, LevelRepository<T> cache) {
        this.context = context;
        this.endpoint = endpoint;
        this.site = site;
        this.cache = cache;
        // Each loader builds its own UserLoader for the same context and level, and the current
        // user is read again at the start of every request.
        userLoader = new UserLoader(context, site);
    }

    @Override
    public void loadWithParams(String startDate, String endDate, final ResultCallback<T> callback) {
        User user = userLoader.getUser();

        String url = buildUrl(startDate, endDate);

        RequestFactory.create(context.getApplicationContext(), site, user).load(url).asString().withResponse()
                .setCallback(new ResponseHandler(site) {
                    @Override
                    protected void onFailure(int statusCode, String errorMessage) {
                        callback.onResult(false, null);
                    }

                    @Override
                    protected void onSuccess(String body) {
                        T item = cache.load(body);
                        callback.onResult(true, item);
                    }
                });
    }

    /**
     * Requests the URL with empty start and end dates. On success the body is saved through
     * parseItem in a background AsyncJob, and the callback gets true with the saved item once that
     * job finishes. On failure it gets false and null straight away.
     */
    public void loadItem(final ResultCallback<T> callback) {
        User user = userLoader.getUser();

        String url = buildUrl("", "");

        RequestFactory.create(context.getApplicationContext(), site, user).load(url).asString().withResponse()
                .setCallback(new ResponseHandler(site) {
                    @Override
                    protected void onFailure(int statusCode, String errorMessage) {
                        callback.onResult(false, null);
                    }

                    @Override
                    protected void onSuccess(final String body) {
                        new AsyncJob.AsyncJobBuilder<T>()
                                .doInBackground(new AsyncJob.AsyncAction<T>() {
                                    @Override
                                    public T doAsync() {
                                        return parseItem(body);
                                    }
                                })
                                .doWhenFinished(new AsyncJob.AsyncResultAction<T>() {
                                    @Override
                                    public void onResult(T result) {
                                        callback.onResult(true, result);
                                    }
                                })
                                .create()
                                .start();
                    }
                });
    }

    /**
     * Fetches one resource by id and hands the raw response string to the callback without
     * touching the cache.
     */
    public void loadJson(final String id, final ResultCallback<String> callback) {
        User user = userLoader.getUser();

        String url = buildJsonUrl(id);

        RequestFactory.create(context.getApplicationContext(), site, user).load(url).asString().withResponse()
                .setCallback(new ResponseHandler(site) {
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

    /**
     * Only author mode decides the is_published flag here; publish mode is not consulted, unlike
     * buildUrl. For example, outside author mode, with getPath returning items and id 42, the
     * resource string is items/42.json?is_published=true, which site.buildResourceUrl combines
     * with the endpoint.
     */
    protected String buildJsonUrl(String id) {
        if (AppConfig.isAuthorMode())
            return site.buildResourceUrl(endpoint, String.format("%s/%s.json?is_published=false", getPath(), id));
        else
            return site.buildResourceUrl(endpoint, String.format("%s/%s.json?is_published=true", getPath(), id));
    }

    protected String buildUrl(String startDate, String endDate) {
        // Drafts are requested only when author mode is on and publish mode is off for this level.
        // With author mode off, or with both on, the published URL is built, and both URLs carry
        // the page limit as the last argument.
        if (AppConfig.isAuthorMode() && !AppPreferences.isPublishMode(context, site)) {
            return site.buildDraftsUrl(endpoint, getPath(), startDate, endDate, pageLimit());
        } else {
            return site.buildPublishedUrl(endpoint, getPath(), startDate, endDate, pageLimit());
        }
    }

    /**
     * Deletes the cached data inside a transaction. The transaction is marked successful only if
     * delete returns normally, and endTransaction runs in the finally block either way.
     */
    public void refreshCache() {
        cache.beginTransaction();
        try {
            cache.delete();
            cache.setTransactionSuccessful();
        } finally {
            cache.endTransaction();
        }
    }

    /**
     * Reads the cache in a background job and always reports success, even when getCached yields
     * null.
     */
    public void loadCached(final ActivityCallback<T> callback) {
        new AsyncJob.AsyncJobBuilder<T>()
                .doInBackground(new AsyncJob.AsyncAction<T>() {
                    @Override
                    public T doAsync() {
                        return getCached();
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
     * The configured page limit, sent as the count.
     */
    protected String pageLimit() {
        return String.valueOf(AppConfig.getPageLimit());
    }

    /**
     * Saves the raw body into the cache inside a transaction and returns what save produced.
     * loadItem calls it from its background job, not from the response callback.
     */
    protected T parseItem(String body) {
        cache.beginTransaction();
        try {
            T item = cache.save(body);
            cache.setTransactionSuccessful();
            return item;
        } finally {
            cache.endTransaction();
        }
    }

    /**
     * Returns whatever the cache holds now via loadCurrent, with no network request.
     */
    public T getCached() {
        return cache.loadCurrent();
    }

    protected abstract String getPath();

}
