/*
 * Reads a TV's replies during one session check and turns them into a ProfileListener outcome. A
 * status reply closes the connection and reports either a validated or a refused instance id; a
 * close with no status reply reports a failed connection.
 */
package com.yahoo.connectedtv.yremote.util;

import com.yahoo.connectedtv.ycommand.AbstractCommand;
import com.yahoo.connectedtv.ycommand.CommandParseException;
import com.yahoo.connectedtv.ycommand.CommandParser;
import com.yahoo.connectedtv.ycommand.Connection;
import com.yahoo.connectedtv.ycommand.IConnectionHandler;
import com.yahoo.connectedtv.ycommand.StatusSessionCommand;
import com.yahoo.connectedtv.ycommand.Utilities;

final class SessionConnectionHandler implements IConnectionHandler {
  final SessionVerifyThread verifier;
  /** Set on the status reply; a line that closes without one is reported as a failed connection. */
  private boolean answered = false;

  SessionConnectionHandler(final SessionVerifyThread verifier) {
    this.verifier = verifier;
  }

  @Override
  public final void onDataAvailable(final String data) throws CommandParseException {
    // Any other parsed command is ignored; a line that fails to parse throws CommandParseException
    // to the caller.
    final AbstractCommand command = CommandParser.parse(data);
    if (command instanceof StatusSessionCommand) {
      // Set before close(), so that if closing leads to onConnectionClosed, the reply already
      // counts as received.
      answered = true;
      verifier.connection.close();
      if (((StatusSessionCommand) command).isAuthorized()) {
        Utilities.log("Connection success, valid instanceID " + verifier.profile.getAddress()
                .getAddress().getHostAddress());
        verifier.listener.onValidated(verifier.profile);
      } else {
        Utilities.log(
                "Connection success, invalid instanceID " + verifier.profile.getAddress()
                        .getAddress().getHostAddress());
        verifier.listener.onInvalidInstance(verifier.profile);
      }
    }
  }

  @Override
  public final void onConnectionClosed(final Connection connection) {
    Utilities.log("Connection closed from " + verifier.profile.getAddress().getAddress().getHostAddress());
    if (!answered) {
      verifier.listener.onConnectionFailed(verifier.profile);
    }
  }
}
