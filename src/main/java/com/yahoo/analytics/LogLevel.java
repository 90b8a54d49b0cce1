/*
 * Severity levels; SqliteBuffer stores the ordinal, so reordering changes what stored rows mean.
 */
package com.yahoo.analytics;

public enum LogLevel {
    INTERNAL,
    ERROR,
    WARN,
    INFO,
    DEBUG,
    TRACE
}
