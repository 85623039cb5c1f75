package com.facebook;

import android.content.Intent;

/**
 * Stand-in for Facebook's callback manager (a sign-in service that is not rebuilt). No Facebook
 * screen is ever started, so no activity result is ever its own: onActivityResult handles
 * nothing and answers false.
 */
public class CallbackManager {

    CallbackManager() {
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The real manager returns true when the request code belongs to a registered callback.
        return false;
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
