/*
 * A concrete upvote store for one feature; it adds nothing to UpvoteStore.
 */
package io.aida.plato.download;

import android.content.Context;

import io.aida.plato.Level;

public class UpvoteRepository extends UpvoteStore {

    public UpvoteRepository(Context context, Level level, String featureId) {
        super(context, level, featureId);
    }
}
