/*
 * Closes the owning authentication activity when any button of its dialog is clicked; the button
 * index is not examined.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.content.DialogInterface;

final class AuthenticationDialogListener implements DialogInterface.OnClickListener {

	final AuthenticationActivity activity;

	AuthenticationDialogListener(AuthenticationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.finish();
	}
}
