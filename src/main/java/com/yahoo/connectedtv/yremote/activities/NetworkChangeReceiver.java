/*
 * Broadcast receiver that reacts to each network change. It starts discovery when the activity
 * sees Wi-Fi or an emulator and is not finishing, and stops it otherwise.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yahoo.connectedtv.ycommand.Utilities;

final class NetworkChangeReceiver extends BroadcastReceiver {
    final MainActivity activity; 

    NetworkChangeReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Utilities.log("Network Type Changed");
        // A finishing activity takes the stop branch even while on Wi-Fi.
        if (activity.isWifiOrEmulator() && !activity.isFinishing()) {
            activity.startDiscovery();
        } else {
            activity.stopDiscovery();
        }
    }
}
