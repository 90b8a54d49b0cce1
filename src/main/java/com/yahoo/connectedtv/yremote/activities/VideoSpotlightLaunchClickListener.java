/*
 * Sends a widget launch command for the video widget and closes the spotlight screen; unlike the
 * item launcher, it passes no method data and sets no result.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.view.View;

import com.yahoo.connectedtv.ycommand.WidgetLaunchMethodCommand;

final class VideoSpotlightLaunchClickListener implements View.OnClickListener {

	final VideoSpotlightActivity activity;

	VideoSpotlightLaunchClickListener(VideoSpotlightActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		WidgetLaunchMethodCommand cmd = new WidgetLaunchMethodCommand(
				"hermionegranger", "com.yahoo.widgets.tv.yahoovideo");
		this.activity.sendCommand(cmd);
		this.activity.finish();
	}
}
