/*
 * Timer task that runs on the timer's thread and passes hiding the navigator controls to the UI
 * thread, unless the activity is finishing.
 */
package com.yahoo.connectedtv.yremote.activities;

import java.util.TimerTask;

final class NavigatorRefreshTask extends TimerTask {
    final NavigatorActivity activity;

    NavigatorRefreshTask(NavigatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new NavigatorRefreshRunnable(this));
        }
    }
}
