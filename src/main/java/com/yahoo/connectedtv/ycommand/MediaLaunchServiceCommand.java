/*
 * Parses the TV's media launch line into a URL and a title. It is only ever parsed, never built,
 * and toCommandString writes it back in the same form.
 */
package com.yahoo.connectedtv.ycommand;

/**
 * The TV hands a media link to the phone: PUBLISH|SERVICE|MEDIALAUNCH|url|title|END.
 */
public class MediaLaunchServiceCommand extends AbstractServiceCommand
{
  private String url;

  public MediaLaunchServiceCommand(final String[] pre) throws CommandParseException
  {
    super(pre);

    // The URL is a single token and cannot hold '|', while the title takes the rest of the line.
    if(pre.length > 5 && pre[2].equals("MEDIALAUNCH"))
    {
      this.url = pre[3];
      this.payload = join(pre, 4);
    }
    else
    {
      throw new CommandParseException("invalid media launch");
    }
  }

  public String getTitle()
  {
    return payload;
  }

  public String getUrl()
  {
    return url;
  }

  @Override
  public String toCommandString()
  {
    return intent + "|" + type + "|MEDIALAUNCH|" + url + "|" + payload + "|" + END;
  }
}
