/*
 * Shows the preference screen inflated from R.xml.preferences and registers a
 * SettingsPreferenceChangeListener on the default shared preferences, so changes made on that
 * screen reach the listener held in this activity.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.yahoo.connectedtv.yremote.R;

public class SettingsActivity extends PreferenceActivity {

	/** Held here, since the preferences keep their listeners only weakly. */
	SettingsPreferenceChangeListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		this.addPreferencesFromResource(R.xml.preferences);
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		preferences.registerOnSharedPreferenceChangeListener(listener = new SettingsPreferenceChangeListener(this));
	}	
}
