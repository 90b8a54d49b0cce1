/*
 * Opens dialog 1 when the user picks the last spinner entry; other positions, and a cleared
 * selection, do nothing.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.view.View;
import android.widget.AdapterView;

final class EditConnectionItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final EditConnectionActivity activity;

    EditConnectionItemSelectedListener(EditConnectionActivity activity) {
        this.activity = activity;
    }

    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // With 4 items, only position 3 opens the dialog.
        if (position == this.activity.nameAdapter.getCount() - 1)
            this.activity.showDialog(1);
    }

    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
