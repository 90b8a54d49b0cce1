/*
 * Watches shared preference changes and passes the new value on to the analytics logging switch,
 * but only for the enable_logging key.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.content.SharedPreferences;

import com.yahoo.connectedtv.ycommand.Utilities;
import com.yahoo.connectedtv.yremote.analytics.AnalyticsSetup;

final class SettingsPreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

	final SettingsActivity activity;

	SettingsPreferenceChangeListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		if(key.equals("enable_logging")){
			Utilities.log("Enable Logging Pref Changed");
			// A missing value reads as false, so removing the preference turns logging off.
			AnalyticsSetup.setLoggingEnabled(sharedPreferences.getBoolean(key, false));
			Utilities.log("Enable Logging Pref Changed");
		}
		
	}
}
