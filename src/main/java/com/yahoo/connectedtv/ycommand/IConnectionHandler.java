/*
 * Callbacks a Connection makes: one for each line read, and one after its reader stops and the
 * socket is closed.
 */
package com.yahoo.connectedtv.ycommand;

/**
 * Receives what a {@link Connection} reads.
 */
public interface IConnectionHandler
{
  /**
   * Called on the connection's reader thread for each line.
   */
  void onDataAvailable(String data) throws CommandParseException;

  void onConnectionClosed(Connection connection);
}
