/*
 * Timer callback that, unless the activity is finishing, posts the timeout runnable to the UI
 * thread, because Timer runs its tasks on a background thread.
 */
package com.yahoo.connectedtv.yremote.activities;

import java.util.TimerTask;

final class AuthenticationTimeoutTask extends TimerTask {
    final AuthenticationActivity activity;

    AuthenticationTimeoutTask(AuthenticationActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        if (!this.activity.isFinishing())
            this.activity.runOnUiThread(new AuthenticationTimeoutRunnable(this));
    }
}
