/*
 * Runs on the UI thread once discovery reports an address. It stores the address in the activity's
 * device profile, removes dialogs 7 and 5, then calls restartActivity().
 */
package com.yahoo.connectedtv.yremote.activities;

import java.net.InetSocketAddress;

final class AuthenticationConnectedRunnable implements Runnable {
    final AuthenticationConnectionListener listener;
    final InetSocketAddress address;

    AuthenticationConnectedRunnable(AuthenticationConnectionListener listener, InetSocketAddress address) {
        this.listener = listener;
        this.address = address;
    }

    public final void run() {
        // Skipped once the activity is finishing, so a late discovery result does not touch a
        // closing screen.
        if (!this.listener.activity.isFinishing()) {
            this.listener.activity.deviceProfile.setResolvedAddress(this.address);
            this.listener.activity.removeDialog(7);
            this.listener.activity.removeDialog(5);
            this.listener.activity.restartActivity();
        }
    }
}
