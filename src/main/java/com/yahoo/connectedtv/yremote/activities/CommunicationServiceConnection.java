/*
 * Connects an activity to its bound service. On connect it wraps the binder in a Messenger, sends
 * a what-0 message whose replyTo is the activity's reply messenger, and then authorizes if the
 * device profile is already connected. On disconnect it clears the messenger.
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

final class CommunicationServiceConnection implements ServiceConnection {
    final CommunicationBaseActivity activity;

    CommunicationServiceConnection(CommunicationBaseActivity activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        Utilities.log(Level.INFO, "Binding Service to " + this.activity.getClass().getCanonicalName());
        activity.serviceMessenger = new Messenger(binder);
        try {
            Message message = Message.obtain(null, 0);
            // Setting replyTo gives the service the activity's reply messenger to answer through.
            message.replyTo = this.activity.replyMessenger;
            activity.serviceMessenger.send(message);
        } catch (RemoteException e) {
            // A failed send is only printed; the authorization check below still runs.
            e.printStackTrace();
        }
        // A null or unconnected profile skips authorization here, so no command is sent for it.
        if ((this.activity.deviceProfile != null) && (this.activity.deviceProfile.isConnected()))
            this.activity.authorize();
    }

    public final void onServiceDisconnected(ComponentName name) {
        // serviceMessenger is cleared before logServiceDisconnected() runs.
        this.activity.serviceMessenger = null;
        this.activity.logServiceDisconnected();
    }
}
