/*
 * Starts resolving the entered TV code through the activity's static helper whenever the bound
 * view is clicked.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.view.View;

final class TVCodeConnectionClickListener implements View.OnClickListener {

	final TVCodeConnectionActivity activity;

	TVCodeConnectionClickListener(TVCodeConnectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		TVCodeConnectionActivity.startCodeResolve(this.activity);
	}
}
