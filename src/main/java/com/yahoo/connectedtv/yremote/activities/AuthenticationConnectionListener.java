/*
 * Receives discovery results and moves each onto the activity's UI thread with runOnUiThread: a
 * timeout posts the error runnable, and a found address posts the runnable that saves it and
 * restarts the activity.
 */
package com.yahoo.connectedtv.yremote.activities;

import com.yahoo.connectedtv.yremote.util.DiscoveryCallback;

import java.net.InetSocketAddress;

final class AuthenticationConnectionListener implements DiscoveryCallback {
    final AuthenticationActivity activity;

    AuthenticationConnectionListener(AuthenticationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTimeout() {
        this.activity.runOnUiThread(new AuthenticationShowErrorRunnable(this));
    }

    @Override
    public final void onAddressFound(InetSocketAddress address) {
        activity.runOnUiThread(new AuthenticationConnectedRunnable(this, address));
    }
}
