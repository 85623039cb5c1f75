package com.b.a.a_2;

/**
 * Stand-in for the background-job library's result action (AsyncJob's AsyncResultAction), which
 * is not served by Maven Central. a(result) runs on the main thread once the background action
 * has returned.
 */
public interface c_2<T> {
    void a(T result);
}
