/*
 * Queues actions onto one shared background thread, wrapping each action as a Runnable.
 */
package io.aida.plato.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs actions off the main thread, one after the other in the order they were given. The thread
 * is a daemon, so it never keeps the process alive.
 */
public class ActionExecutor {

    /**
     * There is one thread for the whole process, so an action that blocks delays every action
     * queued after it.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ActionExecutor");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void execute(final Action action) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // An exception thrown here ends only this task. The single-thread executor
                // replaces the dead thread for later actions.
                action.execute();
            }
        });
    }
}
