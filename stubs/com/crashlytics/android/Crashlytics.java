/*
 * Unlike the real kit, which records each reported exception as a non-fatal event to upload to the
 * crash-reporting service, both paths here end in logcat only.
 */
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;

/**
 * Stand-in for the Crashlytics kit (crash reporting, not served by Maven Central). The static
 * calls go to the core of the kit that Fabric.with (the Fabric stand-in) started: its
 * core keeps the user fields and writes reported exceptions to the log. Before any kit is
 * started, a reported exception is still written to the log and user fields are dropped.
 */
public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public final CrashlyticsCore core;

    Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    public static void logException(Throwable throwable) {
        Crashlytics kit = Fabric.getKit(Crashlytics.class);
        if (kit != null) {
            kit.core.logException(throwable);
        } else {
            Log.e(TAG, "Reported exception (crash reporting not started)", throwable);
        }
    }

    public static void setUserName(String name) {
        Crashlytics kit = Fabric.getKit(Crashlytics.class);
        if (kit != null) {
            kit.core.setUserName(name);
        } else {
            Log.w(TAG, "setUserName before crash reporting started; dropped");
        }
    }

    public static void setUserEmail(String email) {
        Crashlytics kit = Fabric.getKit(Crashlytics.class);
        if (kit != null) {
            kit.core.setUserEmail(email);
        } else {
            Log.w(TAG, "setUserEmail before crash reporting started; dropped");
        }
    }

    public static void setUserIdentifier(String identifier) {
        Crashlytics kit = Fabric.getKit(Crashlytics.class);
        if (kit != null) {
            kit.core.setUserIdentifier(identifier);
        } else {
            Log.w(TAG, "setUserIdentifier before crash reporting started; dropped");
        }
    }

    public static class Builder {

        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            if (core == null) {
                core = new CrashlyticsCore.Builder().build();
            }
            return new Crashlytics(core);
        }
    }
}
