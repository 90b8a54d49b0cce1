/*
 * Dialog click listener whose onClick has an empty body, so a button given it takes no action
 * beyond the dialog's own handling of the click.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.content.DialogInterface;

final class NoOpDialogClickListener implements android.content.DialogInterface.OnClickListener {
    final MainActivity activity;

    NoOpDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
