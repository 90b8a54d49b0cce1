package com.yahoo.analytics;

/**
 * LOGFILE makes Tracker.start2 throw ConfigException.
 */
public enum BufferType {
    INMEMORY,
    SQLITE,
    LOGFILE
}
