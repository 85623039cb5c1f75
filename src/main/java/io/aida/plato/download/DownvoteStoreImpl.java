package io.aida.plato.download;

import android.content.Context;

import io.aida.plato.Level;

public class DownvoteStoreImpl extends DownvoteRepository {

    public DownvoteStoreImpl(Context context, Level level, String featureId) {
        super(context, level, featureId);
    }
}
