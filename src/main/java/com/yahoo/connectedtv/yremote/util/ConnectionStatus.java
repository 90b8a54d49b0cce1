package com.yahoo.connectedtv.yremote.util;

/**
 * Represents a possible connection status of a {@link TVProfile}.
 *
 */
public enum ConnectionStatus {
    /** Indicates the connection was successful. */
    AVAILABLE,

    /** Indicates the connection was NOT successful. */
    NOT_AVAILABLE,

    /** Indicates the instance id is not valid. */
    INVALID_INSTANCEID,

    /** Indicates we are in the middle of checking the status. */
    IN_PROGRESS
}
