/*
 * Immutable event carrying the level; subscribers read the public final field directly.
 */
package io.aida.plato.activities.login;

import io.aida.plato.Level;

/**
 * Posted when the attendee of the level has logged in.
 */
public class LoginCompletedEvent {

    public final Level level;

    public LoginCompletedEvent(Level level) {
        this.level = level;
    }
}
