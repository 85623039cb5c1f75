/*
 * Immutable message object carrying the level that needs a language chosen before it can continue.
 */
package io.aida.plato.activities.splash;

import io.aida.plato.Level;

/**
 * Posted when the level needs a language chosen before it can go on.
 */
public class LanguageSelectionRequiredEvent {

    public final Level level;

    public LanguageSelectionRequiredEvent(Level level) {
        this.level = level;
    }
}
