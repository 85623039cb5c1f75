package io.aida.plato.download;

import android.content.Context;

import io.aida.plato.Level;

public class UpvoteStoreImpl extends UpvoteRepository {

    public UpvoteStoreImpl(Context context, Level level, String featureId) {
        super(context, level, featureId);
    }
}
