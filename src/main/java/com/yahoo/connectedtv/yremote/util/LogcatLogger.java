package com.yahoo.connectedtv.yremote.util;

import android.util.Log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sends java.util.logging output to Logcat under one tag. WARNING and SEVERE keep their weight;
 * every other level is logged as debug.
 */
public final class LogcatLogger extends Logger {

  /**
   * Initialize a {@link Logger}.
   *
   * @param name                The name of the Logger to be constructed.
   */
  public LogcatLogger(final String name) {
    super(name, null);
  }

  @Override
  public final void log(Level level, String msg) {
    if (level.equals(Level.WARNING)) {
      Log.w("CTVEX", msg);
    } else if (level.equals(Level.SEVERE)) {
      Log.e("CTVEX", msg);
    } else {
      Log.d("CTVEX", msg);
    }
  }
}
