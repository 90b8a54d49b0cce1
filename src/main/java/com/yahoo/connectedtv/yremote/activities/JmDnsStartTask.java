/*
 * Starts multicast DNS discovery off the UI thread by creating a JmDNS instance bound to the
 * activity's Wi-Fi address and storing it on the activity. It then registers the activity's
 * discovery listener for the widget service type. On an I/O failure it logs, stops discovery and
 * returns false as the task result.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.os.AsyncTask;

import com.yahoo.connectedtv.ycommand.Utilities;
import com.yahoo.connectedtv.yremote.util.DiscoveryStarter;

import java.io.IOException;

import javax.jmdns.JmDNS;

final class JmDnsStartTask extends AsyncTask {
    final MainActivity activity;

    JmDnsStartTask(MainActivity activity) {
        this.activity = activity;
    }

    private Boolean startJmDns() {
        boolean success = true;
        try {
            // getIpAddress yields an int, which DiscoveryStarter turns into an InetAddress.
            activity.discoveryRegistrar = JmDNS.create(DiscoveryStarter.toInetAddress(activity.wifiInfo.getIpAddress()));
            activity.discoveryRegistrar.addServiceListener("_yctvwidgets._tcp.local.", activity.discoveryService);
        } catch (IOException e) {
            Utilities.log("failure to start JmDNS");
            e.printStackTrace();
            activity.stopDiscovery();
            success = false;
        }
        return success;
    }

    @Override
    protected final Object doInBackground(Object... args) {
        return startJmDns();
    }
}
