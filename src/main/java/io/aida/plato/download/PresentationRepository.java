/*
 * Points the inherited comment and like requests at the presentations resource of one feature.
 */
package io.aida.plato.download;

import android.content.Context;

import io.aida.plato.Level;

/**
 * Comments on the presentations of a feature.
 */
public class PresentationRepository extends CommentRepository {

    public PresentationRepository(Context context, Level level, String featureId) {
        super(context, level, featureId, "presentations");
    }
}
