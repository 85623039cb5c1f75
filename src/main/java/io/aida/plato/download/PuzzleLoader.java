/*
 * Binds the shared module loader to the puzzles table and path, so the module's fetched puzzles
 * are stored there.
 */
package io.aida.plato.download;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.download.base.ModuleLoader;

/**
 * The puzzles of a Puzzle module.
 */
public class PuzzleLoader extends ModuleLoader {

    public PuzzleLoader(Context context, String endpoint, Level level) {
        super(context, endpoint, level, "puzzles", "puzzles");
    }
}
