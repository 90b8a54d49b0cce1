/*
 * Callbacks for routed commands and for a closed line, called by CommandRouter outside its lock.
 */
package com.yahoo.connectedtv.ycommand;

/**
 * Receives the commands a {@link CommandRouter} delivers.
 */
public interface ICommandSubscriber
{
  void onCommandReceived(AbstractCommand command);

  void onConnectionLost(Connection connection);
}
