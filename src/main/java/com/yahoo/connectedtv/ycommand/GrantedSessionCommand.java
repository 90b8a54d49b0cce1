/*
 * Holds the instance id of a session grant, either built from a given id or parsed from the TV's
 * line, and writes it back in the same form.
 */
package com.yahoo.connectedtv.ycommand;

/**
 * The TV's answer to a session request it accepts: SESSION|GRANTED|instanceId|END. The instance id
 * is the one the TV granted, a new one when the request carried none.
 */
public class GrantedSessionCommand extends AbstractSessionCommand
{
  private String instanceId;

  public GrantedSessionCommand(final String instanceId)
  {
    super("GRANTED");
    this.instanceId = instanceId;
  }

  public GrantedSessionCommand(final String[] pre) throws CommandParseException
  {
    super(pre);

    // Needs four tokens; anything after the id is ignored, so SESSION|GRANTED|abc|x|END yields
    // "abc".
    if(pre.length > 3 && pre[1].equals("GRANTED"))
    {
      this.instanceId = pre[2];
    }
    else
    {
      throw new CommandParseException("invalid session grant");
    }
  }

  public String getInstanceId()
  {
    return instanceId;
  }

  @Override
  public String toCommandString()
  {
    return type + "|GRANTED|" + instanceId + "|" + END;
  }
}
