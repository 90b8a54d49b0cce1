/*
 * The base for SERVICE commands. A new one gets intent PUBLISH; one parsed from tokens needs at
 * least three, with the second being SERVICE.
 */
package com.yahoo.connectedtv.ycommand;

public abstract class AbstractServiceCommand extends AbstractCommand
{
  public AbstractServiceCommand()
  {
    // we'll put our intent as publish
    super("PUBLISH");
    this.type = "SERVICE";
  }

  public AbstractServiceCommand(final String[] pre) throws CommandParseException
  {
    super(pre);

    if(pre.length > 2 && pre[1].equals("SERVICE"))
    {
      this.type = "SERVICE";
    }
    else
    {
      throw new CommandParseException("invalid event");
    }
  }
}
