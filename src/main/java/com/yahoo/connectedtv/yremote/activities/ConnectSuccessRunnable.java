/*
 * Runs on the UI thread after a code lookup succeeds, attaching the resolved address to a profile
 * and handing that profile to authentication.
 */
package com.yahoo.connectedtv.yremote.activities;

import com.yahoo.connectedtv.yremote.util.TVProfile;

final class ConnectSuccessRunnable implements Runnable {

	final IPCodeResolveTask task;

	ConnectSuccessRunnable(IPCodeResolveTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		TVProfile profile = this.task.activity.tvProfile;
		// With no existing profile, a new one is built from the resolved address and a fixed
		// default name.
		if (profile == null) {
			profile = new TVProfile(this.task.address, "Connected TV 1");
		} else {
			profile.setResolvedAddress(task.address);
		}
		this.task.activity.startAuthentication(profile);
		this.task.activity.finish();
	}

}
