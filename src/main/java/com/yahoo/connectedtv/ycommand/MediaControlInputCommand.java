/*
 * Holds either a seek request or a player state report, chosen by the action token. The phone
 * builds seeks, and parsed lines fill either the seek field or the state fields. toCommandString
 * writes the SEEK form when the action is SEEK and the STATE form otherwise.
 */
package com.yahoo.connectedtv.ycommand;

/**
 * Media playback on the TV. The phone seeks with PUBLISH|INPUT|MEDIA|SEEK|seconds|END; the TV
 * reports its player with
 * PUBLISH|INPUT|MEDIA|STATE|controlOnScreen|state|duration|timeindex|title|END (times in seconds).
 */
public class MediaControlInputCommand extends AbstractInputCommand
{
  private String action;
  private int seek;
  private boolean controlOnScreen;
  private int state;
  private long duration;
  private long timeindex;
  private String title;

  public MediaControlInputCommand(final int seek)
  {
    super();
    this.action = "SEEK";
    this.seek = seek;
  }

  public MediaControlInputCommand(final String[] pre) throws CommandParseException
  {
    super(pre);

    try
    {
      // Read before any length check; the branches below then need six tokens for SEEK and ten for
      // STATE.
      this.action = pre[3];
      if(pre.length > 5 && pre[2].equals("MEDIA") && action.equals("SEEK"))
      {
        this.seek = Integer.parseInt(pre[4]);
      }
      else if(pre.length > 9 && pre[2].equals("MEDIA") && action.equals("STATE"))
      {
        this.controlOnScreen = Boolean.parseBoolean(pre[4]);
        this.state = Integer.parseInt(pre[5]);
        this.duration = Long.parseLong(pre[6]);
        this.timeindex = Long.parseLong(pre[7]);
        // The title is the rest of the line, so it may contain '|'.
        this.title = join(pre, 8);
      }
      else
      {
        // Any other action, or a line too short for its action, is refused.
        throw new CommandParseException("invalid media control");
      }
    }
    catch (NumberFormatException e)
    {
      throw new CommandParseException("invalid media control number");
    }
  }

  private static String humanTime(final long seconds)
  {
    // Minutes are not folded into hours, so 3725 seconds gives "62:05".
    return String.format("%d:%02d", seconds / 60, seconds % 60);
  }

  public int getSeek()
  {
    return seek;
  }

  public boolean isControlOnScreen()
  {
    return controlOnScreen;
  }

  public String getTitle()
  {
    return title;
  }

  public int getState()
  {
    return state;
  }

  public long getDuration()
  {
    return duration;
  }

  public long getTimeindex()
  {
    return timeindex;
  }

  /**
   * @return the position and the duration as text, e.g. "1:05 / 3:20"
   */
  public String getHumanDuration()
  {
    return humanTime(timeindex) + " / " + humanTime(duration);
  }

  @Override
  public String toCommandString()
  {
    if(action.equals("SEEK"))
    {
      return intent + "|" + type + "|MEDIA|SEEK|" + seek + "|" + END;
    }
    return intent + "|" + type + "|MEDIA|STATE|" + controlOnScreen + "|" + state + "|" + duration + "|" + timeindex
        + "|" + title + "|" + END;
  }
}
