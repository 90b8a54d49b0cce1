/*
 * Starts the analytics Tracker with the app's space id and a logging mode taken from the
 * preferences, and records whether the start worked. All state is static and guarded by the class
 * lock, and the stored application context lets a later initializeIfNeeded retry a failed start.
 * setLoggingEnabled changes the library log level without restarting anything.
 */
package com.yahoo.connectedtv.yremote.analytics;

import android.content.Context;
import android.preference.PreferenceManager;

import com.yahoo.analytics.BufferType;
import com.yahoo.analytics.ConfigException;
import com.yahoo.analytics.Log;
import com.yahoo.analytics.LogMode;
import com.yahoo.analytics.Tracker;
import com.yahoo.connectedtv.ycommand.Utilities;

import java.util.Properties;

/**
 * Starts the analytics Tracker once per process. MainActivity starts it; the command service only
 * retries a start that failed.
 */
public final class AnalyticsSetup {
  /** Space id of the application, the one MainActivity's page view uses. */
  static final int APP_SPACE_ID = 1196043893;

  /**
   * Holds the value Tracker.start returned; a ConfigException leaves it unchanged.
   */
  private static boolean initialized = false;
  /**
   * The application context, not the caller's, so the static field does not hold on to an
   * activity.
   */
  private static Context context = null;

  public static synchronized boolean isInitialized() {
    return initialized;
  }

  /**
   * Starts the Tracker with an in-memory buffer, the application's space id and library logging
   * as the enable_logging setting says, then adds the sender's base parameters.
   */
  public static synchronized void initialize(final Context context) {
    // The context is stored before the start is tried, so a failed start can be retried by
    // initializeIfNeeded.
    AnalyticsSetup.context = context.getApplicationContext();
    final Properties properties = new Properties();
    properties.setProperty("appspid", String.valueOf(APP_SPACE_ID));
    properties.setProperty("liblogout", PreferenceManager.getDefaultSharedPreferences(context)
        .getBoolean("enable_logging", false) ? LogMode.ON.toString() : LogMode.OFF.toString());
    try {
      initialized = Tracker.getInstance().start(BufferType.INMEMORY, properties,
          AnalyticsSetup.context);
      // setupSender runs whenever start returns, even with false, and is skipped only when start
      // throws.
      Tracker.setupSender();
    } catch (ConfigException e) {
      Utilities.log(e);
    }
  }

  /**
   * Starts the Tracker with the context initialize was given, if it has not started yet.
   */
  public static synchronized void initializeIfNeeded() {
    // Does nothing before the first initialize, since no context is stored yet.
    if (!initialized && context != null) {
      initialize(context);
    }
  }

  public static void setLoggingEnabled(final boolean enabled) {
    Log.setLevel(enabled ? LogMode.ON.toString() : LogMode.OFF.toString());
  }
}
