/*
 * Opens Settings and About through MainActivity's options menu and checks what they do.
 * fromMainMenu switches off the welcome screen and the network first, so the activity started by
 * the menu click is the next one opened. The settings test flips CheckBoxPreferences and reads the
 * analytics library's static Log.level after each change.
 */
package com.yahoo.connectedtv.yremote.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.CheckBoxPreference;
import android.widget.TextView;

import com.yahoo.analytics.Log;
import com.yahoo.analytics.LogMode;
import com.yahoo.connectedtv.yremote.R;

import host.AndroidHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings (enable_logging turns the analytics library's log on and off), About and Legal. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest {

  @Test
  public void enableLoggingSettingSwitchesTheAnalyticsLog() {
    SettingsActivity settings = (SettingsActivity) fromMainMenu(new AndroidHost(), R.id.settings);
    System.gc(); // the setting must work after a garbage collection too
    ((CheckBoxPreference) settings.findPreference("enable_logging")).setChecked(true);
    assertEquals(LogMode.ON, Log.level);
    ((CheckBoxPreference) settings.findPreference("show_demo")).setChecked(false);
    assertEquals(LogMode.ON, Log.level);
    ((CheckBoxPreference) settings.findPreference("enable_logging")).setChecked(false);
    // Unchecking turns the log back off, so the setting works in both directions.
    assertEquals(LogMode.OFF, Log.level);
  }

  @Test
  public void aboutShowsNameAndVersionAndOpensLegal() {
    AndroidHost host = new AndroidHost();
    Activity about = fromMainMenu(host, R.id.about);
    assertEquals("TV Remote 1.0", ((TextView) about.findViewById(R.id.about_name_version)).getText().toString());
    about.findViewById(R.id.about_legal_button).performClick();
    Activity legal = host.openNext();
    assertTrue(legal instanceof LegalActivity);
    // The Legal screen must show this heading among its texts.
    assertTrue(AndroidHost.texts(legal).contains("Legal notices"));
  }

  /** Picks the item of the main screen's options menu and opens the screen it starts. */
  static Activity fromMainMenu(AndroidHost host, int item) {
    // Without these the launch would open the welcome screen or start a connection, and openNext
    // would return that instead of the menu's screen.
    MainScreenTest.prefs().putBoolean("show_welcome", false).commit();
    MainScreenTest.wifi(false);
    shadowOf(host.launch().get()).clickMenuItem(item);
    return host.openNext();
  }
}
