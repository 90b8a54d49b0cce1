/*
 * Handles a tap on a device row by looking up the profile at that position. It starts
 * authentication for it, or shows dialog 3 when a non-demo device is tapped without Wi-Fi or an
 * emulator.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.view.View;
import android.widget.AdapterView;

import com.yahoo.connectedtv.ycommand.Utilities;
import com.yahoo.connectedtv.yremote.util.TVProfile;

final class DeviceClickListener implements android.widget.AdapterView.OnItemClickListener {
    final MainActivity activity;

    DeviceClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        TVProfile profile = activity.profileAdapter.getConnection(pos);
        // Demo profiles skip the network check, so they can be opened even without Wi-Fi.
        if (!profile.isDemo() && !activity.isWifiOrEmulator()) {
            activity.showDialog(3);
            Utilities.log("wifi not enabled, not connecting to device");
        } else {
            activity.startAuthentication(profile);
        }
    }

}
