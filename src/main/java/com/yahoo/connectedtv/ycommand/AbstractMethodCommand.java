/*
 * Parses and holds the method, widget and call id of a CALL or RETURN line; the payload is
 * everything after the call id, so it may contain '|'.
 */
package com.yahoo.connectedtv.ycommand;

/**
 * A remote method call (intent CALL) or its answer (intent RETURN):
 * CALL|method|widgetID|callId|payload|END. A return carries the method, widget and call id of its
 * call, which together make the router's RMC subscriber key.
 */
public abstract class AbstractMethodCommand extends AbstractCommand
{
  protected String widgetID;
  protected String subject;
  protected String callId;

  public AbstractMethodCommand(final String intent)
  {
    super(intent);
    this.type = "METHOD";
  }

  public AbstractMethodCommand(final String[] pre) throws CommandParseException
  {
    super(pre);

    // Five tokens are the minimum, CALL|m|w|7|END, which leaves an empty payload; any intent other
    // than CALL or RETURN is refused.
    if(pre.length > 4 && (pre[0].equals("CALL") || pre[0].equals("RETURN")))
    {
      this.type = "METHOD";
      this.subject = pre[1];
      this.widgetID = pre[2];
      this.callId = pre[3];
      this.payload = join(pre, 4);
    }
    else
    {
      throw new CommandParseException("invalid method");
    }
  }

  public String getWidgetID()
  {
    return widgetID;
  }

  public String getSubject()
  {
    return subject;
  }

  public String getCallId()
  {
    return callId;
  }
}
