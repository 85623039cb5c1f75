/*
 * Binds the shared module loader to the calendar_events table and path, so the calendar's fetched
 * events are stored there.
 */
package io.aida.plato.download;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.download.base.ModuleLoader;

/**
 * The events of an EventCalendar module.
 */
public class EventCalendarLoader extends ModuleLoader {

    public EventCalendarLoader(Context context, String endpoint, Level level) {
        super(context, endpoint, level, "calendar_events", "calendar_events");
    }
}
