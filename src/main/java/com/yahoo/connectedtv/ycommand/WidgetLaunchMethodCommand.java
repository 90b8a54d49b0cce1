/*
 * Builds a CALL of the launch method for a widget; the wire format and the parsing come from
 * WidgetMethodCommand.
 */
package com.yahoo.connectedtv.ycommand;

/**
 * Asks the TV to launch a widget: CALL|launch|widgetID|callId|payload|END.
 */
public class WidgetLaunchMethodCommand extends WidgetMethodCommand
{
  public static final String LAUNCH_METHOD = "launch";

  public WidgetLaunchMethodCommand(final String callId, final String widgetID)
  {
    // A launch without arguments sends an empty payload, as in CALL|launch|w|7||END.
    this(callId, widgetID, "");
  }

  public WidgetLaunchMethodCommand(final String callId, final String widgetID, final String payload)
  {
    super("CALL", LAUNCH_METHOD, callId, widgetID, payload);
  }

  public WidgetLaunchMethodCommand(final String[] pre) throws CommandParseException
  {
    // All parsing is left to the superclass, so a parsed command keeps whatever method name the
    // tokens carried.
    super(pre);
  }
}
