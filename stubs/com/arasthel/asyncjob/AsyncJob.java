package com.arasthel.asyncjob;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the AsyncJob background-job library, which is not served by Maven Central. An
 * AsyncJobBuilder takes the work (doInBackground) and what runs with its result (doWhenFinished),
 * create() makes the job, and start() starts it: the work runs on a background thread and the
 * result is posted to the main Looper.
 */
public class AsyncJob<T> {

    /**
     * All jobs share this one cached pool of daemon threads. The library's builder can also take
     * an executor of its own, which this stub cannot set.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "async-job");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * The work; doAsync() runs on a background thread and returns the job's result.
     */
    public interface AsyncAction<T> {
        T doAsync();
    }

    /**
     * onResult(result) runs on the main thread once the work has returned.
     */
    public interface AsyncResultAction<T> {
        void onResult(T result);
    }

    private final AsyncAction<T> action;
    private final AsyncResultAction<T> resultAction;

    AsyncJob(AsyncAction<T> action, AsyncResultAction<T> resultAction) {
        this.action = action;
        this.resultAction = resultAction;
    }

    public void start() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final T result = action.doAsync();
                if (resultAction != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultAction.onResult(result);
                        }
                    });
                }
            }
        });
    }

    public static class AsyncJobBuilder<T> {

        private AsyncAction<T> action;
        private AsyncResultAction<T> resultAction;

        public AsyncJobBuilder<T> doInBackground(AsyncAction<T> action) {
            this.action = action;
            return this;
        }

        public AsyncJobBuilder<T> doWhenFinished(AsyncResultAction<T> resultAction) {
            this.resultAction = resultAction;
            return this;
        }

        public AsyncJob<T> create() {
            return new AsyncJob<T>(action, resultAction);
        }
    }
}
