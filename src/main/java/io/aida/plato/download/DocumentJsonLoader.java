/*
 * Builds document URLs under the level's documents path and hands the raw JSON of one document, by
 * id, to the callback.
 */
package io.aida.plato.download;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.model.Document;

/**
 * Fetches the JSON of one document of the level by its id. Nothing is stored.
 */
public class DocumentJsonLoader extends io.aida.plato.download.base.ContentLoader<Document> {

    public DocumentJsonLoader(Context context, Level level) {
        // Only loadJson is used, which needs no cache.
        super(context, null, level, null);
    }

    /**
     * Callers parse the string themselves; no Document model is built here.
     */
    public void load(String itemId, ResultCallback<String> callback) {
        loadJson(itemId, callback);
    }

    @Override
    protected String getPath() {
        return "documents";
    }
}
