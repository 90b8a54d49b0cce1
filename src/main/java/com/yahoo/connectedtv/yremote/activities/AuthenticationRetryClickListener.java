/*
 * Restarts the authentication activity through restartActivity() when a button of its dialog is
 * pressed, regardless of which button it was.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.content.DialogInterface;

final class AuthenticationRetryClickListener implements DialogInterface.OnClickListener {
    final AuthenticationActivity activity;

    AuthenticationRetryClickListener(AuthenticationActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.restartActivity();
    }
}
