/*
 * Click listener that opens TextEntryActivity from the navigator screen, with the stored
 * NavigatorActivity as the intent's context.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.content.Intent;
import android.view.View;

final class TextEntryClickListener implements android.view.View.OnClickListener {
    final NavigatorActivity activity;

    TextEntryClickListener(NavigatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.startActivity(new Intent(activity, TextEntryActivity.class));
    }
}
