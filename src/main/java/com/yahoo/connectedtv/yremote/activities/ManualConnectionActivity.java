package com.yahoo.connectedtv.yremote.activities;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import com.yahoo.connectedtv.ycommand.IPCodeResolver;
import com.yahoo.connectedtv.ycommand.Utilities;
import com.yahoo.connectedtv.yremote.R;
import com.yahoo.connectedtv.yremote.util.DiscoveryStarter;
import com.yahoo.connectedtv.yremote.util.TVProfile;

import java.util.logging.Level;

/**
 * The activity responsible for allowing a user to connect to a network Yahoo device using only the IP address
 * and the port. A title and an existing profile can be passed in from an intent.
 */
public class ManualConnectionActivity extends AbstractBaseActivity {
	EditText addressField;
	EditText portField;

	/**
	 * The profile passed in the intent, if any.
	 */
	TVProfile deviceProfile;

	/**
	 * Connect to the address and port entered by the user, reusing the passed profile if there is one.
	 */
	static void connect(ManualConnectionActivity activity) {
		// Used when the port field is empty or not a whole number.
		int port = IPCodeResolver.PORT;
		try {
			port = Integer.parseInt(activity.portField.getText().toString());
		}
		catch (NumberFormatException e) {
			// keep the default port
		}
		TVProfile profile = activity.deviceProfile;
		// With no passed profile a new one is made. Otherwise the passed profile keeps its other
		// data, and only its address and port change.
		if (profile == null) {
			profile = new TVProfile(activity.addressField.getText().toString(), port, "Connected TV 1");
		}
		else {
			profile.setAddress(activity.addressField.getText().toString(), port);
		}
		activity.startAuthentication(profile);
		// Finishing removes this screen, so going back from the next screen does not return here.
		activity.finish();
	}

	/**
	 * When the back button is pressed, inform the calling activity of the failed/cancelled request and finish the
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED, null);
		finish();
		super.onBackPressed();
	}

	/**
	 * When an instance of the activity is created, grab the intent arguments and properly populate the fields as
	 * necessary. If there is a title in the intent, use it as a custom title. Additionally, set listeners as
	 * necessary.
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manual_connection);

		Bundle bundle = getIntent().getExtras();
		String dispVal = "";
		if (bundle != null) {
			dispVal = bundle.getString("title");
			if (dispVal != null && dispVal.length() > 0) {
				setTitle(dispVal);
			}
		}
		deviceProfile = (TVProfile) getIntent().getSerializableExtra("deviceprofile");
		if (deviceProfile == null) {
			Utilities.log("No TV Profile in Intent");
		}

		addressField = (EditText) findViewById(R.id.addressfield);
		portField = (EditText) findViewById(R.id.portfield);

		if (deviceProfile == null || deviceProfile.getAddress() == null) {
			try {
				WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();

				String ip = DiscoveryStarter.toInetAddress(wifiInfo.getIpAddress()).toString();
				ip = ip.subSequence(0, ip.lastIndexOf(".") + 1).toString();

				/**
				 * Drop a leading slash from the address string.
				 */
				if (ip.charAt(0) == '/') {
					// The last dot is found again in the shortened string, so "/192.168.1."
					// becomes "192.168.1.".
					ip = ip.substring(1, ip.lastIndexOf(".") + 1);
				}

				addressField.setText(ip);
				addressField.setSelection(ip.length());

			}
			catch (Exception e) {
				Utilities.log(Level.INFO, "Something went wrong with autofill ip");
				e.printStackTrace();
			}
		}
		else if (deviceProfile != null) {
			// Prefills with the stored profile's host name.
			String ip = deviceProfile.getAddress().getHostName();
			addressField.setText(ip);
			addressField.setSelection(ip.length());
		}

		findViewById(R.id.manual_connection_button).setOnClickListener(new ManualConnectionClickListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.ipport_options_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.ipport_tvcode:
				Intent i = new Intent(this, TVCodeConnectionActivity.class);
				// Passes the profile on so the TV-code screen keeps it. This screen finishes so
				// the two are not stacked.
				i.putExtra("deviceprofile", deviceProfile);
				startActivity(i);
				finish();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Restore the address and port fields.
	 * 
	 * @param savedInstanceState
	 *            the current saved state
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		String address = savedInstanceState.getString("address");
		String port = savedInstanceState.getString("port");

		addressField.setText(address);
		portField.setText(port);
	}

	/**
	 * Save the address and port fields.
	 * 
	 * @param savedInstanceState
	 *            the current saved state
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		savedInstanceState.putString("address", addressField.getText().toString());
		savedInstanceState.putString("port", portField.getText().toString());

		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Reads the profile again on every start, so the field always reflects the current intent.
		deviceProfile = (TVProfile) getIntent().getSerializableExtra("deviceprofile");
		if (deviceProfile == null) {
			Utilities.log("No TV Profile in Intent");
		}
	}
}
