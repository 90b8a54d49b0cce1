/*
 * Click listener that delegates to the static ManualConnectionActivity.connect with its stored
 * activity; the clicked view plays no part.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.view.View;

final class ManualConnectionClickListener implements android.view.View.OnClickListener {
    final ManualConnectionActivity activity;

    ManualConnectionClickListener(ManualConnectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        ManualConnectionActivity.connect(activity);
    }
}
