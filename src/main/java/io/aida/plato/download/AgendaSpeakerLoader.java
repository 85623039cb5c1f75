/*
 * Passes fixed names to ModuleLoader, which does all the loading, parsing and storing.
 */
package io.aida.plato.download;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.download.base.ModuleLoader;

/**
 * The speakers of an Agenda module.
 */
public class AgendaSpeakerLoader extends ModuleLoader {

    public AgendaSpeakerLoader(Context context, String endpoint, Level level) {
        super(context, endpoint, level, "agenda_speakers", "speakers");
    }
}
