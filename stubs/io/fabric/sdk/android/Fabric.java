package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Fabric (the crash-reporting kit host, not served by Maven Central). with(Context,
 * kits...) starts the given kits: it only keeps them, so that the Crashlytics static calls find
 * the started kit through getKit.
 */
public class Fabric {

    private static final List<Object> kits = new ArrayList<>();

    public static synchronized void with(Context context, Crashlytics... crashlytics) {
        // Each call replaces the kits; real Fabric keeps its first initialisation and ignores
        // later calls.
        kits.clear();
        for (Crashlytics kit : crashlytics) {
            kits.add(kit);
        }
        Log.i("Fabric", "Started " + kits.size() + " kit(s); nothing is sent anywhere");
    }

    public static synchronized <T> T getKit(Class<T> type) {
        for (Object kit : kits) {
            if (type.isInstance(kit)) {
                return type.cast(kit);
            }
        }
        return null;
    }
}
