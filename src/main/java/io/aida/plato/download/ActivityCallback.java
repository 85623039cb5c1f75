/*
 * Entry point is onComplete. It checks the fragment once, then passes the result through onLoaded
 * to onResult, which is empty by default.
 */
package io.aida.plato.download;

import android.support.v4.app.Fragment;

/**
 * Receives a local read for a fragment. The result is dropped once the fragment is no longer
 * added to its activity. Subclasses override onLoaded or onResult.
 */
public abstract class ActivityCallback<T> {

    private final Fragment host;

    public ActivityCallback(Fragment host) {
        this.host = host;
    }

    public void onComplete(boolean success, T result) {
        // isAdded is checked when the result arrives, so a fragment that was detached earlier
        // never sees it.
        if (host.isAdded()) {
            onLoaded(success, result);
        }
    }

    protected void onLoaded(boolean success, T result) {
        onResult(success, result);
    }

    public void onResult(boolean success, T result) {
    }
}
