package com.yahoo.connectedtv.yremote.activities;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.yahoo.analytics.PageParams;
import com.yahoo.analytics.Tracker;
import com.yahoo.connectedtv.ycommand.Utilities;
import com.yahoo.connectedtv.yremote.R;
import com.yahoo.connectedtv.yremote.analytics.AnalyticsSetup;
import com.yahoo.connectedtv.yremote.services.CommandHandlingService;
import com.yahoo.connectedtv.yremote.util.ConnectionDatabase;
import com.yahoo.connectedtv.yremote.util.ConnectionListAdapter;
import com.yahoo.connectedtv.yremote.util.DiscoveryManager;
import com.yahoo.connectedtv.yremote.util.LogcatLogger;
import com.yahoo.connectedtv.yremote.util.TVProfile;

import java.util.List;
import java.util.Set;

/**
 * The main launch screen item for the remote control. This screen lets users connect to new devices or devices
 * they've connected to before. It may automatically connect to the previous device. Otherwise, it tries to
 * discover available devices through JmDNS.
 */
public class MainActivity extends AbstractBaseActivity {

	/**
	 * @see #onResume()
	 */
	static TVProfile pendingReconnect = null;

	/** The adapter used to keep track of devices a user has connected to. */
	ConnectionListAdapter profileAdapter;

	/** The Wi-fi manager. */
	private WifiManager wifiManager;

	/** The current Wi-fi information. */
	WifiInfo wifiInfo;

	/** A reference to the discovery listener used to guide JmDNS start/stops. */
	javax.jmdns.ServiceListener discoveryService;

	/**
	 * A pointer to the {@link WifiManager.MulticastLock} utilized to enable discovery services to access the multicast
	 * address being used.
	 */
	private WifiManager.MulticastLock multicastLock;

	/** A handle to the discovery agent used to locate devices. */
	javax.jmdns.JmDNS discoveryRegistrar;

	/** The {@link ListView} which displays all the users previously connected devices. */
	private ListView prevConnectionsList;

	/**
	 * The {@link PowerManager.WakeLock} used to ensure power management doesn't interfere with JmDNS threads which are
	 * used to locate new devices.
	 */
	private PowerManager.WakeLock wakeLock;

	private BroadcastReceiver connectivityReceiver;

	/**
	 * Delete a profile from the connection database.
	 * 
	 * @param profile
	 *            the profile which to delete
	 */
	private boolean deleteProfile(TVProfile profile) {
		ConnectionDatabase cDB = new ConnectionDatabase(this.getApplicationContext());

		boolean result = profile.delete(cDB);
		cDB.close();
		return result;
	}

