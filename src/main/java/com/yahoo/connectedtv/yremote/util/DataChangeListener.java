package com.yahoo.connectedtv.yremote.util;

/**
 * The interface for any listener interested in knowing when the underlying
 * data might have changed.
 *
 */
public interface DataChangeListener {

    /**
     * This call is invoked when the underlying data might have changed.
     */
    void onDataChanged();
}
