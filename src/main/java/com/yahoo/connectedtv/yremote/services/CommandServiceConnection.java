/*
 * Receives the bind callbacks for the link from CommandHandlingService to
 * SystemCommandResponseService. On connect it wraps the binder in a Messenger and stores it as the
 * service's systemMessenger. It adds that Messenger to clients, so it gets broadcasts and passes
 * the clients.contains check on its class subscriptions, and sends code 200 with the service's
 * messenger as replyTo. On disconnect it only clears the bound flag.
 */
package com.yahoo.connectedtv.yremote.services;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

// Connection from the command handling service to the system command response service
final class CommandServiceConnection implements ServiceConnection {
    final CommandHandlingService service;

    CommandServiceConnection(CommandHandlingService service)
    {
        this.service = service;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        service.systemMessenger = new Messenger(binder);
        service.clients.add(service.systemMessenger);
        try
        {
            Message message = Message.obtain(null, 200);
            message.replyTo = service.incomingMessenger;
            service.systemMessenger.send(message);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        service.bound = false;
    }
}
