/*
 * Handles a long press on a device row by reporting whether the press was consumed, based on the
 * tapped profile's saved state.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.view.View;
import android.widget.AdapterView;

import com.yahoo.connectedtv.yremote.util.TVProfile;

final class DeviceLongClickListener implements android.widget.AdapterView.OnItemLongClickListener {
    final MainActivity activity;

    DeviceLongClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
        TVProfile profile = activity.profileAdapter.getConnection(pos);
        // True consumes the press for unsaved profiles. For saved ones, false leaves it to the
        // default long-press handling.
        return !profile.isSaved();
    }
}
