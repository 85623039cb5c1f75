/*
 * Fetches and stores one feature's web page under the pages name, with path page. observe asks the
 * server through loadItem; fetch only reads the stored copy through loadCached.
 */
package io.aida.plato.download;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.data.repository.ItemRepository;
import io.aida.plato.download.base.SingleItemLoader;
import io.aida.plato.model.Feature;
import io.aida.plato.util.Json;

import org.json.JSONObject;

/**
 * The web page feature. With nothing stored the feature has no page.
 */
public class PageLoader extends SingleItemLoader<Feature> {

    public PageLoader(Context context, String featureId, Level level) {
        super(context, featureId, level, new ItemRepository<Feature>(context, level, "pages", featureId) {
            @Override
            protected Feature parse(String json) {
                // A null string becomes an empty JSON object, so parse always returns a Feature,
                // never null.
                return new Feature(json == null ? new JSONObject() : Json.parse(json));
            }
        });
    }

    public void observe(ResultCallback<Feature> callback) {
        loadItem(callback);
    }

    public void fetch(ActivityCallback<Feature> callback) {
        loadCached(callback);
    }

    @Override
    protected String getPath() {
        return "page";
    }
}
