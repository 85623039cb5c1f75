/*
 * Combines Comparable ordering with a readable Priority value.
 */
package io.fabric.sdk.android.services.concurrency;

/**
 * Implementations compare against T and also expose a Priority.
 */
public interface PriorityProvider<T> extends Comparable<T> {
    Priority getPriority();
}
