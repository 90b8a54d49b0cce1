/*
 * Feeds every touch on the bound view to the navigator's gesture detector and returns the
 * detector's result as whether the touch was consumed.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.view.MotionEvent;
import android.view.View;

final class NavigatorTouchListener implements View.OnTouchListener {

	final NavigatorActivity activity;

	NavigatorTouchListener(NavigatorActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		return this.activity.gestureDetector.onTouchEvent(event);
	}
}
