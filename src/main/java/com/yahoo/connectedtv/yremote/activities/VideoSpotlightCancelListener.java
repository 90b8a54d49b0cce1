/*
 * Finishes the spotlight activity when its dialog is cancelled, such as with the Back key.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.content.DialogInterface;

final class VideoSpotlightCancelListener implements DialogInterface.OnCancelListener {

	final VideoSpotlightActivity activity;

	VideoSpotlightCancelListener(VideoSpotlightActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.activity.finish();
	}
}
