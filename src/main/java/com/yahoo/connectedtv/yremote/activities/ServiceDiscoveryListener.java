package com.yahoo.connectedtv.yremote.activities;

import com.yahoo.connectedtv.ycommand.Utilities;
import com.yahoo.connectedtv.yremote.util.TVProfile;

import a.a.f;
import a.a.i;

final class ServiceDiscoveryListener implements i {
    final MainActivity activity;

    ServiceDiscoveryListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Adds a profile for the event if the adapter lacks one. Otherwise it resets the existing
     * entry's availability and redraws the list.
     */
    @Override
    public final void a(f event) {
        Utilities.log("Discovery: service resolved " + event.d().c());

        TVProfile discoveredProfile = new TVProfile(event);
        if (!activity.profileAdapter.containsProfile(discoveredProfile)) {
            // keep the demo entry last when it is shown
            int targetIndex = activity.preferences.getBoolean("show_demo", true) ? activity.profileAdapter.getCount() - 1 : activity.profileAdapter
                    .getCount();
            // Example: with 4 entries and the demo shown, the new profile goes to index 3, just
            // ahead of the demo.
            activity.profileAdapter.insertProfile(discoveredProfile, targetIndex);
        } else {
            int index = activity.profileAdapter.indexOfProfile(discoveredProfile);
            activity.profileAdapter.getProfile(index).setAvailabilitySilently(null);
            activity.profileAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Unsaved profiles are dropped from the list. Saved ones stay, with availability reset.
     */
    @Override
    public final void b(f event) {
        Utilities.log("Discovery: service removed " + event.d().c());
        TVProfile serviceProfile = new TVProfile(event);
        int index = activity.profileAdapter.indexOfProfile(serviceProfile);
        TVProfile removedProfile = activity.profileAdapter.getProfile(index);
        if (!removedProfile.isSaved()) {
            activity.profileAdapter.removeProfile(new TVProfile(event));
        } else {
            removedProfile.setAvailabilitySilently(null);
            activity.profileAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public final void c(f event) {
        Utilities.log("Discovery: service added, now resolving " + event.c());
        activity.discoveryRegistrar.a(event.b(), event.c());
    }
}
