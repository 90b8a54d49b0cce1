/*
 * Replaces the last entry of the name spinner's adapter with the text from the dialog's field and
 * then selects that entry.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.content.DialogInterface;
import android.widget.EditText;

final class EditConnectionAddItemClickListener implements DialogInterface.OnClickListener {
    final EditConnectionActivity activity;
    final EditText text;

    EditConnectionAddItemClickListener(EditConnectionActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // The last item is removed before the typed text is appended, so the count stays the same;
        // with 3 items, item 2 is replaced and index 2 is then selected.
        this.activity.nameAdapter.remove(this.activity.nameAdapter.getItem(this.activity.nameAdapter.getCount() - 1));
        this.activity.nameAdapter.add(text.getText().toString());
        this.activity.nameAdapter.notifyDataSetChanged();
        // Passing false selects the entry without animation.
        this.activity.nameSpinner.setSelection(this.activity.nameAdapter.getCount() - 1, false);
    }
}
