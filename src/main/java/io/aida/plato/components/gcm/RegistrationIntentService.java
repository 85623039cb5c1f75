/*
 * Each queued intent runs once on IntentService's worker thread, in order. Every run fetches a
 * token and repeats all of the steps.
 */
package io.aida.plato.components.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import io.aida.plato.AppPreferences;

/**
 * Gets the push token, stores it, records in the default preferences that it is registered
 * ("sentTokenToServer") and tells the app with a local "registrationComplete" broadcast.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, so a blocking token fetch does not stall the UI.
        String token = PushTokenSource.getToken(this);
        AppPreferences.setPushToken(this, token);
        // apply() writes asynchronously. The flag is set even though this service sends nothing to
        // a server.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean("sentTokenToServer", true)
                .apply();
        // The broadcast is local, so only receivers inside this app get it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete"));
    }
}
