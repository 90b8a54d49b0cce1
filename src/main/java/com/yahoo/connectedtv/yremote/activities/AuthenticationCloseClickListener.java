/*
 * Finishes the authentication activity when the view it is registered on is clicked; which view
 * was clicked is not checked.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.view.View;

final class AuthenticationCloseClickListener implements View.OnClickListener {
    final AuthenticationActivity activity;

    AuthenticationCloseClickListener(AuthenticationActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        this.activity.finish();
    }
}
