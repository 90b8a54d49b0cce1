/*
 * Finishes the authentication activity when any button of the dialog it is set on is pressed;
 * neither the dialog nor the button index is read.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.content.DialogInterface;

final class AuthenticationCloseDialogListener implements DialogInterface.OnClickListener {
    final AuthenticationActivity activity;

    AuthenticationCloseDialogListener(AuthenticationActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
