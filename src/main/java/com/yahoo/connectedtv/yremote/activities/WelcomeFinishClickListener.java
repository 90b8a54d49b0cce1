/*
 * Closes the welcome screen when the bound view is clicked.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.view.View;

final class WelcomeFinishClickListener implements View.OnClickListener {

	final WelcomeActivity activity;

	WelcomeFinishClickListener(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		this.activity.finish();
	}
}
