/*
 * Click listener that closes the navigator screen by calling finish on the NavigatorActivity it
 * was built with.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.view.View;

final class FinishClickListener implements android.view.View.OnClickListener {
    final NavigatorActivity activity;

    FinishClickListener(NavigatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
