/*
 * Background task that returns the host name of the first InetSocketAddress passed to execute; the
 * argument array must be an InetSocketAddress[].
 */
package com.yahoo.connectedtv.yremote.util;

import android.os.AsyncTask;

import java.net.InetSocketAddress;

final class HostNameLookupTask extends AsyncTask {
	
	final TVProfile owner;
	
	HostNameLookupTask(final TVProfile owner) {
		this.owner = owner;
	}

	@Override
	protected final Object doInBackground(final Object[] args) {
		return ((InetSocketAddress[]) args)[0].getHostName();
	}

}
