/*
 * Base for loaders that fetch a single item of type T for a level and keep it in a cache
 * repository. It follows the same steps as ContentLoader, but has no loadJson or refreshCache and
 * does not implement Fetcher. Subclasses supply getPath, and buildUrl turns it into a draft or
 * published URL. loadItem and loadWithParams request that URL for the current user, while
 * loadCached and getCached read only the cache.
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
import io.aida.plato.data.repository.ItemRepository;
import io.aida.plato.repository.LevelRepository;

public abstract class SingleItemLoader<T> {

    protected final UserLoader userLoader;
    protected LevelRepository<T> cache;
    protected final Context context;
    protected String endpoint;
    protected final Level site;

    /**
     * The cache parameter is an ItemRepository but is stored in a LevelRepository field, and every
     * cache call below uses only that field.
     */
    public SingleItemLoader(Context context, String endpoint, Level site, ItemRepository<T> cache) {
        this.context = context;
        this.endpoint = endpoint;
        this.site = site;
        this.cache = cache;
        userLoader = new UserLoader(context, site);
    }

    /**
     * Uses empty start and end dates. A successful body is saved through parseItem in a background
     * job, and the callback receives the saved item when the job finishes. A failed request
     * reports false and null at once.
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

    protected String buildUrl(String startDate, String endDate) {
        // Drafts come back only when author mode is on and this level is not in publish mode.
        // Every other combination gets the published URL with the page limit.
        if (AppConfig.isAuthorMode() && !AppPreferences.isPublishMode(context, site)) {
            return site.buildDraftsUrl(endpoint, getPath(), startDate, endDate, pageLimit());
        } else {
            return site.buildPublishedUrl(endpoint, getPath(), startDate, endDate, pageLimit());
        }
    }

    /**
     * Unlike loadItem, the body goes through cache.load on the response callback, with no
     * background job and no transaction.
     */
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
     * Always reports success, even when the cache holds nothing.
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
     * save runs inside a transaction that is marked successful only when save returns.
     * endTransaction runs in either case, and the saved item is returned.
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

    public T getCached() {
        return cache.loadCurrent();
    }

    protected abstract String getPath();

}
