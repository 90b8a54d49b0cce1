/*
 * Closes the code-connection activity when a dialog button is pressed, whichever button it is.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.content.DialogInterface;

final class TVCodeDialogOkListener implements DialogInterface.OnClickListener {

	final TVCodeConnectionActivity activity;

	TVCodeDialogOkListener(TVCodeConnectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.finish();
	}
}
