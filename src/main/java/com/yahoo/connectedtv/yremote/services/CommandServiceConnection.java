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

    CommandServiceConnection(CommandHandlingService commandhandlingservice)
    {
        service = commandhandlingservice;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The system service's messenger joins the client list, so it gets every broadcast and
        // keeps CommandHandlingService from stopping for lack of clients. It is then sent message
        // 200 with a reply messenger.
        service.systemMessenger = new Messenger(ibinder);
        service.clients.add(service.systemMessenger);
        try
        {
            Message message = Message.obtain(null, 200);
            message.replyTo = service.incomingMessenger;
            service.systemMessenger.send(message);
        }
        catch (RemoteException remoteexception)
        {
            remoteexception.printStackTrace();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared; systemMessenger stays in the client list.
        service.bound = false;
    }
}
