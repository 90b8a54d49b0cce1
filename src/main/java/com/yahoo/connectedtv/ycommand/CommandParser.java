/*
 * Splits a received line into tokens, asks the schema for the class of its longest known prefix,
 * and builds that class through its public String[] constructor, so every class in the schema
 * needs one.
 */
package com.yahoo.connectedtv.ycommand;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Turns a protocol line into its command, choosing the class from the {@link CommandSchema}.
 */
public class CommandParser
{
  public static AbstractCommand parse(final String data) throws CommandParseException
  {
    String line = data.trim();
    // -1 keeps empty tokens, such as an empty payload
    String[] tokens = line.split("\\|", -1);
    Class cls = CommandSchema.getInstance().getCommandClass(tokens);
    if(cls == null)
    {
      throw new CommandParseException("unknown command: " + line);
    }

    try
    {
      Constructor constructor = cls.getConstructor(new Class[] { String[].class });
      return (AbstractCommand) constructor.newInstance(new Object[] { tokens });
    }
    catch (InvocationTargetException e)
    {
      // Constructor exceptions arrive wrapped; the command's own CommandParseException is rethrown
      // so its reason survives, and anything else becomes a generic one.
      if(e.getCause() instanceof CommandParseException)
      {
        throw (CommandParseException) e.getCause();
      }
      throw new CommandParseException("unable to build " + cls.getName() + ": " + e.getCause());
    }
    catch (Exception e)
    {
      throw new CommandParseException("unable to build " + cls.getName() + ": " + e);
    }
  }
}
