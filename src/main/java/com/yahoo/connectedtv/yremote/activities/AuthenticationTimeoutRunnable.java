/*
 * On the UI thread, calls dismissAllDialogs() on the activity and then shows dialog 7; it is
 * posted by the timeout task.
 */
package com.yahoo.connectedtv.yremote.activities;

final class AuthenticationTimeoutRunnable implements Runnable {
    final AuthenticationTimeoutTask task;

    AuthenticationTimeoutRunnable(AuthenticationTimeoutTask task) {
        this.task = task;
    }

    public final void run() {
        this.task.activity.dismissAllDialogs();
        this.task.activity.showDialog(7);
    }
}
