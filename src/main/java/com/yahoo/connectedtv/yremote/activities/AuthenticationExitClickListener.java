/*
 * Finishes the authentication activity when a button of the dialog it is attached to is pressed,
 * without looking at which one.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.content.DialogInterface;

final class AuthenticationExitClickListener implements DialogInterface.OnClickListener {
    final AuthenticationActivity activity;

    AuthenticationExitClickListener(AuthenticationActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
