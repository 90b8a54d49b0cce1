/*
 * Runs on the timer DiscoveryStarter schedules, unless the timer is cancelled first. It stops
 * discovery, waiting for pending checks, then reports a timeout to the manager's callback.
 */
package com.yahoo.connectedtv.yremote.util;

import com.yahoo.connectedtv.ycommand.Utilities;

import java.util.TimerTask;

final class DiscoveryTimeoutTask extends TimerTask {
  final DiscoveryStarter starter;

  DiscoveryTimeoutTask(final DiscoveryStarter starter) {
    this.starter = starter;
  }

  @Override
  public final void run() {
    final DiscoveryManager manager = starter.manager;
    Utilities.log("Timeout reached, no addresses found");
    manager.stopDiscovery();
    manager.callback.onTimeout();
    starter.manager.stopDiscovery();
  }
}
