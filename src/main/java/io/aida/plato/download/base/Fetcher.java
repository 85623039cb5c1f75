/*
 * Contract for loading an item of type T for a date range, with the result reported through a
 * callback.
 */
package io.aida.plato.download.base;

import io.aida.plato.download.ResultCallback;

public interface Fetcher<T> {
    void loadWithParams(String startDate, String endDate, ResultCallback<T> callback);
}
