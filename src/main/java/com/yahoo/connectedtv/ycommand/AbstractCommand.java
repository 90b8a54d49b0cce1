/*
 * Base of every protocol command. A parsing constructor checks the split tokens and takes the
 * intent from the first one, while a building constructor takes the intent directly. Subclasses
 * fill type and payload and write the line back with toCommandString, using join to rebuild the
 * free-text field.
 */
package com.yahoo.connectedtv.ycommand;

import java.io.Serializable;

/**
 * A command of the line protocol: '|'-separated tokens ending in END. Commands travel between the
 * service and the activities in Bundles, so they are Serializable.
 */
public abstract class AbstractCommand implements Serializable
{
  public static final String END = "END";

  protected String intent;
  protected String type;
  /**
   * The free text of a command (JSON, titles, text). It is always the last field before END, so it
   * may itself hold '|': see {@link #join(String[], int)}.
   */
  protected String payload;

  public AbstractCommand(final String intent)
  {
    this.intent = intent;
  }

  public AbstractCommand(final String[] pre) throws CommandParseException
  {
    // At least one token besides END is needed: ["ERROR","END"] passes, while ["END"] or a line
    // whose last token is not END is refused.
    if(pre.length < 2 || !pre[pre.length - 1].equals(END))
    {
      throw new CommandParseException("command does not end in END");
    }
    this.intent = pre[0];
  }

  /**
   * Joins the tokens from index from up to the one before END back into the text that was split.
   */
  protected static String join(final String[] pre, final int from)
  {
    StringBuilder sb = new StringBuilder();
    // Stops before the last token, END, so ["A","x","y","END"] joined from 1 gives "x|y"; when
    // from already points at END the result is the empty string.
    for(int i = from; i < pre.length - 1; i++)
    {
      if(i > from)
      {
        sb.append('|');
      }
      sb.append(pre[i]);
    }
    return sb.toString();
  }

  public String getPayload()
  {
    return payload;
  }

  /**
   * @return this command as one protocol line, without the line break
   */
  public abstract String toCommandString();
}
