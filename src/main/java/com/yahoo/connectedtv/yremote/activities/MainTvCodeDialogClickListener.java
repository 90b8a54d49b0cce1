/*
 * Lets a dialog button in the main screen open the TV code connection screen.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Opens TVCodeConnectionActivity from a dialog button, whichever button was pressed.
 */
final class MainTvCodeDialogClickListener implements android.content.DialogInterface.OnClickListener {
    final MainActivity activity;
    MainTvCodeDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The new screen starts on top of MainActivity, which is not finished.
        activity.startActivity(new Intent(activity, TVCodeConnectionActivity.class));
    }
}
