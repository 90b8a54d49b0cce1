/*
 * Toggles the navigator's input method on each click.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.view.View;

/**
 * Each click toggles the navigator's input method.
 */
final class InputMethodToggleClickListener implements android.view.View.OnClickListener {
    final NavigatorActivity activity;

    InputMethodToggleClickListener(NavigatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.toggleInputMethod();
    }
}
