/*
 * Reacts to network-change broadcasts by closing the authentication screen when the device profile
 * reports no connection and isWifiOrEmulator() returns false, after first showing a short no-Wi-Fi
 * toast.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.yahoo.connectedtv.ycommand.Utilities;
import com.yahoo.connectedtv.yremote.R;

final class AuthenticationNetworkChangeReceiver extends BroadcastReceiver {
    final AuthenticationActivity activity;

    AuthenticationNetworkChangeReceiver(AuthenticationActivity activity) {
        this.activity = activity;
    }

    public final void onReceive(Context context, Intent intent) {
        Utilities.log("Network Type Changed");
        // Both conditions must hold, so a connected profile keeps the screen open whatever the new
        // network type is.
        if (!this.activity.deviceProfile.isConnected())
            if (!this.activity.isWifiOrEmulator()) {
                Toast.makeText(this.activity.getApplicationContext(), R.string.main_alert_toast_nowifi, Toast.LENGTH_SHORT).show();
                this.activity.finish();
            }
    }
}
