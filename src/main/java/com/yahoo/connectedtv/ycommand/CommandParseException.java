/*
 * A checked parse failure whose reason lives in a public field; getMessage() stays null.
 */
package com.yahoo.connectedtv.ycommand;

public class CommandParseException extends Exception
{
  public String reason;

  public CommandParseException(final String reason)
  {
    this.reason = reason;
  }
}
