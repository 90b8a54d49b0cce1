/*
 * Builds and parses the TV's answer on whether an instance id holds a granted session, carrying
 * that answer as one boolean.
 */
package com.yahoo.connectedtv.ycommand;

/**
 * Whether the TV has granted a session to an instance id. Asked with SESSION|STATUS|instanceId|END,
 * answered with SESSION|STATUS|instanceId|AUTHORIZED|END (or UNAUTHORIZED).
 */
public class StatusSessionCommand extends AbstractSessionCommand
{
  private String instanceId;
  private boolean authorized;

  public StatusSessionCommand(final String instanceId, final boolean authorized)
  {
    super("STATUS");
    this.instanceId = instanceId;
    this.authorized = authorized;
  }

  public StatusSessionCommand(final String[] pre) throws CommandParseException
  {
    super(pre);

    // Four tokens, such as SESSION|STATUS|abc|END, are enough, and that case counts as not
    // authorized.
    if(pre.length > 3 && pre[1].equals("STATUS"))
    {
      this.instanceId = pre[2];
      // Only the exact word AUTHORIZED in the fourth token sets true, so UNAUTHORIZED, a different
      // spelling or a missing word all give false.
      this.authorized = pre.length > 4 && pre[3].equals("AUTHORIZED");
    }
    else
    {
      throw new CommandParseException("invalid session status");
    }
  }

  public String getInstanceId()
  {
    return instanceId;
  }

  public boolean isAuthorized()
  {
    return authorized;
  }

  @Override
  public String toCommandString()
  {
    // The status word is always written, so a command built with false reads back as false.
    return type + "|STATUS|" + instanceId + "|" + (authorized ? "AUTHORIZED" : "UNAUTHORIZED") + "|" + END;
  }
}
