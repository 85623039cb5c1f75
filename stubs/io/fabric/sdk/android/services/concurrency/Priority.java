package io.fabric.sdk.android.services.concurrency;

/**
 * Stand-in for Fabric's task priority enum (crash-reporting kit host, not served by Maven
 * Central), the type PriorityProvider.getPriority() returns.
 */
public enum Priority {
    LOW,
    NORMAL,
    HIGH,
    IMMEDIATE
}
