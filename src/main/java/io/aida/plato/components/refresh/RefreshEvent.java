/*
 * Joins the party that starts a refresh with the party that finishes it.
 */
package io.aida.plato.components.refresh;

import io.aida.plato.util.Action;

/**
 * A pull-to-refresh in progress. Whoever handles it calls complete() when fresh data is shown,
 * which runs the action given by whoever started the refresh (for example, stopping the spinner).
 */
public class RefreshEvent {

    private final Action onComplete;

    public RefreshEvent(Action onComplete) {
        this.onComplete = onComplete;
    }

    /**
     * Runs the action on every call, so calling it twice runs it twice.
     */
    public void complete() {
        onComplete.execute();
    }
}
