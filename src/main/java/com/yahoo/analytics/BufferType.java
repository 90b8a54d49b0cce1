package com.yahoo.analytics;

/**
 * LOGFILE makes Tracker.start throw ConfigException.
 */
public enum BufferType {
    INMEMORY,
    SQLITE,
    LOGFILE
}
