/*
 * Reads the code typed into the entry field, trims surrounding whitespace, and passes it to the
 * activity's authenticate(); a blank entry only shows a short toast.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.yahoo.connectedtv.yremote.R;

final class AuthenticationSubmitCodeClickListener implements View.OnClickListener {
    final AuthenticationActivity activity;

    AuthenticationSubmitCodeClickListener(AuthenticationActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        String code = ((EditText) this.activity.findViewById(R.id.authorization_codeentryfield)).getText().toString().trim();
        // Trimming first means input of only spaces, such as "   ", becomes "" and is rejected
        // here instead of being sent.
        if (code.equals(""))
            Toast.makeText(this.activity.getApplicationContext(), R.string.authenicator_empty_code_toast, Toast.LENGTH_SHORT).show();
        else
            this.activity.authenticate(code);
    }
}
