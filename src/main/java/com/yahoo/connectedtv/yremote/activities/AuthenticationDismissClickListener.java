/*
 * Dialog button listener that finishes the authentication activity, whichever button is pressed;
 * the dialog and the button index are both ignored.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.content.DialogInterface;

final class AuthenticationDismissClickListener implements DialogInterface.OnClickListener {
    final AuthenticationActivity activity;

    AuthenticationDismissClickListener(AuthenticationActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
