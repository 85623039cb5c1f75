package io.a.a.a.a.c;

/**
 * Implementations compare against T and also expose an e_2 priority.
 */
public interface i_2<T> extends Comparable<T> {
    e_2 getPriority();
}
