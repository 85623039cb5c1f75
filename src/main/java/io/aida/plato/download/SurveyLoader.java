/*
 * Binds the shared module loader to the surveys table and path, so the module's fetched surveys
 * are stored there.
 */
package io.aida.plato.download;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.download.base.ModuleLoader;

/**
 * The surveys of a Surveys or LearningModule module.
 */
public class SurveyLoader extends ModuleLoader {

    public SurveyLoader(Context context, String endpoint, Level level) {
        super(context, endpoint, level, "surveys", "surveys");
    }
}
