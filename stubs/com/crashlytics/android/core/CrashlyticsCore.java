package com.crashlytics.android.core;

import android.util.Log;

/**
 * Stand-in for Crashlytics' core kit (crash reporting, not served by Maven Central). Nothing is
 * sent anywhere: a reported exception is written to the log together with the user fields kept
 * here. A core built with disabled(true) reports nothing.
 */
public class CrashlyticsCore {

    private static final String TAG = "Crashlytics";

    private final boolean disabled;
    private String userIdentifier;
    private String userEmail;
    private String userName;

    CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public void setUserIdentifier(String identifier) {
        this.userIdentifier = identifier;
    }

    public void setUserEmail(String email) {
        this.userEmail = email;
    }

    public void setUserName(String name) {
        this.userName = name;
    }

    public void logException(Throwable throwable) {
        if (disabled) {
            return;
        }
        // The real core attaches these user fields to the report it uploads; here they appear only
        // in this log message, printed as null when unset.
        Log.e(TAG, "Reported exception (user id=" + userIdentifier + ", email=" + userEmail
                + ", name=" + userName + ")", throwable);
    }

    public static class Builder {

        private boolean disabled;

        public Builder disabled(boolean isDisabled) {
            this.disabled = isDisabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
