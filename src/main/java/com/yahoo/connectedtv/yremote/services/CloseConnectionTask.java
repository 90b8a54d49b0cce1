package com.yahoo.connectedtv.yremote.services;

// Closes the service's connection, run on a separate thread
final class CloseConnectionTask implements Runnable {
  final CommandHandlingService service;

  CloseConnectionTask(CommandHandlingService service)
  {
      this.service = service;
  }

  @Override
  public final void run()
  {
      // The connection was active when this task was queued and is not checked again here.
      service.connection.close();
  }
}
