/*
 * Immutable event value whose query is fixed by the constructor and read through the public field.
 */
package io.aida.plato.activities.agenda;

/**
 * Posted with the search text whenever it changes; "" when the search is cleared.
 */
public class AgendaSearchEvent {

    public final String query;

    public AgendaSearchEvent(String query) {
        this.query = query;
    }
}
