/*
 * Click listener that sends one NavigationInputCommand named press_enter per click, through the
 * navigator activity's sendCommand.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.view.View;

import com.yahoo.connectedtv.ycommand.NavigationInputCommand;

final class PressEnterClickListener implements android.view.View.OnClickListener {
    final NavigatorActivity activity;

    PressEnterClickListener(NavigatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.sendCommand(new NavigationInputCommand("press_enter"));
    }
}
