/*
 * Calls the activity's restartActivity() on any button press of its dialog, unlike the sibling
 * listeners that call finish(); the button index is ignored.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.content.DialogInterface;

final class AuthenticationRetryCancelClickListener implements DialogInterface.OnClickListener {
    final AuthenticationActivity activity;

    AuthenticationRetryCancelClickListener(AuthenticationActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.activity.restartActivity();
    }
}
