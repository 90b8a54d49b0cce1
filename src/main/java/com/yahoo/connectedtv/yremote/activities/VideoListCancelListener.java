/*
 * Finishes the video list activity when its dialog is cancelled.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.content.DialogInterface;

final class VideoListCancelListener implements DialogInterface.OnCancelListener {

	final VideoListActivity activity;

	VideoListCancelListener(VideoListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.activity.finish();
	}
}
