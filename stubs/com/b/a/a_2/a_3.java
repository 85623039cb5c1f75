package com.b.a.a_2;

/**
 * Stand-in for the background-job library's background action (AsyncJob's AsyncAction), which is
 * not served by Maven Central. a() runs on a background thread and returns the job's result.
 */
public interface a_3<T> {
    T a();
}
