/*
 * Captures the one result of either callback style so a test can wait for it. `of` hands a new Got
 * to the call under test, then pumps the main looper until `onComplete` or `onResult` has set
 * `done`.
 */
package io.aida.plato;

import java.util.function.Consumer;

import io.aida.plato.download.ActivityCallback;
import io.aida.plato.download.ResultCallback;

/**
 * Keeps what a callback was given, for tests.
 */
public class Got<T> extends ActivityCallback<T> implements ResultCallback<T> {

    public boolean done;
    public boolean success;
    public T value;

    public Got() {
        super(null);
    }

    /** Makes the call with a new Got and waits for its callback. */
    public static <T> Got<T> of(Consumer<Got<T>> call) {
        Got<T> got = new Got<>();
        call.accept(got);
        AppTest.waitFor(() -> got.done);
        return got;
    }

    @Override
    public void onComplete(boolean success, T value) {
        // Both callback styles land in `onResult`, so `done`, `success` and `value` are set the
        // same way.
        onResult(success, value);
    }

    @Override
    public void onResult(boolean success, T value) {
        // All three fields are plain, so they are only read reliably because the callback and
        // `waitFor` both run on the main thread.
        this.done = true;
        this.success = success;
        this.value = value;
    }

    @Override
    public String toString() {
        return success + " " + value;
    }
}