	/**
	 * Start JmDNS discovery. If JmDNS discovery services are already started, then discovery services should not be
	 * started. Additionally, if we are not on Wi-Fi, then discovery should not be attempted.
	 */
	final void startDiscovery() {
		// A held multicast lock marks discovery as running, so a repeat call does nothing. It also
		// does nothing off Wi-Fi.
		if (((multicastLock == null) || !multicastLock.isHeld()) && isWifiOrEmulator()) {
			Utilities.log("Discovery: starting");
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

			// SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, and not only the CPU, while
			// discovery runs.
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "mDNSDiscoveryWakeLock");

			// With reference counting, each acquire needs its own release. The single acquire here
			// is balanced by the single release in stopDiscovery.
			wakeLock.setReferenceCounted(true);

			multicastLock = wifiManager.createMulticastLock("mDNSDiscoveryLock");
			multicastLock.setReferenceCounted(true);

			wakeLock.acquire();
			multicastLock.acquire();

			// Both locks are taken before the task starts, so discovery never runs without
			// multicast access.
			new JmDnsStartTask(this).execute();
			findViewById(R.id.main_prev_connection_title).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stop JmDNS discovery and release the locks that are still held.
	 */
	final void stopDiscovery() {
		Utilities.log("Discovery: stopping");
		if (discoveryRegistrar != null) {
			discoveryRegistrar.removeServiceListener("_yctvwidgets._tcp.local.", discoveryService);
			DiscoveryManager.closeInBackground(discoveryRegistrar);
		}
		// The isHeld checks let this run safely even when discovery never started, for example off
		// Wi-Fi or before the first start.
		if (multicastLock != null && multicastLock.isHeld()) {
			multicastLock.release();
		}
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		findViewById(R.id.main_prev_connection_title).setVisibility(View.INVISIBLE);
	}

	/**
	 * Perform actions based on the result of a started activity.
	 * 
	 * @param requestCode
	 *            The request code from the intent.
	 * @param resultCode
	 *            The result code from the user's actions.
	 * @param data
	 *            Any relevant data returned by the intent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

			case 0:

				// A cancelled edit returns no data, so data is only read on RESULT_OK.
				if (resultCode == RESULT_OK) {

					/**
					 * Get the recently edited connection from EditConnectionActivity and persist these new changes in
					 * the backing database.
					 */
					TVProfile activeProfile = (TVProfile) data.getSerializableExtra("deviceprofile");
					Utilities.log("updating connection :" + activeProfile);

					ConnectionDatabase cDB = new ConnectionDatabase(this.getApplicationContext());
					activeProfile.save(cDB, false);
					cDB.close();
					// Make sure the edited item shows up.
					profileAdapter.notifyDataSetChanged();
				}
		}
	}

	/**
	 * When an item from the context menu is selected, perform a particular action. This action can either be an edit
	 * action or a delete action. Editing a connection starts {@link EditConnectionActivity}. Deletions only apply to
	 * the selected connection. Demo and unsaved connections cannot be changed.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		TVProfile profile = profileAdapter.getConnection(info.position);

		// These checks run before the item id is looked at, so demo and unsaved rows refuse both
		// edit and delete. Returning false leaves the menu event unconsumed.
		if (profile.isDemo()) {
			Toast toast = Toast.makeText(getApplicationContext(), R.string.main_toast_no_demo_edit, Toast.LENGTH_SHORT);
			toast.show();
			return false;
		}

		if (!profile.isSaved()) {
			Utilities.log("Device not in DB yet: " + profile);
			Toast toast = Toast.makeText(getApplicationContext(), R.string.main_toast_new_device_edit, Toast.LENGTH_SHORT);
			toast.show();
			return false;
		}

		switch (item.getItemId()) {
			/**
			 * Configure the connection parameters. Edit the connection name and the IP address if necessary.
			 */
			case R.id.edit_connection:
				Intent i = new Intent(this, EditConnectionActivity.class);
				i.putExtra("deviceprofile", profile);
				// Request code 0 routes the result to the case 0 branch of onActivityResult.
				startActivityForResult(i, 0);
				return true;
			/**
			 * Delete the connection from the list.
			 */
			case R.id.delete_connection:
				if (this.deleteProfile(profile) && profileAdapter.removeConnectionAt(info.position) != null) {
					this.deleteProfile(profile);
					return true;
				}
				else {
					return false;
				}
			default:
				return super.onContextItemSelected(item);
		}
	}

	/**
	 * Set up the layout, the search button, the Wi-Fi information, the connectivity receiver and the discovery
	 * listener.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Utilities.setLogger(new LogcatLogger("CTVEX"));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		prevConnectionsList = (ListView) findViewById(R.id.prevconnections);

		findViewById(R.id.searchButton).setOnClickListener(new MainTvCodeClickListener(this));

		this.wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Read once at creation; onResume does not refresh it.
		wifiInfo = wifiManager.getConnectionInfo();

		// Created once here but registered in onResume and unregistered in onPause, so each pause
		// matches one registration.
		connectivityReceiver = new NetworkChangeReceiver(this);
		discoveryService = new ServiceDiscoveryListener(this);
	}

	/**
	 * Build the context menu, which lets the user edit or delete the selected list item.
	 * 
	 * @param menu
	 *            the context menu to build
	 * @param v
	 *            the {@link View} for which this menu is being
	 * @param menuInfo
	 *            additional menu information
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.prev_conn_menu, menu);
	}

	/**
	 * Manage dialogs which are shown when there is no Wi-Fi or when multicast discovery is not available.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder;

		switch (id) {
			case 3:
				builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.main_alert_msg_nowifi);
				builder.setPositiveButton(R.string.mains_alert_button_nowifi, new NoOpDialogClickListener(this));
				return builder.create();

			case 4:
				builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.main_alert_msg_nomulticast);
				builder.setCancelable(true);
				builder.setPositiveButton(R.string.mains_alert_button_nomulticast_manual, new MainTvCodeDialogClickListener(this));
				builder.setNegativeButton(R.string.mains_alert_button_nomulticast_cancel, null);
				return builder.create();

			default:
				dialog = null;
		}
		return dialog;
	}

	/**
	 * Create the option menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_options_menu, menu);
		return true;
	}

	/**
	 * Process some action taken from the menu.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.settings:
				Intent i = new Intent(this, SettingsActivity.class);
				startActivity(i);
				return true;
			case R.id.about:
				i = new Intent(this, AboutActivity.class);
				startActivity(i);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Stop JmDNS discovery and unregister the connectivity receiver.
	 */
	@Override
	public void onPause() {
		super.onPause();
		stopDiscovery();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; the matching register is in onResume.
		unregisterReceiver(connectivityReceiver);

	}

	/**
	 * Track the page view, bind to a running command service, and either reconnect, show the welcome screen, connect
	 * to the last device, or start discovery and show the list of connections.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (!AnalyticsSetup.isInitialized()) {
			AnalyticsSetup.initialize(this);
		}
		PageParams pageParams = new PageParams();
		Tracker.getInstance().pageView(1196043893, pageParams);

		boolean serviceRunning = false;
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		Utilities.log("Running Services:");

		// Integer.MAX_VALUE lists every running service. If the command service is among them, it
		// is bound through ForceCloseServiceConnection.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (CommandHandlingService.class.getName().equals(service.service.getClassName())) {
				serviceRunning = true;
				break;
			}
		}
		if (serviceRunning) {
			Intent killerIntent = new Intent(this, CommandHandlingService.class);

			ServiceConnection killerConnection = new ForceCloseServiceConnection(this);
			bindService(killerIntent, killerConnection, Context.BIND_AUTO_CREATE);
		}

		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		ConnectionDatabase cDB = new ConnectionDatabase(this.getApplicationContext());
		List<TVProfile> connections = TVProfile.loadAll(cDB);

		Set<String> categories = getIntent().getCategories();
		boolean launched = false;
		boolean wifi = isWifiOrEmulator();

		if (categories != null) {
			Utilities.log("Categories: " + categories);
			launched = categories.contains(Intent.CATEGORY_HOME) || categories.contains(Intent.CATEGORY_LAUNCHER);

			// Removing the categories means a later onResume with the same intent, such as when
			// returning from another screen, is not treated as a fresh launch.
			getIntent().removeCategory(Intent.CATEGORY_HOME);
			getIntent().removeCategory(Intent.CATEGORY_LAUNCHER);
		}

		// Set when this activity hands control to another screen.
		boolean leaving = false;

		// Being static, it outlives this instance. It is used once and cleared right after
		// authentication starts.
		if (pendingReconnect != null) {
			Utilities.log("doing reconnect from main:" + pendingReconnect);
			startAuthentication(pendingReconnect);
			pendingReconnect = null;
			leaving = true;
		}
		else if (launched && preferences.getBoolean("show_welcome", true)) {
			startActivityForResult(new Intent(this, WelcomeActivity.class), RESULT_OK);
			leaving = true;
		}
		else if (launched && wifi) {
			// The first loaded connection is the one used, so its order comes from
			// TVProfile.loadAll.
			if (preferences.getBoolean("connect_on_startup", true) && connections.size() > 0) {
				Utilities.log("Connecting to device on startup: " + connections.get(0));
				startAuthentication(connections.get(0));
				leaving = true;
			}
			else if (!isModelAllowed()) {
				// leaving stays false here, so discovery and the list are still set up below the
				// dialog.
				showDialog(4);
			}
		}

		// When another screen takes over, discovery and list setup are skipped, so no locks are
		// held while away.
		if (!leaving) {
			startDiscovery();
			profileAdapter = new ConnectionListAdapter(this, connections);
			prevConnectionsList.setAdapter(profileAdapter);
			prevConnectionsList.setTextFilterEnabled(true);

			/**
			 * When a long click occurs, show the context menu.
			 */
			prevConnectionsList.setOnItemLongClickListener(new DeviceLongClickListener(this));

			registerForContextMenu(prevConnectionsList);

			/**
			 * Handle a tap on a listed device.
			 */
			prevConnectionsList.setOnItemClickListener(new DeviceClickListener(this));
			if (preferences.getBoolean("show_demo", true)) {
				// The demo entry exists only in the adapter, added after the database load; the
				// context menu refuses to edit or delete it.
				profileAdapter.addConnection(new TVProfile(getString(R.string.demo_name)));
			}
		}
	}

}
