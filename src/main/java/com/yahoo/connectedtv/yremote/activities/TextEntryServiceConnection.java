/*
 * Connects the text-entry activity to a bound service: on connect it wraps the binder in a
 * Messenger and sends a type-0 message that carries the activity's reply messenger.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.yahoo.connectedtv.ycommand.Utilities;

import java.util.logging.Level;

final class TextEntryServiceConnection implements ServiceConnection {

	final TextEntryActivity activity;

	TextEntryServiceConnection(TextEntryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		this.activity.serviceMessenger = new Messenger(service);
		try {
			Message msg = Message.obtain(null, 0);
			// replyTo gives the service a messenger it can use to send messages back to the
			// activity.
			msg.replyTo = this.activity.replyMessenger;
			this.activity.serviceMessenger.send(msg);
		} catch (RemoteException e1) {
			Utilities.log("Problem binding TextEntryActivity to SHS");
			e1.printStackTrace();
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// Only logs; the stored service messenger is left as it was.
		Utilities.log(Level.INFO, "Queue service disconnected");
	}
}
