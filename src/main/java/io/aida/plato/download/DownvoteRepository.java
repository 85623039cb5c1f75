/*
 * A concrete downvote store for one feature; it adds nothing to DownvoteStore.
 */
package io.aida.plato.download;

import android.content.Context;

import io.aida.plato.Level;

public class DownvoteRepository extends DownvoteStore {

    public DownvoteRepository(Context context, Level level, String featureId) {
        super(context, level, featureId);
    }
}
