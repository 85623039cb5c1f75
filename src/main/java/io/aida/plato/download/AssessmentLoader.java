/*
 * Passes the fixed name "assessments" twice to ModuleLoader, which does all the loading.
 */
package io.aida.plato.download;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.download.base.ModuleLoader;

/**
 * The assessments of an Assessments or LearningModule module.
 */
public class AssessmentLoader extends ModuleLoader {

    public AssessmentLoader(Context context, String endpoint, Level level) {
        super(context, endpoint, level, "assessments", "assessments");
    }
}
