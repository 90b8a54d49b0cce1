/*
 * Finishes the code-connection activity when its dialog is cancelled, such as with the Back key.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.content.DialogInterface;

final class TVCodeDialogCancelListener implements DialogInterface.OnCancelListener {

	final TVCodeConnectionActivity activity;

	TVCodeDialogCancelListener(TVCodeConnectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.activity.finish();
	}
}
