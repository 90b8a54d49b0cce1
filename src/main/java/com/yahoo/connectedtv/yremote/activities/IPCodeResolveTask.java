/*
 * Resolves a TV code to a socket address off the UI thread, then posts a success or failure
 * runnable back to the activity.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.os.AsyncTask;

import com.yahoo.connectedtv.ycommand.IPCodeResolver;

import java.net.InetSocketAddress;

final class IPCodeResolveTask extends AsyncTask<String, Void, Boolean> {
	/**
	 * Set by doInBackground and read by the success runnable; it is null when the code did not
	 * resolve.
	 */
	public InetSocketAddress address;
	final TVCodeConnectionActivity activity;

	IPCodeResolveTask(TVCodeConnectionActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected final Boolean doInBackground(String... params) {
		address = new IPCodeResolver(params[0]).getAddress();
		if (address != null) {
			this.activity.runOnUiThread(new ConnectSuccessRunnable(this));
		} else {
			this.activity.runOnUiThread(new ConnectFailureRunnable(this));
		}
		return true;
	}

}
