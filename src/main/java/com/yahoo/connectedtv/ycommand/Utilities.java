/*
 * Routes the library's messages to one shared java.util.logging Logger, which setLogger can swap
 * at any time.
 */
package com.yahoo.connectedtv.ycommand;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The library's log. It writes to a java.util.logging Logger, which the app may replace.
 */
public class Utilities
{
  private static Logger logger = Logger.getLogger("ycommand");

  public static void setLogger(final Logger newLogger)
  {
    // The logger is one static field, so the swap changes every later log call from every class.
    logger = newLogger;
  }

  public static void log(final Object o)
  {
    // String.valueOf turns a null argument into the text null instead of failing.
    log(Level.INFO, String.valueOf(o));
  }

  public static void log(final Level level, final String message)
  {
    logger.log(level, message);
  }
}
