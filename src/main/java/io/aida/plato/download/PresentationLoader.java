/*
 * Binds the shared module loader to the presentations table and path, so the module's fetched
 * presentations are stored there.
 */
package io.aida.plato.download;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.download.base.ModuleLoader;

/**
 * The presentations of a Presentations or LearningModule module.
 */
public class PresentationLoader extends ModuleLoader {

    public PresentationLoader(Context context, String endpoint, Level level) {
        super(context, endpoint, level, "presentations", "presentations");
    }
}
