/*
 * Opens the legal text screen from the about screen's legal button.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.content.Intent;
import android.view.View;

final class AboutLegalClickListener implements View.OnClickListener {

	final AboutActivity activity;

	AboutLegalClickListener(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// The legal text is reached only from here.
		this.activity.startActivity(new Intent(this.activity, LegalActivity.class));
	}
}
