/*
 * Click listener on the main screen that opens TVCodeConnectionActivity, using the stored
 * MainActivity as the context for the launching intent.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.content.Intent;
import android.view.View;

final class MainTvCodeClickListener implements android.view.View.OnClickListener {
    final MainActivity activity;
    
    MainTvCodeClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.startActivity(new Intent(activity, TVCodeConnectionActivity.class));

    }
}
