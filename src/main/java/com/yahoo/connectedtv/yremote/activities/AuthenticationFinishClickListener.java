/*
 * Ends the authentication activity by calling finish() on any press of a dialog button; the
 * arguments passed to onClick are unused.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.content.DialogInterface;

final class AuthenticationFinishClickListener implements DialogInterface.OnClickListener {
    final AuthenticationActivity activity;

    AuthenticationFinishClickListener(AuthenticationActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
