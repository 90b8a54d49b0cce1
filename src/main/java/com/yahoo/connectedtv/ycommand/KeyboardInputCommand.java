/*
 * Holds one keyboard state for the TV's text field. The phone builds one for each key it types,
 * and lines from the TV are parsed back into the same fields. Parsing reads fixed token positions
 * 3 to 10, URL-decodes the key and joins the rest as the text. A '|' therefore survives as is in
 * the text, but in the key only in encoded form. toCommandString writes the fields back in the
 * same order.
 */
package com.yahoo.connectedtv.ycommand;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * The state of the TV's text field, sent both ways:
 * PUBLISH|INPUT|KEYBOARD|onScreen|layoutType|cursor|keyCode|shift|alt|control|key|text|END. The
 * key is URL-encoded so that it stays one token; the text is last and may hold '|'.
 */
public class KeyboardInputCommand extends AbstractInputCommand
{
  private boolean keyboardOnScreen;
  private int layoutType;
  private int cursorPosition;
  private int keyCode;
  private boolean shiftModifier;
  private boolean altModifier;
  private boolean controlModifier;
  private String key;

  public KeyboardInputCommand(final int layoutType, final String totalValue, final int cursorPosition,
      final String key, final int keyCode, final boolean shift, final boolean alt, final boolean control)
  {
    super();
    // the phone only types while its keyboard is up
    this.keyboardOnScreen = true;
    this.layoutType = layoutType;
    this.payload = totalValue;
    this.cursorPosition = cursorPosition;
    this.key = key;
    this.keyCode = keyCode;
    this.shiftModifier = shift;
    this.altModifier = alt;
    this.controlModifier = control;
  }

  public KeyboardInputCommand(final String[] pre) throws CommandParseException
  {
    super(pre);

    // Needs at least thirteen tokens, from the intent to END; an empty text gives exactly
    // thirteen.
    if(pre.length > 12 && pre[2].equals("KEYBOARD"))
    {
      try
      {
        // parseBoolean never throws: only a case-insensitive "true" is true, and any other text is
        // false.
        this.keyboardOnScreen = Boolean.parseBoolean(pre[3]);
        this.layoutType = Integer.parseInt(pre[4]);
        this.cursorPosition = Integer.parseInt(pre[5]);
        this.keyCode = Integer.parseInt(pre[6]);
        this.shiftModifier = Boolean.parseBoolean(pre[7]);
        this.altModifier = Boolean.parseBoolean(pre[8]);
        this.controlModifier = Boolean.parseBoolean(pre[9]);
        // Undoes the encoding done by toCommandString, so "%7C" becomes "|" and "+" becomes a
        // space; a broken escape throws IllegalArgumentException.
        this.key = URLDecoder.decode(pre[10], "UTF-8");
        // The text is the rest of the line, so the tokens ..., "a", "b", "END" give "a|b".
        this.payload = join(pre, 11);
      }
      catch (NumberFormatException e)
      {
        // NumberFormatException is a subclass of IllegalArgumentException, so it has to be caught
        // first for number errors to keep their own message.
        throw new CommandParseException("invalid keyboard number");
      }
      catch (UnsupportedEncodingException e)
      {
        throw new CommandParseException("invalid keyboard key");
      }
      catch (IllegalArgumentException e)
      {
        throw new CommandParseException("invalid keyboard key");
      }
    }
    else
    {
      throw new CommandParseException("invalid keyboard");
    }
  }

  public boolean isKeyboardOnScreen()
  {
    return keyboardOnScreen;
  }

  public int getLayoutType()
  {
    return layoutType;
  }

  public String getTotalValue()
  {
    return payload;
  }

  public int getCursorPosition()
  {
    return cursorPosition;
  }

  public String getKey()
  {
    return key;
  }

  public boolean isShiftModifier()
  {
    return shiftModifier;
  }

  public boolean isAltModifier()
  {
    return altModifier;
  }

  public boolean isControlModifier()
  {
    return controlModifier;
  }

  @Override
  public String toCommandString()
  {
    String encodedKey;
    try
    {
      // A null key is written as an empty token and a null text as an empty field, so the line
      // always has at least thirteen tokens.
      encodedKey = URLEncoder.encode(key == null ? "" : key, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      encodedKey = "";
    }
    return intent + "|" + type + "|KEYBOARD|" + keyboardOnScreen + "|" + layoutType + "|" + cursorPosition + "|"
        + keyCode + "|" + shiftModifier + "|" + altModifier + "|" + controlModifier + "|" + encodedKey + "|"
        + (payload == null ? "" : payload) + "|" + END;
  }
}
