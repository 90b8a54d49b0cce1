/*
 * Clicks the task's button; RepeatClickTask posts this to the UI thread.
 */
package com.yahoo.connectedtv.yremote.ui;

final class PerformClickRunnable implements Runnable {
	final RepeatClickTask task;

	PerformClickRunnable(RepeatClickTask task) {
		this.task = task;
	}

	public final void run() {
		task.button.performClick();
	}
}
