package com.yahoo.connectedtv.yremote.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.yahoo.connectedtv.ycommand.IPCodeResolver;
import com.yahoo.connectedtv.yremote.R;
import com.yahoo.connectedtv.yremote.util.TVProfile;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The activity responsible for allowing a user to edit any user specified data attached to a connection. A user
 * can name and rename a device and change its address.
 */
public class EditConnectionActivity extends AbstractBaseActivity {
	/** The profile being edited. */
	TVProfile deviceProfile;
	EditText ipField;

	ArrayAdapter nameAdapter;
	Spinner nameSpinner;

	/**
	 * Check whether the text is an IPv4 address or a host name.
	 */
	static boolean isValidAddress(String s) {
		return s.matches("^(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])$")
				|| s.matches("^(([a-zA-Z]|[a-zA-Z][a-zA-Z0-9\\-]*[a-zA-Z0-9])\\.)*([A-Za-z]|[A-Za-z][A-Za-z0-9\\-]*[A-Za-z0-9])$");
	}

	/**
	 * Apply the chosen name and address to the profile and return it to the calling activity.
	 */
	static void saveConnection(EditConnectionActivity activity) {
		activity.deviceProfile.setName(activity.nameSpinner.getSelectedItem().toString().trim());
		// Keeps the port already stored; a profile whose address is not resolved yet gets the
		// default port, as TVProfile.save uses.
		activity.deviceProfile.setAddress(activity.ipField.getText().toString().trim(),
				activity.deviceProfile.getAddress() != null ? activity.deviceProfile.getAddress().getPort() : IPCodeResolver.PORT);
		try {
			// An interruption is only logged, and the profile is returned whether or not resolving
			// finished.
			activity.deviceProfile.waitForResolution();
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.putExtra("deviceprofile", activity.deviceProfile);
		activity.setResult(RESULT_OK, intent);
		activity.finish();
	}

	/**
	 * When the back button is pressed, there is no edited connection to return to the previous activity. Just
	 * return a result code of Activity.RESULT_CANCELED with no data and exit.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED, null);
		finish();
	}

	/**
	 * Create a new instance of the activity. Request the connection parameters such as IP, port, and name from the
	 * intent and fill in the fields appropriately. Load the data into the fields and the name into the drop down menu.
	 * Set and engage listeners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_connection);

		Bundle b = getIntent().getExtras();
		// getExtras() returns null for an intent without extras, so this screen requires a
		// "deviceprofile" extra.
		deviceProfile = (TVProfile) b.getSerializable("deviceprofile");

		nameSpinner = ((Spinner) findViewById(R.id.conn_name_field));

		/**
		 * Generate the contents of the drop-menu and load it in using the ArrayAdapter.
		 */
		ArrayList<String> list = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.tv_name_options)));

		nameAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		// The current name goes first, so it is selected by default. The adapter shares this list,
		// so adding after construction still shows.
		list.add(0, deviceProfile.getName());
		nameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		nameSpinner.setAdapter(nameAdapter);
		nameSpinner.setOnItemSelectedListener(new EditConnectionItemSelectedListener(this));

		ipField = (EditText) findViewById(R.id.conn_ip_field);

		/** If the address is missing or unresolved, show the stored IP string instead. */
		if (deviceProfile.getAddress() == null || deviceProfile.getAddress().isUnresolved()) {
			ipField.setText(deviceProfile.getIpAddress());

		}
		else {
			// Shows the numeric form of the resolved address, not a host name.
			ipField.setText(deviceProfile.getAddress().getAddress().getHostAddress());
		}
		findViewById(R.id.edit_connection_button).setOnClickListener(new EditConnectionSaveClickListener(this));
	}

	/**
	 * Manage the dialog the user sees if the user selects "Add Custom Name..." from the drop down menu. Also set a
	 * listener.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
			// Id 1 is the custom-name dialog; any other id yields null.
			case 1:
				AlertDialog.Builder nameBuilder = new AlertDialog.Builder(this);
				final EditText nameInput = new EditText(this);
				nameInput.setHint(R.string.edit_connection_name_field_hint);
				nameBuilder.setView(nameInput);

				nameBuilder.setPositiveButton(R.string.edit_connection_edit_custom_name_button, new EditConnectionAddItemClickListener(this, nameInput));

				nameBuilder.setNegativeButton("Cancel", new EditConnectionNoOpClickListener(this));

				dialog = nameBuilder.create();
				break;
		}
		return dialog;
	}

	/** Restore the selected name and the IP from a saved instance when the activity is recreated. */
	@Override
	public void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);

		// Runs after onCreate has filled the adapter, so the saved position indexes the same
		// starting list.
		nameSpinner.setSelection(inState.getInt("namePos"));
		ipField.setText(inState.getString("ip"));
	}

	/** Save the selected name and the IP. */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("namePos", nameSpinner.getSelectedItemPosition());
		outState.putString("ip", ipField.getText().toString());

		super.onSaveInstanceState(outState);
	}

}
