/*
 * Drives discovery from mDNS events. A newly added service of the watched type is asked for its
 * details, and each resolved service becomes a TVProfile checked on its own SessionVerifyThread,
 * which is registered with the manager so stopDiscovery can wait for it. Removal is only logged.
 */
package com.yahoo.connectedtv.yremote.util;

import com.yahoo.connectedtv.ycommand.Utilities;

public final class DiscoveryServiceListener implements javax.jmdns.ServiceListener {
  private String instanceId;
  final DiscoveryManager manager;

  DiscoveryServiceListener(final DiscoveryManager manager,
                           final String instanceId) {
    this.manager = manager;
    this.instanceId = instanceId;
  }

  @Override
  public final void serviceResolved(final javax.jmdns.ServiceEvent event) {
    Utilities.log("AuthDisc: service resolved " + event.getInfo().getName());
    new ServiceSnapshot(event);
    final TVProfile profile = new TVProfile(event);
    // The manager's instanceId is what the TV is asked to authorize.
    profile.setInstanceId(manager.instanceId);
    // Results come back through AddressResolutionCallback, which reaches the manager through this
    // listener.
    final SessionVerifyThread verifier = new SessionVerifyThread(profile, new AddressResolutionCallback(this));
    manager.trackConnection(verifier);
    verifier.start();
  }

  @Override
  public final void serviceRemoved(final javax.jmdns.ServiceEvent event) {
    Utilities.log("AuthDisc: service removed " + event.getInfo().getName());
  }

  @Override
  public final void serviceAdded(final javax.jmdns.ServiceEvent event) {
    Utilities.log("Discovery: service added, now resolving " + event.getName());
    final javax.jmdns.JmDNS jmDns = manager.jmDns;
    // The request returns before resolution; the details arrive later through serviceResolved.
    jmDns.requestServiceInfo(event.getType(), event.getName());
  }
}
