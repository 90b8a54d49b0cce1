/*
 * Closes the authentication activity when the dialog this listener is attached to is cancelled,
 * for example with the back key.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.content.DialogInterface;

final class AuthenticationCancelListener implements DialogInterface.OnCancelListener {
    final AuthenticationActivity activity;

    AuthenticationCancelListener(AuthenticationActivity activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        this.activity.finish();
    }
}
