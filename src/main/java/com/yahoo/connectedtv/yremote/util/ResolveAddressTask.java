/*
 * Background task that turns a host string, plus an optional port string, into an
 * InetSocketAddress stored on the owning TVProfile, with its numeric IP when lookup succeeds.
 */
package com.yahoo.connectedtv.yremote.util;

import android.os.AsyncTask;

import com.yahoo.connectedtv.ycommand.IPCodeResolver;

import java.net.InetSocketAddress;

final class ResolveAddressTask extends AsyncTask {
	
	final TVProfile owner;
	
	ResolveAddressTask(final TVProfile owner) {
		this.owner = owner;
	}
	@Override
	protected final Object doInBackground(final Object[] args) {
		
		int port = IPCodeResolver.PORT;
		// Example: execute("tv.local", "8080") uses port 8080, while one argument falls back to
		// IPCodeResolver.PORT; a non-numeric port throws NumberFormatException.
		if (args.length > 1) {
			port = Integer.parseInt(((String[]) args)[1]);
		}
		owner.address= new InetSocketAddress(((String[]) args)[0], port);
		// When the lookup fails, ipAddress keeps its previous value.
		if (!owner.address.isUnresolved()) {
			owner.ipAddress = owner.address.getAddress().getHostAddress();
		}
		// Returns true even when unresolved, so success must be judged from owner.address.
		return true;
	}

}
