/*
 * Passes fixed names to ModuleLoader, which does all the loading, parsing and storing.
 */
package io.aida.plato.download;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.download.base.ModuleLoader;

/**
 * The agenda items of an Agenda module.
 */
public class AgendaLoader extends ModuleLoader {

    public AgendaLoader(Context context, String endpoint, Level level) {
        super(context, endpoint, level, "agenda_items", "agenda_items");
    }
}
