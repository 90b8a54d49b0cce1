/*
 * Carries one remote key name, either built by the phone or parsed from a line, and written back
 * as a single token.
 */
package com.yahoo.connectedtv.ycommand;

/**
 * A remote control key: PUBLISH|INPUT|NAVIGATION|key|END.
 */
public class NavigationInputCommand extends AbstractInputCommand
{
  private String key;

  public NavigationInputCommand(final String key)
  {
    super();
    this.key = key;
  }

  public NavigationInputCommand(final String[] pre) throws CommandParseException
  {
    super(pre);

    // Needs at least five tokens; tokens after the key are ignored, so the key itself cannot hold
    // '|'.
    if(pre.length > 4 && pre[2].equals("NAVIGATION"))
    {
      this.key = pre[3];
    }
    else
    {
      throw new CommandParseException("invalid navigation");
    }
  }

  public String getKey()
  {
    return key;
  }

  @Override
  public String toCommandString()
  {
    return intent + "|" + type + "|NAVIGATION|" + key + "|" + END;
  }
}
