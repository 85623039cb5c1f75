/*
 * Gates work on the level's login state, which AppPreferences.hasAttendeeIdentity reports at the
 * moment of each call, and reacts to later changes through the default EventBus. When the user is
 * logged out, run asks for a login and runSilently skips the work. observeLoginState keeps calling
 * back as LoginCompletedEvent and LogoutEvent arrive.
 */
package io.aida.plato.util;

import android.content.Context;

import de.greenrobot.event.EventBus;

import io.aida.plato.AppPreferences;
import io.aida.plato.Level;
import io.aida.plato.activities.login.LoginCompletedEvent;
import io.aida.plato.activities.login.LoginRequiredEvent;
import io.aida.plato.activities.login.LogoutEvent;

/**
 * Runs actions on the calling thread according to whether the level's user is logged in
 * (AppPreferences.hasAttendeeIdentity).
 */
public class ActionRunner {

    /**
     * Runs the actions at once, in order, when the user is logged in. Otherwise none of them runs
     * and a LoginRequiredEvent for the level is posted.
     */
    public static void run(Context context, Level level, Action... actions) {
        if (AppPreferences.hasAttendeeIdentity(context, level)) {
            // The identity is checked once, before the loop, so an action that logs the user out
            // does not stop the actions after it.
            for (Action action : actions) {
                action.execute();
            }
        } else {
            // The event is posted to the default bus, so whatever is registered there for
            // LoginRequiredEvent handles it.
            EventBus.getDefault().post(new LoginRequiredEvent(level));
        }
    }

    /**
     * Runs the action only when the user is logged in; otherwise nothing happens.
     */
    public static void runSilently(Context context, Level level, Action action) {
        if (AppPreferences.hasAttendeeIdentity(context, level)) {
            action.execute();
        }
    }

    /**
     * Runs onLogin or onLogout at once for the current state, then again on every login or logout
     * of the same level.
     */
    public static void observeLoginState(Context context, Level level, Action onLogin, Action onLogout) {
        if (AppPreferences.hasAttendeeIdentity(context, level)) {
            onLogin.execute();
        } else {
            onLogout.execute();
        }
        // Each call registers its own observer, and the bus keeps a reference to it and, through
        // it, to both actions.
        EventBus.getDefault().register(new LoginStateObserver(level, onLogin, onLogout));
    }

    /**
     * Public, because EventBus calls the onEvent methods through reflection.
     */
    public static class LoginStateObserver {

        private final Level level;
        private final Action onLogin;
        private final Action onLogout;

        LoginStateObserver(Level level, Action onLogin, Action onLogout) {
            this.level = level;
            this.onLogin = onLogin;
            this.onLogout = onLogout;
        }

        public void onEvent(LoginCompletedEvent event) {
            // Events of other levels are ignored. Level.equals decides which events count, so
            // Level's idea of equality sets the match.
            if (level.equals(event.level)) {
                onLogin.execute();
            }
        }

        public void onEvent(LogoutEvent event) {
            // Uses the same level check as for logins, so a logout of another level leaves this
            // one alone.
            if (level.equals(event.level)) {
                onLogout.execute();
            }
        }
    }
}
