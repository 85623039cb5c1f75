/*
 * Declares two methods and no state; what the callback receives and which codes are valid is left
 * to implementers.
 */
package io.aida.plato.activities.common;

import io.aida.plato.download.ResultCallback;

/**
 * A hosted fragment that reports a result of its own and decides when its modal closes.
 */
public interface ResultProvider {

    void setCloseCallback(ResultCallback<Object> callback);

    int getResultCode();
}
