/*
 * Binds the shared module loader to the blogs table and the blogs path, so this module's fetched
 * list is stored there.
 */
package io.aida.plato.download;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.download.base.ModuleLoader;

/**
 * The blogs of a Blogs module.
 */
public class BlogLoader extends ModuleLoader {

    public BlogLoader(Context context, String endpoint, Level level) {
        super(context, endpoint, level, "blogs", "blogs");
    }
}
