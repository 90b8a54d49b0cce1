/*
 * On click, builds a JSON object whose method is devicelogin. It then sends one launchProfile
 * WidgetLaunchMethodCommand, carrying that JSON as a string, for each package in
 * CommandParams.settingsPackages.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.view.View;

import com.yahoo.connectedtv.ycommand.WidgetLaunchMethodCommand;
import com.yahoo.connectedtv.yremote.analytics.CommandParams;

import org.json.JSONException;
import org.json.JSONObject;

final class ProfileLoginClickListener implements android.view.View.OnClickListener {
    final NavigatorActivity activity;

    ProfileLoginClickListener(NavigatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        JSONObject params = new JSONObject();
        try {
            params.put("method", "devicelogin");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty package array means no command is sent.
        for (int i = 0; i < CommandParams.settingsPackages.length; i++) {
            activity.sendCommand(new WidgetLaunchMethodCommand("launchProfile",
                    CommandParams.settingsPackages[i], params.toString()));
        }
    }
}
