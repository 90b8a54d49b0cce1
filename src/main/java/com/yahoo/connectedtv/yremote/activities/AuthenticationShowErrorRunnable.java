/*
 * Shows dialog 4 on the UI thread after a discovery timeout, first calling dismissAllDialogs() so
 * the error dialog is not shown over another.
 */
package com.yahoo.connectedtv.yremote.activities;

final class AuthenticationShowErrorRunnable implements Runnable {
    final AuthenticationConnectionListener listener;

    AuthenticationShowErrorRunnable(AuthenticationConnectionListener listener) {
        this.listener = listener;
    }

    public final void run() {
        // Does nothing if the activity is already finishing.
        if (!this.listener.activity.isFinishing()) {
            this.listener.activity.dismissAllDialogs();
            this.listener.activity.showDialog(4);
        }
    }
}
