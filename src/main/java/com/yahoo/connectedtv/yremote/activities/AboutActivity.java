/*
 * Fills the about screen with the app name and the installed version name, and wires the legal
 * button to open the legal text.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.yahoo.connectedtv.yremote.R;

/**
 * Show the application's name and version, and the way to the legal text.
 */
public class AboutActivity extends AbstractBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		String version = "";
		try {
			// The version name is read from this package's own PackageInfo.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
			// If the package is not found, the version stays empty and the title shows the app
			// name followed by a space.
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.about_name_version)).setText(getString(R.string.app_name) + " " + version);

		findViewById(R.id.about_legal_button).setOnClickListener(new AboutLegalClickListener(this));
	}

}
