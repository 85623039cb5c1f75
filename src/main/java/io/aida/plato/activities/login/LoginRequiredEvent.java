/*
 * Immutable event carrying the level that needs a login, exposed as a public final field.
 */
package io.aida.plato.activities.login;

import io.aida.plato.Level;

/**
 * Posted when an action of the level needs a logged-in attendee.
 */
public class LoginRequiredEvent {

    public final Level level;

    public LoginRequiredEvent(Level level) {
        this.level = level;
    }
}
