/*
 * Turns the result of checking one discovered TV into a discovery outcome. An accepted instance id
 * ends discovery and hands the address to the manager's callback, while a refused id or a failed
 * connection is only logged.
 */
package com.yahoo.connectedtv.yremote.util;

import com.yahoo.connectedtv.ycommand.Utilities;

import java.net.InetSocketAddress;

final class AddressResolutionCallback implements ProfileListener {
  final DiscoveryServiceListener listener;

  AddressResolutionCallback(final DiscoveryServiceListener listener) {
    this.listener = listener;
  }

  @Override
  public final void onValidated(final TVProfile profile) {
    final DiscoveryManager manager = listener.manager;
    InetSocketAddress address = profile.getAddress();
    Utilities.log("Found new address! " + address.getHostName());
    // Stopped first, so the timer and the service listener are gone before the address is
    // reported.
    manager.stopDiscovery();
    manager.callback.onAddressFound(address);
  }

  @Override
  public final void onInvalidInstance(final TVProfile profile) {
    Utilities.log("Connection succeeded, but invalid instanceID: " + profile);
  }

  @Override
  public final void onConnectionFailed(final TVProfile profile) {
    Utilities.log("Connection failed: " + profile);
  }
}
