/*
 * Immutable event holding the level whose attendee logged out, in a public field.
 */
package io.aida.plato.activities.login;

import io.aida.plato.Level;

/**
 * Posted when the attendee of the level logs out.
 */
public class LogoutEvent {

    public final Level level;

    public LogoutEvent(Level level) {
        this.level = level;
    }
}
