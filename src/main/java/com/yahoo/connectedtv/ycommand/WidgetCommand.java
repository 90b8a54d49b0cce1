/*
 * Parses a widget's published event from its tokens and writes it back with the widget id and
 * payload in place.
 */
package com.yahoo.connectedtv.ycommand;

/**
 * An event published by a widget on the TV: PUBLISH|WIDGET|widgetID|payload|END. It is sent to
 * the phone after SUBSCRIBE|WIDGET|widgetID|END.
 */
public class WidgetCommand extends AbstractCommand
{
  protected String widgetID;
  private String method;

  public WidgetCommand(final String[] pre) throws CommandParseException
  {
    super(pre);

    if(pre.length > 3 && pre[1].equals("WIDGET"))
    {
      // The type is fixed to WIDGET here, whatever the superclass set from the tokens.
      this.type = "WIDGET";
      this.widgetID = pre[2];
      // The payload is everything from index 3 on, so pre.length > 3 guarantees at least one token
      // there.
      this.payload = join(pre, 3);
    }
    else
    {
      throw new CommandParseException("invalid widget event");
    }
  }

  public String getMethod()
  {
    // The method is neither parsed from nor written into the command string; it holds only what
    // setMethod stored.
    return method;
  }

  public void setMethod(final String method)
  {
    this.method = method;
  }

  @Override
  public String toCommandString()
  {
    return intent + "|" + type + "|" + widgetID + "|" + payload + "|" + END;
  }
}
