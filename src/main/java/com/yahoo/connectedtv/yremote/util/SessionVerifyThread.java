/*
 * Checks one TV on its own thread. It waits up to about a second for the address, then connects
 * and sends a session status request carrying the instance id. Replies go to
 * SessionConnectionHandler, and any exception up to the write is reported as a failed connection.
 */
package com.yahoo.connectedtv.yremote.util;

import com.yahoo.connectedtv.ycommand.Connection;
import com.yahoo.connectedtv.ycommand.Utilities;

final class SessionVerifyThread extends Thread {
  TVProfile profile;
  ProfileListener listener;
  Connection connection;

  SessionVerifyThread(final TVProfile profile, final ProfileListener listener) {
    this.profile = profile;
    this.listener = listener;
  }

  /**
   * Does nothing while the connection does not exist yet.
   */
  public final void disconnect() {
    if (connection != null) {
      connection.close();
    }
  }

  @Override
  public final void run() {
    try {
      // Wait until the address is resolved before trying
      profile.waitForResolution();

      connection = new Connection(profile.getAddress(), new SessionConnectionHandler(this));
      connection.establish();
      Utilities.log(
              "Connection established, checking instanceID " + profile.getAddress().getAddress().getHostAddress());
      // E.g. instance id abc sends SESSION|STATUS|abc|END.
      connection.write(String.format("SESSION|STATUS|%s|END", profile.getInstanceId()));
    } catch (Exception e) {
      if (connection != null) {
        connection.close();
      }

      listener.onConnectionFailed(profile);
    }
  }
}
