/*
 * Click listener that opens VideoSpotlightActivity from the navigator screen using the application
 * context. It does nothing while the connected device profile is a demo.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.content.Intent;
import android.view.View;

final class VideoSpotlightClickListener implements android.view.View.OnClickListener {
    final NavigatorActivity activity;

    VideoSpotlightClickListener(NavigatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (!activity.deviceProfile.isDemo()) {
            activity.startActivity(new Intent(activity.getApplicationContext(),
                    VideoSpotlightActivity.class));
        }
    }
}
