/*
 * Holds a numeric code and a message for a TV error line, either built directly or parsed; the
 * message is everything after the code, so it may contain '|'.
 */
package com.yahoo.connectedtv.ycommand;

/**
 * The TV refuses a command: ERROR|code|message|END (401: not paired yet, 403: wrong pairing code).
 */
public class ErrorCommand extends AbstractCommand
{
  private int code;

  public ErrorCommand(final int code, final String message)
  {
    super("ERROR");
    this.type = "ERROR";
    this.code = code;
    this.payload = message;
  }

  public ErrorCommand(final String[] pre) throws CommandParseException
  {
    super(pre);

    // Needs at least ERROR|code|message|END. A code that is not an int, such as "4x1", is refused,
    // and ERROR|403|bad|code|END gives the message "bad|code".
    if(pre.length > 3 && pre[0].equals("ERROR"))
    {
      this.type = "ERROR";
      try
      {
        this.code = Integer.parseInt(pre[1]);
      }
      catch (NumberFormatException e)
      {
        throw new CommandParseException("invalid error code");
      }
      this.payload = join(pre, 2);
    }
    else
    {
      throw new CommandParseException("invalid error");
    }
  }

  public int getCode()
  {
    return code;
  }

  public String getMessage()
  {
    return payload;
  }

  @Override
  public String toCommandString()
  {
    return type + "|" + code + "|" + payload + "|" + END;
  }
}
