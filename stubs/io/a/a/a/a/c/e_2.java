package io.a.a.a.a.c;

/**
 * Stand-in for Fabric's task priority enum (crash-reporting kit host, not served by Maven
 * Central), the type i_2.getPriority() returns.
 */
public enum e_2 {
    LOW,
    NORMAL,
    HIGH,
    IMMEDIATE
}
