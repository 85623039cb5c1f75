package io.aida.plato;

import java.util.function.Consumer;

import io.aida.plato.download.ActivityCallback;
import io.aida.plato.download.ResultCallback;

/**
 * Keeps what a callback was given, for tests.
 */
public class Got<T> implements ResultCallback<T> {

    public boolean done;
    public boolean success;
    public T value;

    /** Makes the call with a new Got and waits for its callback. */
    public static <T> Got<T> of(Consumer<Got<T>> call) {
        Got<T> got = new Got<>();
        call.accept(got);
        AppTest.waitFor(() -> got.done);
        return got;
    }

    @Override
    public void onResult(boolean success, T value) {
        this.done = true;
        this.success = success;
        this.value = value;
    }

    /** The same, as the callback of a local read. */
    public ActivityCallback<T> local() {
        return new ActivityCallback<T>(null) {
            @Override
            public void onComplete(boolean success, T result) {
                Got.this.onResult(success, result);
            }
        };
    }
}
