/*
 * Finishes the widget list activity whenever the dialog this listener is attached to is cancelled.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.content.DialogInterface;

final class WidgetListCancelListener implements DialogInterface.OnCancelListener {
    final WidgetListActivity activity;

    WidgetListCancelListener(WidgetListActivity activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
