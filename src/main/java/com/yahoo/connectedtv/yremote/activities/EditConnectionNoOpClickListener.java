/*
 * Dialog button listener whose onClick does nothing, which gives a button that leaves the
 * connection editor unchanged.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.content.DialogInterface;

final class EditConnectionNoOpClickListener implements DialogInterface.OnClickListener {
    final EditConnectionActivity activity;

    EditConnectionNoOpClickListener(EditConnectionActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
