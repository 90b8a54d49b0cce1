/*
 * Told how a discovery run ends: with the address of an accepting TV, or by timeout.
 */
package com.yahoo.connectedtv.yremote.util;

import java.net.InetSocketAddress;

public interface DiscoveryCallback {
  public void onTimeout();
  public void onAddressFound(InetSocketAddress defaultRemote);
}
