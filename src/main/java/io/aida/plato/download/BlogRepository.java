/*
 * Points the inherited comment and like requests at the blogs resource of one feature; all
 * fetching and posting comes from CommentRepository.
 */
package io.aida.plato.download;

import android.content.Context;

import io.aida.plato.Level;

/**
 * Comments on the blogs of a feature.
 */
public class BlogRepository extends CommentRepository {

    public BlogRepository(Context context, Level level, String featureId) {
        super(context, level, featureId, "blogs");
    }
}
