/*
 * Binds the shared module loader to the polls table and path, so the module's fetched polls are
 * stored there.
 */
package io.aida.plato.download;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.download.base.ModuleLoader;

/**
 * The polls of a Polls module.
 */
public class PollLoader extends ModuleLoader {

    public PollLoader(Context context, String endpoint, Level level) {
        super(context, endpoint, level, "polls", "polls");
    }
}
