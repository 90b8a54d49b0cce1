/*
 * Holds the shared state of one mDNS discovery run: the multicast lock, discovery instance and
 * timer that DiscoveryStarter fills in, the listener that resolves services, and the verify
 * threads started for resolved TVs. A found address and the timeout each call stopDiscovery, which
 * releases these and waits for the threads before the callback is told.
 */
package com.yahoo.connectedtv.yremote.util;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.yahoo.connectedtv.ycommand.Utilities;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DiscoveryManager {
  WifiManager.MulticastLock multicastLock;
  WifiManager wifiManager;
  String instanceId;
  public DiscoveryServiceListener listener;
  DiscoveryCallback callback;
  WifiInfo wifiInfo;
  Timer timer;
  /**
   * Set to 60000 ms, one minute, in the constructor.
   */
  public long timeoutMs;

  javax.jmdns.JmDNS jmDns;
  /**
   * Copy-on-write, so stopDiscovery can iterate while listener threads still add entries.
   */
  private List connectionThreads;

  public DiscoveryManager(final WifiManager wifi, final String instanceId, final DiscoveryCallback callback) {
    wifiManager = wifi;
    // Captured once; DiscoveryStarter reads its IP address to bind the discovery instance.
    wifiInfo = wifiManager.getConnectionInfo();
    connectionThreads = new CopyOnWriteArrayList();
    this.instanceId = instanceId;
    this.listener = new DiscoveryServiceListener(this, this.instanceId);
    this.callback = callback;
    timeoutMs = 60000;
  }

  /**
   * Releases the lock, listener, discovery instance and timer, then disconnects and joins each
   * tracked thread, so the caller blocks until those threads finish.
   */
  final void stopDiscovery() {
    Utilities.log("Stopping Discovery");
    releaseResources();
    Utilities.log("Waiting for " + connectionThreads.size() + " connections to clean up");
    for (final Object connectionThread : connectionThreads) {
      final SessionVerifyThread thread = (SessionVerifyThread) connectionThread;
      try {
        Utilities.log("Joining " + thread.getName());
        thread.disconnect();
        thread.join();
      } catch (InterruptedException e) {
        // An interrupted join is only logged and the loop goes on to the next thread.
        e.printStackTrace();
      }
    }
  }

  protected final synchronized void trackConnection(final SessionVerifyThread thread) {
    connectionThreads.add(thread);
  }

  final void releaseResources() {
    Utilities.log("Discovery: stopping");
    // The lock is null until discovery starts; isHeld keeps a second release from under-locking
    // it.
    if (multicastLock != null && multicastLock.isHeld()) {
      multicastLock.release();
    }
    if (jmDns != null) {
      // Removed before closing so no further events reach the listener.
      jmDns.removeServiceListener("_yctvwidgets._tcp.local.", listener);
      closeInBackground(jmDns);
    }
    if (timer != null) {
      timer.cancel();
    }
  }

  /**
   * Closes a discovery instance, its sockets and threads, on a thread of its own: close() blocks
   * for about two seconds.
   */
  public static void closeInBackground(final javax.jmdns.JmDNS jmDns) {
    new Thread(new Runnable() {
      public void run() {
        try {
          jmDns.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }).start();
  }
}
