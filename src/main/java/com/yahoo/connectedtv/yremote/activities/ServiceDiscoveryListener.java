/*
 * Keeps the activity's device list in step with JmDNS discovery of widget services. An added
 * service only triggers a resolve request. The resolve callback builds a TVProfile, remembers it
 * by service name, and either inserts it into the profile adapter or refreshes the matching entry.
 * A removal looks the profile up by name: an unsaved one leaves the list, while a saved one stays
 * and is refreshed.
 */
package com.yahoo.connectedtv.yremote.activities;

import com.yahoo.connectedtv.ycommand.Utilities;
import com.yahoo.connectedtv.yremote.util.TVProfile;

import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

final class ServiceDiscoveryListener implements ServiceListener {
    final MainActivity activity;

    /** The profile made for each resolved service, by name: JmDNS sends a removal without its address. */
    final java.util.Hashtable found = new java.util.Hashtable();

    ServiceDiscoveryListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void serviceResolved(ServiceEvent event) {
        Utilities.log("Discovery: service resolved " + event.getInfo().getName());

        TVProfile discoveredProfile = new TVProfile(event);
        found.put(event.getName(), discoveredProfile);
        // A profile the adapter already contains is refreshed in place rather than inserted a
        // second time.
        if (!activity.profileAdapter.containsConnection(discoveredProfile)) {
            // keep the demo entry last when it is shown
            int targetIndex = activity.preferences.getBoolean("show_demo", true) ? activity.profileAdapter.getCount() - 1 : activity.profileAdapter
                    .getCount();
            // For example, with show_demo on and 3 rows, targetIndex is 2, so the new profile goes
            // just before the last row.
            activity.profileAdapter.insertConnection(discoveredProfile, targetIndex);
        } else {
            int index = activity.profileAdapter.indexOfConnection(discoveredProfile);
            // The availability change is followed by notifyDataSetChanged so the list redraws the
            // row.
            activity.profileAdapter.getConnection(index).setAvailabilitySilently(null);
            activity.profileAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public final void serviceRemoved(ServiceEvent event) {
        Utilities.log("Discovery: service removed " + event.getInfo().getName());
        TVProfile serviceProfile = (TVProfile) found.get(event.getName());
        int index = activity.profileAdapter.indexOfConnection(serviceProfile);
        // A service that never resolved, or is gone already, is not in the list.
        if (index < 0) {
            return;
        }
        TVProfile removedProfile = activity.profileAdapter.getConnection(index);
        // Saved profiles survive a removal; only their availability is reset before the list is
        // redrawn.
        if (!removedProfile.isSaved()) {
            activity.profileAdapter.removeConnection(serviceProfile);
        } else {
            removedProfile.setAvailabilitySilently(null);
            activity.profileAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public final void serviceAdded(ServiceEvent event) {
        Utilities.log("Discovery: service added, now resolving " + event.getName());
        // The resolved details arrive later through serviceResolved.
        activity.discoveryRegistrar.requestServiceInfo(event.getType(), event.getName());
    }
}
