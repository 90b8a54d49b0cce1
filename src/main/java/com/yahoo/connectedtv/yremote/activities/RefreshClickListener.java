package com.yahoo.connectedtv.yremote.activities;

import android.view.View;

/**
 * Each click toggles the navigator's input method.
 */
final class RefreshClickListener implements android.view.View.OnClickListener {
    final NavigatorActivity activity;

    RefreshClickListener(NavigatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.toggleInputMethod();
    }
}
