/*
 * Finds a level's module by id through a ContentLoader. Nothing is cached: each call builds a new
 * ContentLoader and asks it for the event again, so a lookup reflects what the loader returns at
 * that moment.
 */
package io.aida.plato.activities.common;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.download.ContentLoader;
import io.aida.plato.model.ContentModule;

/**
 * The modules (features) of a level, read from its stored event when one is looked up.
 */
public class Features {

    private final Context context;
    private final Level level;

    public Features(Context context, Level level) {
        this.context = context;
        this.level = level;
    }

    /**
     * The module with this id, or null when the event has none.
     */
    public ContentModule findById(String id) {
        return new ContentLoader(context, level).getEvent().getModules().findById(id);
    }
}
