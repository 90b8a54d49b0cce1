/*
 * Builds and writes calls to a widget's method and their returns, in the order intent, method,
 * widget id, call id, payload.
 */
package com.yahoo.connectedtv.ycommand;

/**
 * A method call to a widget on the TV, or the widget's return.
 */
public class WidgetMethodCommand extends AbstractMethodCommand
{
  /**
   * @param intent CALL or RETURN
   * @param method the method (subject)
   * @param callId the caller's id, given back in the return
   * @param widgetID the widget called
   * @param payload the arguments or result, may be empty
   */
  public WidgetMethodCommand(final String intent, final String method, final String callId, final String widgetID,
      final String payload)
  {
    super(intent);
    this.subject = method;
    this.callId = callId;
    this.widgetID = widgetID;
    this.payload = payload;
  }

  public WidgetMethodCommand(final String[] pre) throws CommandParseException
  {
    super(pre);
  }

  public String toCommandString(final String payload)
  {
    // The widget id comes before the call id on the wire. For example, CALL|launch|w|7|x|END has
    // method launch, widget w, call 7 and payload x; a null payload writes an empty field.
    return intent + "|" + subject + "|" + widgetID + "|" + callId + "|" + (payload == null ? "" : payload) + "|" + END;
  }

  @Override
  public String toCommandString()
  {
    // The one-argument form exists so a caller can write the same call with a different payload
    // without building a new command.
    return toCommandString(this.payload);
  }
}
