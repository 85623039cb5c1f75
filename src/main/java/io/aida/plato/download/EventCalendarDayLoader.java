/*
 * Binds the shared module loader to the calendar_days table and path, so the calendar's fetched
 * days are stored there.
 */
package io.aida.plato.download;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.download.base.ModuleLoader;

/**
 * The days of an EventCalendar module.
 */
public class EventCalendarDayLoader extends ModuleLoader {

    public EventCalendarDayLoader(Context context, String endpoint, Level level) {
        super(context, endpoint, level, "calendar_days", "calendar_days");
    }
}
