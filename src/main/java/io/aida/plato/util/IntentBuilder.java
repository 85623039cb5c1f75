/*
 * Chains putExtra calls on an existing Intent and hands that same Intent back from build.
 */
package io.aida.plato.util;

import android.content.Intent;
import android.os.Parcelable;

/**
 * Puts extras straight into the Intent it wraps, so the caller's own Intent carries them.
 */
public class IntentBuilder {

    private final Intent intent;

    /**
     * The intent is not copied, so every put changes the caller's object at once, even if build is
     * never called.
     */
    public IntentBuilder(Intent intent) {
        this.intent = intent;
    }

    public IntentBuilder put(String key, Parcelable value) {
        intent.putExtra(key, value);
        return this;
    }

    public IntentBuilder put(String key, boolean value) {
        intent.putExtra(key, value);
        return this;
    }

    public IntentBuilder put(String key, String value) {
        intent.putExtra(key, value);
        return this;
    }

    public IntentBuilder put(String key, String[] value) {
        intent.putExtra(key, value);
        return this;
    }

    /**
     * build may be called any number of times and always returns the same Intent.
     */
    public Intent build() {
        return intent;
    }
}
