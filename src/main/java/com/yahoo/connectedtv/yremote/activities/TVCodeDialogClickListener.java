/*
 * Handles a choice from the code-connection dialog's item list by index: the first item clears the
 * code field for another try, and the second opens manual connection.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.content.DialogInterface;
import android.content.Intent;

final class TVCodeDialogClickListener implements DialogInterface.OnClickListener {

	final TVCodeConnectionActivity activity;

	TVCodeDialogClickListener(TVCodeConnectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Any index other than 0 or 1 does nothing.
		switch (which) {
		case 0:
			// Try again
			this.activity.codeField.setText("");
			break;
		case 1:
			// Go to manual connection
			Intent intent = new Intent(this.activity, ManualConnectionActivity.class);
			this.activity.startActivity(intent);
			// Finishing after starting manual connection drops this screen from the back stack.
			this.activity.finish();
			break;
		}
	}
}
