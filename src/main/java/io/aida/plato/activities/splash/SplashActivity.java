/*
 * Chooses where to start: with a stored event it hands off to SplashNavigator right away, and
 * otherwise it opens FirstTimeDownloadActivity with the same level.
 */
package io.aida.plato.activities.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.aida.plato.AppConfig;
import io.aida.plato.Level;
import io.aida.plato.util.IntentBuilder;

/**
 * The launcher. The level comes from the "level" extra, else it is AppConfig.defaultLevel. With
 * the level's event stored it goes on through SplashNavigator; without, the first-time download
 * fetches it first.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        Level level = extras == null ? null : extras.getParcelable("level");
        if (level == null) {
            level = AppConfig.defaultLevel;
        }
        // A stored event is the only test, so an event saved without its media still counts as
        // ready.
        if (level.getDataStore(this).getEvent() != null) {
            SplashNavigator.start(SplashNavigator.target, this, level);
            return;
        }
        Intent intent = new Intent(this, FirstTimeDownloadActivity.class);
        new IntentBuilder(intent).put("level", level).build();
        startActivity(intent);
        // Finishing takes the splash off the back stack, so Back from the download screen does not
        // return here.
        finish();
    }
}
