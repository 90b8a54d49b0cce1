/*
 * Once bound to the command handling service, tells it to shut down by sending a message with code
 * 7 through a Messenger wrapped around the binder. It then stops the service and unbinds this
 * connection. A failed send is only printed, so the stop and unbind still run. A later disconnect
 * only logs through the base activity.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.yahoo.connectedtv.ycommand.Utilities;
import com.yahoo.connectedtv.yremote.services.CommandHandlingService;

import java.util.logging.Level;

final class ForceCloseServiceConnection implements ServiceConnection {
    final AbstractBaseActivity activity;

    ForceCloseServiceConnection(AbstractBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        Utilities.log(Level.INFO, "Force Closing service from "
                + activity.getClass().getCanonicalName());
        try {
            // Message.obtain takes a pooled message; no handler target is needed because the
            // Messenger delivers it to the service's side.
            Message msg = Message.obtain(null, 7);
            Messenger serviceMessenger = new Messenger(service);
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        activity.stopService(new Intent(activity, CommandHandlingService.class));
        // So we don't leak the service connection
        activity.unbindService(this);
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        AbstractBaseActivity.logForceConnectionClosed();
    }
}
