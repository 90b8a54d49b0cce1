/*
 * Lists the widget ids of the TV's settings widget.
 */
package com.yahoo.connectedtv.yremote.analytics;

/**
 * Widget ids of the TV's settings widget, which answers fetchUsername, sends profile events and
 * takes launchProfile.
 */
public final class CommandParams {
  public static final String[] settingsPackages = { "com.yahoo.widgets.tv.settings" };
}
