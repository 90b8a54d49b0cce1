/*
 * Background loop that sleeps intervalSeconds and then flushes target, for as long as
 * tracker.backgroundRunning is true when checked; any exception, including interruption, is
 * printed and the loop goes on.
 */
package com.yahoo.analytics;

final class FlushTask implements Runnable {

	final Tracker tracker;
	private final int intervalSeconds;
	private final Tracker target;

	FlushTask(Tracker tracker, int intervalSeconds, Tracker target) {
		this.tracker = tracker;
		this.intervalSeconds = intervalSeconds;
		this.target = target;
	}

	@Override
	public final void run() {
		while (tracker.backgroundRunning) {
			Log.log("in background thread");
			try {
				Thread.sleep(intervalSeconds * 1000);

				target.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
