package com.linkedin.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for LinkedIn's session manager (a sign-in service that is not rebuilt). Nobody is
 * signed in to LinkedIn and no LinkedIn screen is ever started, so an activity result is never
 * its own and is ignored.
 */
public class LISessionManager {

    private static LISessionManager instance;

    private LISessionManager() {
    }

    public static synchronized LISessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new LISessionManager();
        }
        return instance;
    }

    /**
     * The real manager completes a pending LinkedIn authorisation here; this body does nothing.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
