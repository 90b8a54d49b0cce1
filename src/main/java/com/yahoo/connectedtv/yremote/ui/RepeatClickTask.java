/*
 * A Timer callback that posts a click to the UI thread of the button's activity, unless that
 * activity is finishing.
 */
package com.yahoo.connectedtv.yremote.ui;

import java.util.TimerTask;

final class RepeatClickTask extends TimerTask {
	final OddButton button;

	RepeatClickTask(OddButton button) {
		this.button = button;
	}

	public final void run() {
		if (!button.activity.isFinishing())
			button.activity.runOnUiThread(new PerformClickRunnable(this));
	}
}
