/*
 * Runs on the UI thread after a failed code lookup and shows the activity's dialog with id 0.
 */
package com.yahoo.connectedtv.yremote.activities;

final class ConnectFailureRunnable implements Runnable {

	final IPCodeResolveTask task;

	ConnectFailureRunnable(IPCodeResolveTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		this.task.activity.showDialog(0);
	}

}
