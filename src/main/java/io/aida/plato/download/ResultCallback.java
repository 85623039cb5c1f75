/*
 * The loaders here call it once per request, with the flag and the value.
 */
package io.aida.plato.download;

/**
 * Receives the outcome of a remote call. On failure the result is null.
 */
public interface ResultCallback<T> {
    void onResult(boolean success, T result);
}
