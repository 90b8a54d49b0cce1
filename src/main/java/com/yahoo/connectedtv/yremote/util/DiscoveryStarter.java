package com.yahoo.connectedtv.yremote.util;

import com.yahoo.connectedtv.ycommand.Utilities;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Timer;

/**
 * Starts discovery: acquires a multicast lock, registers the listener for the service type and
 * schedules the timeout. An IOException releases what was set up and is reported as a timeout.
 */
public final class DiscoveryStarter implements Runnable {
  InetAddress localAddress;
  DiscoveryServiceListener listener;
  final DiscoveryManager manager;
  long timeoutMs;

  public DiscoveryStarter(final DiscoveryManager manager, final DiscoveryServiceListener listener,
                          long timeoutMs) {
    this.manager = manager;
    localAddress = toInetAddress(this.manager.wifiInfo.getIpAddress());
    this.listener = listener;
    this.timeoutMs = timeoutMs;
  }

  public static InetAddress toInetAddress(final int ip) {
    // The int is read low byte first, so 0x0100A8C0 becomes 192.168.0.1.
    final byte[] addressBytes = {(byte) (ip & 0xff), (byte) (ip >> 8 & 0xff), (byte) (ip >> 16 & 0xff),
            (byte) (ip >> 24 & 0xff)};
    InetAddress address = null;
    try {
      // Four bytes is always a legal length, so this does not throw and the address is not null.
      address = InetAddress.getByAddress(addressBytes);
    } catch (UnknownHostException e) {
      e.printStackTrace();
    }
    return address;
  }

  @Override
  public final void run() {
    try {
      manager.multicastLock = manager.wifiManager.createMulticastLock("mDNSSearcherLock");
      manager.multicastLock.setReferenceCounted(true);
      // Reference counted: every acquire needs its own release, and releaseResources releases
      // once.
      manager.multicastLock.acquire();

      manager.jmDns = javax.jmdns.JmDNS.create(localAddress);
      manager.jmDns.addServiceListener("_yctvwidgets._tcp.local.", listener);

      manager.timer = new Timer();
      manager.timer.schedule(new DiscoveryTimeoutTask(this), timeoutMs);
    } catch (IOException e) {
      Utilities.log("failure to start JmDNS");
      e.printStackTrace();
      manager.releaseResources();
      // No search runs, so the caller hears what a search that found nothing reports.
      manager.callback.onTimeout();
    }
  }
}
