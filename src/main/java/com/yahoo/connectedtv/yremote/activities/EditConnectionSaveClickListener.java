package com.yahoo.connectedtv.yremote.activities;

import android.view.View;
import android.widget.Toast;

import com.yahoo.connectedtv.yremote.R;

final class EditConnectionSaveClickListener implements View.OnClickListener {
    final EditConnectionActivity activity;

    EditConnectionSaveClickListener(EditConnectionActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        // The checks run in order and stop at the first failure, each with its own toast.
        // saveConnection() is reached only with a non-blank name and a valid trimmed address.
        if (activity.nameSpinner.getSelectedItem().toString().trim().equals("")) {
            Toast.makeText(activity.getApplicationContext(), R.string.edit_connection_toast_name_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!EditConnectionActivity.isValidAddress(activity.ipField.getText().toString().trim())) {
            Toast.makeText(activity.getApplicationContext(), R.string.edit_connection_toast_invalid_address, Toast.LENGTH_SHORT).show();
            return;
        }
        EditConnectionActivity.saveConnection(activity);
    }
}
