/*
 * The base for INPUT commands. A new one gets intent PUBLISH; one parsed from tokens needs at
 * least three, with the second being INPUT.
 */
package com.yahoo.connectedtv.ycommand;

public abstract class AbstractInputCommand extends AbstractCommand
{
  public AbstractInputCommand()
  {
    // we'll put our intent as publish
    super("PUBLISH");
    this.type = "INPUT";
  }

  public AbstractInputCommand(final String[] pre) throws CommandParseException
  {
    super(pre);

    if(pre.length > 2 && pre[1].equals("INPUT"))
    {
      this.type = "INPUT";
    }
    else
    {
      throw new CommandParseException("invalid event");
    }
  }
}
