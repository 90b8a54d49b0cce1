/*
 * Runnable posted to the UI thread by NavigatorRefreshTask that calls
 * NavigatorActivity.hideControls on the task's activity.
 */
package com.yahoo.connectedtv.yremote.activities;

final class NavigatorRefreshRunnable implements Runnable {
    final NavigatorRefreshTask timerTask;

    NavigatorRefreshRunnable(NavigatorRefreshTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public final void run() {
        NavigatorActivity.hideControls(timerTask.activity);
    }
}
