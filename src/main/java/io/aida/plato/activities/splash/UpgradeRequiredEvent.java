package io.aida.plato.activities.splash;

import io.aida.plato.Level;

/**
 * Posted when the server no longer serves this version of the app for the level.
 */
public class UpgradeRequiredEvent {

    public final Level level;

    public UpgradeRequiredEvent(Level level) {
        this.level = level;
    }
}
