/*
 * Click listener that opens WidgetListActivity with the application context, and skips the launch
 * when the navigator's device profile is a demo.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.content.Intent;
import android.view.View;

final class WidgetListClickListener implements android.view.View.OnClickListener {
    final NavigatorActivity activity;

    WidgetListClickListener(NavigatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (!activity.deviceProfile.isDemo()) {
            activity.startActivity(new Intent(activity.getApplicationContext(),
                    WidgetListActivity.class));
        }
    }
}
