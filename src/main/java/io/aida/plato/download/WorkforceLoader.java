/*
 * Binds the shared module loader to the workforce table and path, so the module's fetched
 * workforce is stored there.
 */
package io.aida.plato.download;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.download.base.ModuleLoader;

/**
 * The workforce of a Workforce module.
 */
public class WorkforceLoader extends ModuleLoader {

    public WorkforceLoader(Context context, String endpoint, Level level) {
        super(context, endpoint, level, "workforce", "workforce");
    }
}
