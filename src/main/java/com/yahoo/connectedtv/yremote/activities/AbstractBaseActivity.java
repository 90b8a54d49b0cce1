/*
 * Shared base of the app's activities. It loads the default preferences on create, decides from
 * the active network and the build product whether Wi-Fi and multicast discovery can be used, and
 * starts the authentication screen for a chosen TV profile.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.yahoo.connectedtv.ycommand.Utilities;
import com.yahoo.connectedtv.yremote.util.TVProfile;

/**
 * Base of every screen: the user's preferences, the network checks and the way into authentication.
 */
public abstract class AbstractBaseActivity extends Activity {

	/** The default shared preferences, the store that the R.xml.preferences screen writes. */
	SharedPreferences preferences;

	/**
	 * Log that the connection used only to force-close the command service is gone.
	 */
	static void logForceConnectionClosed() {
		// Static, so callers log this without an activity instance.
		Utilities.log("Force close connection to Command Handling Service closed");
	}

	/**
	 * Whether the active network is Wi-Fi, or the app runs in the emulator, whose network is never Wi-Fi.
	 */
	final boolean isWifiOrEmulator() {
		// getActiveNetworkInfo returns null when no network is active, hence the null check before
		// reading its state.
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// A build product containing sdk is taken as the emulator and passes even though it has no
		// Wi-Fi.
		return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI)
				|| Build.PRODUCT.contains("sdk");
	}

	/**
	 * Whether this device can do multicast discovery: the emulator's network carries no multicast.
	 */
	final boolean isModelAllowed() {
		// Real devices return true and the emulator returns false, the reverse of the emulator
		// case in isWifiOrEmulator.
		return !Build.PRODUCT.contains("sdk");
	}

	/**
	 * Open {@link AuthenticationActivity} for the profile, which every connection goes through.
	 * 
	 * @param profile
	 *            the TV to connect to, passed as "deviceprofile"
	 */
	final void startAuthentication(final TVProfile profile) {
		Intent intent = new Intent(this, AuthenticationActivity.class);
		// The receiving activity reads the profile back under the key deviceprofile.
		intent.putExtra("deviceprofile", profile);
		startActivity(intent);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// preferences stays null until this runs, so subclasses must call super.onCreate before
		// they read it.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
	}
}
