package io.aida.plato.components.gcm;

import android.content.Context;

import io.aida.plato.AppPreferences;

import java.util.UUID;

/**
 * Stand-in for the push provider, which is not part of this build: the token is a random id made
 * on the first call and kept through AppPreferences, so it stays the same for the install.
 */
public class PushTokenSource {

    public static String getToken(Context context) {
        String token = AppPreferences.getPushToken(context);
        return token != null ? token : UUID.randomUUID().toString();
    }
}
