/*
 * The base for SESSION commands. A new one takes the caller's intent; one parsed from tokens needs
 * at least three, with the first being SESSION.
 */
package com.yahoo.connectedtv.ycommand;

public abstract class AbstractSessionCommand extends AbstractCommand
{
  public AbstractSessionCommand(final String intent)
  {
    super(intent);
    this.type = "SESSION";
  }

  public AbstractSessionCommand(final String[] pre) throws CommandParseException
  {
    super(pre);

    if(pre.length > 2 && pre[0].equals("SESSION"))
    {
      this.type = "SESSION";
    }
    else
    {
      throw new CommandParseException("invalid event");
    }
  }
}
