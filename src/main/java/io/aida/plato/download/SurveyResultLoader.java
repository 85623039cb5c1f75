/*
 * Binds the shared module loader to the survey_results table and path, so the module's fetched
 * results are stored there.
 */
package io.aida.plato.download;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.download.base.ModuleLoader;

/**
 * The survey results of a Surveys module.
 */
public class SurveyResultLoader extends ModuleLoader {

    public SurveyResultLoader(Context context, String endpoint, Level level) {
        super(context, endpoint, level, "survey_results", "survey_results");
    }
}
