/*
 * Fetches and stores the single info item of a feature under the infos name, with path info. fetch
 * asks the server through loadItem; load hands the stored copy to an ActivityCallback.
 */
package io.aida.plato.download;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.data.repository.ItemRepository;
import io.aida.plato.download.base.SingleItemLoader;
import io.aida.plato.model.InfoResult;
import io.aida.plato.util.Json;

/**
 * The info of an Info feature. With nothing stored the result is empty.
 */
public class InfoLoader extends SingleItemLoader<InfoResult> {

    public InfoLoader(Context context, String featureId, Level level) {
        super(context, featureId, level, new ItemRepository<InfoResult>(context, level, "infos", featureId) {
            @Override
            protected InfoResult parse(String json) {
                // Any stored text goes through Json.parse; only a null string skips parsing and
                // yields a default InfoResult.
                return json == null ? new InfoResult() : new InfoResult(Json.parse(json));
            }
        });
    }

    public void fetch(ResultCallback<InfoResult> callback) {
        loadItem(callback);
    }

    public void load(ActivityCallback<InfoResult> callback) {
        loadCached(callback);
    }

    @Override
    protected String getPath() {
        return "info";
    }
}
