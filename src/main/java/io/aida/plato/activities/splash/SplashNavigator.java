/*
 * Shared static hook. A non-null target overrides the landing screen for every splash start that
 * passes SplashNavigator.target.
 */
package io.aida.plato.activities.splash;

import android.app.Activity;
import android.content.Intent;

import io.aida.plato.AppConfig;
import io.aida.plato.Level;
import io.aida.plato.util.IntentBuilder;

/**
 * Where a splash screen goes on to: the screen in target when one is set, else the landing screen
 * that the level's navigation type picks. The splash is finished.
 */
public class SplashNavigator {

    /**
     * Global and mutable; it stays set for later starts until something resets it to null.
     */
    public static Class target = null;

    public static void start(Class target, Activity activity, Level level) {
        // Callers pass the current SplashNavigator.target; null falls back to the landing screen
        // chosen for the level.
        Class screen = target != null ? target : AppConfig.getLandingActivity(activity, level);
        Intent intent = new Intent(activity, screen);
        new IntentBuilder(intent).put("level", level).build();
        activity.startActivity(intent);
        activity.finish();
    }
}
