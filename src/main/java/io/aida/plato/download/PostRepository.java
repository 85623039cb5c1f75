/*
 * Points the inherited comment and like requests at the posts resource of one feature.
 */
package io.aida.plato.download;

import android.content.Context;

import io.aida.plato.Level;

/**
 * Comments on the posts of a feature.
 */
public class PostRepository extends CommentRepository {

    public PostRepository(Context context, Level level, String featureId) {
        super(context, level, featureId, "posts");
    }
}
