/*
 * Finishes the authentication activity on a dialog button press; the button index and dialog are
 * not checked, so every button behaves the same.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.content.DialogInterface;

final class AuthenticationQuitClickListener implements DialogInterface.OnClickListener {
    final AuthenticationActivity activity;

    AuthenticationQuitClickListener(AuthenticationActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
