/*
 * Runs on a background thread, started by CommandHandlingService.onRegisterClient, to open the TV
 * connection. It blocks until the device profile's address is resolved, builds a Connection on the
 * service's current router and hands that connection to the router. It then establishes the
 * connection, marks the service connected and broadcasts code 100. Any I/O or interrupt failure,
 * including a null address after resolution, is broadcast as code 101 with the exception under
 * 'exception'.
 */
package com.yahoo.connectedtv.yremote.services;

import android.os.Bundle;

import com.yahoo.connectedtv.ycommand.Connection;
import com.yahoo.connectedtv.ycommand.Utilities;

import java.io.IOException;

final class ConnectThread extends Thread {
  final CommandHandlingService service;

  ConnectThread(CommandHandlingService service)
  {
      this.service = service;
  }

  @Override
  public final void run() {
    try {
      service.deviceProfile.waitForResolution();
      Utilities.log(service.deviceProfile.getAddress());
      if (service.deviceProfile.getAddress() == null) {
        throw new IOException("Address is null");
      }
      service.connection = new Connection(service.deviceProfile.getAddress(), service.router);
      service.router.setConnection(service.connection);
      service.connection.establish();
      service.connected = true;
      service.broadcastToClients(100, null);
    } catch (IOException e) {
      e.printStackTrace();
      Bundle bundle = new Bundle();
      bundle.putSerializable("exception", e);
      service.broadcastToClients(101, bundle);
    } catch (InterruptedException e) {
      e.printStackTrace();
      Bundle bundle = new Bundle();
      bundle.putSerializable("exception", e);
      service.broadcastToClients(101, bundle);
    }
  }
}
