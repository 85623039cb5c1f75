/*
 * A list of events that finds an event by its level rather than by instance or JSON text, so a
 * fresh copy of an event can stand in for the listed one.
 */
package io.aida.plato.model;

import io.aida.plato.Level;
import io.aida.plato.util.Json;

import java.util.ArrayList;

import org.json.JSONArray;

@SuppressWarnings("serial")
public class EventList extends ArrayList<Event> {

    public EventList() {}

    /**
     * One Event per element, in array order.
     */
    public EventList(JSONArray array) {
        for (int i = 0, len = array.length(); i < len; i++) {
            add(new Event(Json.getObject(array, i)));
        }
    }

    /**
     * True when an event of the same level is in the list, whichever instance it is.
     */
    public boolean containsEvent(Event event) {
        return indexOfEvent(event) >= 0;
    }

    /**
     * Puts the event in the place of the listed event of the same level. Nothing changes when no
     * listed event has that level.
     */
    public void replace(Event event) {
        int index = indexOfEvent(event);
        if (index >= 0) {
            set(index, event);
        }
    }

    private int indexOfEvent(Event event) {
        Level level = event.getLevel();
        for (int i = 0; i < size(); i++) {
            // The first event with an equal level wins, and the scan starts at index 0 on every
            // call, so each lookup takes time linear in the list size.
            if (get(i).getLevel().equals(level)) {
                return i;
            }
        }
        return -1;
    }
}
