package com.b.a.a_2;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the background-job library's job builder (AsyncJob's AsyncJobBuilder), which is
 * not served by Maven Central. a(a_3) sets the work, a(c_2) sets what runs with its result, a()
 * creates the job, and the job's a() starts it: the work runs on a background thread and the
 * result is posted to the main Looper.
 */
public class b_2<T> {

    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "async-job");
            thread.setDaemon(true);
            return thread;
        }
    });

    private a_3<T> action;
    private c_2<T> resultAction;

    public b_2<T> a(a_3<T> action) {
        this.action = action;
        return this;
    }

    public b_2<T> a(c_2<T> resultAction) {
        this.resultAction = resultAction;
        return this;
    }

    public Job<T> a() {
        return new Job<T>(action, resultAction);
    }

    /**
     * One created job; a() starts it.
     */
    public static class Job<T> {

        private final a_3<T> action;
        private final c_2<T> resultAction;

        Job(a_3<T> action, c_2<T> resultAction) {
            this.action = action;
            this.resultAction = resultAction;
        }

        public void a() {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final T result = action.a();
                    if (resultAction != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                resultAction.a(result);
                            }
                        });
                    }
                }
            });
        }
    }
}
