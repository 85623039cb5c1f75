/*
 * Base of the module list loaders. A JsonRepository under the subclass's table name and endpoint
 * keeps the raw reply, and getPath returns the fixed path given at construction for building the
 * URL.
 */
package io.aida.plato.download.base;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.data.repository.JsonRepository;
import io.aida.plato.download.ResultCallback;

/**
 * Fetches the published list of one module and keeps it, as the server sent it, in the table of
 * the subclass, one row per module.
 */
public abstract class ModuleLoader extends SingleItemLoader<String> {

    private final String path;

    protected ModuleLoader(Context context, String endpoint, Level site, String tableName, String path) {
        super(context, endpoint, site, new JsonRepository(context, site, tableName, endpoint));
        this.path = path;
    }

    /**
     * Starts the fetch and returns at once. The list is stored when it arrives.
     */
    public void load() {
        // The callback is empty; readers use the stored copy once it arrives.
        loadItem(new ResultCallback<String>() {
            @Override
            public void onResult(boolean success, String result) {
            }
        });
    }

    @Override
    protected String getPath() {
        return path;
    }
}
