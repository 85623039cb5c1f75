/*
 * Keeps the stored string unchanged, as a subclass of ItemRepository.
 */
package io.aida.plato.data.repository;

import android.content.Context;

import io.aida.plato.Level;

/**
 * Keeps the raw JSON of a feature's content as it came from the server. With no row the value is
 * null.
 */
public class JsonRepository extends ItemRepository<String> {

    public JsonRepository(Context context, Level level, String tableName, String featureId) {
        super(context, level, tableName, featureId);
    }

    /**
     * Identity parse: the stored value comes back as it was saved, with no checking.
     */
    @Override
    protected String parse(String json) {
        return json;
    }
}
