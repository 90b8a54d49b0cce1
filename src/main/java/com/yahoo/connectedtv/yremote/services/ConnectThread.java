package com.yahoo.connectedtv.yremote.services;

import android.os.Bundle;

import com.yahoo.connectedtv.ycommand.Connection;
import com.yahoo.connectedtv.ycommand.Utilities;

import java.io.IOException;

/**
 * Connects off the calling thread. Every client gets 100 on success, or 101 with the exception
 * under "exception" on failure.
 */
final class ConnectThread extends Thread {
  final CommandHandlingService service;

  ConnectThread(CommandHandlingService commandhandlingservice)
  {
      service = commandhandlingservice;
  }

  @Override
  public final void run() {
    try {
      service.deviceProfile.waitForResolution();
      Utilities.log(service.deviceProfile.getAddress());
      // An unresolved address becomes an IOException so that it is reported through the same 101
      // path.
      if (service.deviceProfile.getAddress() == null) {
        throw new IOException("Address is null");
      }
      service.connection = new Connection(service.deviceProfile.getAddress(), service.router);
      service.router.setConnection(service.connection);
      service.connection.establish();
      service.connected = true;
      service.broadcastToClients(100, null);
    } catch (IOException ioexception) {
      ioexception.printStackTrace();
      Bundle bundle = new Bundle();
      bundle.putSerializable("exception", ioexception);
      service.broadcastToClients(101, bundle);
    } catch (InterruptedException interruptedexception) {
      interruptedexception.printStackTrace();
      Bundle bundle = new Bundle();
      bundle.putSerializable("exception", interruptedexception);
      service.broadcastToClients(101, bundle);
    }
  }
}
