/*
 * Connects SystemCommandResponseService to the command service. On connection it wraps the binder
 * in a Messenger, stores it on the service, and sends a code-0 registration message whose replyTo
 * is the service's incoming messenger, so that replies come back to it. On disconnection it clears
 * that messenger and the bound flag, then stops the service.
 */
package com.yahoo.connectedtv.yremote.services;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.yahoo.connectedtv.ycommand.Utilities;

import java.util.logging.Level;

final class ResponseServiceConnection implements ServiceConnection {
	final SystemCommandResponseService service;

	ResponseServiceConnection(SystemCommandResponseService service) {
		this.service = service;
	}

	public final void onServiceConnected(ComponentName className, IBinder service) {
		this.service.commandServiceMessenger = new Messenger(service);

		try {
			Utilities.log("Registering View");

			Message msg = Message.obtain(null, 0);

			msg.replyTo = this.service.incomingMessenger;

			this.service.commandServiceMessenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public final void onServiceDisconnected(ComponentName className) {
		Utilities.log(Level.INFO, "Service disconnected to " + service.getClass().getCanonicalName());

		service.commandServiceMessenger = null;
		service.commandServiceBound = false;

		service.stopSelf();
	}
}
