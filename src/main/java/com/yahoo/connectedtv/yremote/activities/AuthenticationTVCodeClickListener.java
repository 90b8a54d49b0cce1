/*
 * On a dialog button press, starts TVCodeConnectionActivity with the current device profile in the
 * "deviceprofile" extra, then finishes this activity so the user moves on to the new screen.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.content.DialogInterface;
import android.content.Intent;

final class AuthenticationTVCodeClickListener implements DialogInterface.OnClickListener {
    final AuthenticationActivity activity;

    AuthenticationTVCodeClickListener(AuthenticationActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(this.activity, TVCodeConnectionActivity.class);
        intent.putExtra("deviceprofile", this.activity.deviceProfile);
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}
