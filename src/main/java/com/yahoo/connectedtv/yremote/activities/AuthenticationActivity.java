/*
 * Authenticates the phone with a TV through a fixed sequence. onCreate shows the waiting dialog
 * and starts a timeout, onInitialize sends the first session request without a code, and
 * onCreateDialog builds the numbered dialogs. onCommandReceived turns a grant into a saved,
 * authorized profile and opens the remote; a 401 leaves the user to type the code that
 * authenticate sends. unbindAndFinish, called when the line fails, starts a new search for a saved
 * TV. Every reply or failure first calls stopWaiting, so each startWaiting is matched by exactly
 * one cancel.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.yahoo.connectedtv.ycommand.AbstractCommand;
import com.yahoo.connectedtv.ycommand.ErrorCommand;
import com.yahoo.connectedtv.ycommand.GrantedSessionCommand;
import com.yahoo.connectedtv.ycommand.RequestSessionCommand;
import com.yahoo.connectedtv.ycommand.Utilities;
import com.yahoo.connectedtv.yremote.R;
import com.yahoo.connectedtv.yremote.util.ConnectionDatabase;
import com.yahoo.connectedtv.yremote.util.ConnectionStatus;
import com.yahoo.connectedtv.yremote.util.DiscoveryManager;
import com.yahoo.connectedtv.yremote.util.DiscoveryStarter;

import java.util.Timer;

/**
 * The screen every connection goes through: it asks the TV for a session for the profile, with the
 * pairing code the TV shows when the profile has none granted, and opens {@link NavigatorActivity}
 * once the session is granted.
 * <p>
 * Dialogs: 1 waiting for the TV, 2 the TV could not be reached, 4 the TV was not found again, 5
 * searching for the TV, 6 the TV refused the request, 7 timed out.
 */
public class AuthenticationActivity extends CommunicationBaseActivity {

	/** Every dialog this screen shows, for {@link #dismissAllDialogs()}. */
	private static final int[] DIALOGS = { 1, 2, 4, 5, 6, 7 };

	/** How long to wait for the line and the TV's reply before dialog 7. */
	static long timeoutMs = 30000;

	/**
	 * Replaced on every startWaiting, because a cancelled java.util.Timer cannot schedule again.
	 * onCreate creates the first one, so stopWaiting and onDestroy always find a timer.
	 */
	private Timer timeoutTimer;

	/**
	 * Registered in onResume and unregistered in onPause, so it only hears connectivity changes
	 * while the screen is in front.
	 */
	private BroadcastReceiver networkReceiver;

	/**
	 * Show dialog 1 and start the timer that ends in dialog 7.
	 */
	private void startWaiting() {
		showDialog(1);
		timeoutTimer = new Timer();
		// With timeoutMs at 30000, dialog 7 follows 30 seconds after the waiting dialog unless a
		// reply or a line failure cancels the timer first.
		timeoutTimer.schedule(new AuthenticationTimeoutTask(this), timeoutMs);
	}

	/**
	 * Stop the timer and remove dialog 1.
	 */
	private void stopWaiting() {
		timeoutTimer.cancel();
		removeDialog(1);
	}

	/**
	 * Send the code the user typed, the one the TV shows.
	 */
	final void authenticate(final String code) {
		startWaiting();
		// The code makes the request SESSION|REQUEST|id|code|END, which the TV checks against the
		// code it shows.
		sendCommand(new RequestSessionCommand(deviceProfile.getInstanceId(), code));
	}

	/**
	 * Remove every dialog this screen shows.
	 */
	final void dismissAllDialogs() {
		for (int id : DIALOGS) {
			removeDialog(id);
		}
	}

	/**
	 * Run the same authentication again for the profile, on a fresh binding, so the service takes the
	 * profile as it is now.
	 */
	final void restartActivity() {
		// The old binding is released first, then a new authentication screen starts for the same
		// profile, and this screen finishes so only one stays on the back stack.
		unbindCommandService();
		startAuthentication(deviceProfile);
		finish();
	}

	/**
	 * The demo goes straight to the remote. Otherwise wait for the TV's replies and ask it for a session
	 * with the profile's instance id; a TV that has not granted one shows a pairing code instead.
	 */
	@Override
	protected void onInitialize() {
		// A demo profile never contacts a TV and never gets a session.
		if (deviceProfile.isDemo()) {
			startActivity(new Intent(this, NavigatorActivity.class));
			// finish keeps Back from returning to this screen.
			finish();
		}
		else {
			// The class list is sent before the request, so it goes out ahead of any reply.
			sendClassList(new ResponseCommandList());
			// The first request carries no code, so it is SESSION|REQUEST|id|END.
			sendCommand(new RequestSessionCommand(deviceProfile.getInstanceId()));
		}
	}

	/**
	 * A granted session is saved with the profile and opens the remote. Error 401 means the TV now shows a
	 * pairing code to type in; any other error shows dialog 6.
	 */
	@Override
	protected void onCommandReceived(final AbstractCommand c) {
		// Every reply ends the wait. After a 401 no dialog is shown and no timer runs until
		// authenticate starts a new wait.
		stopWaiting();
		if (c instanceof GrantedSessionCommand) {
			// The instance id from the grant replaces the one the profile had, then the profile is
			// marked authorized and available and saved.
			deviceProfile.setInstanceId(((GrantedSessionCommand) c).getInstanceId());
			deviceProfile.setAuthorized(true);
			deviceProfile.setAvailabilitySilently(ConnectionStatus.AVAILABLE);
			ConnectionDatabase cDB = new ConnectionDatabase(this.getApplicationContext());
			deviceProfile.save(cDB, true);
			// The database is opened only for this save and closed right after it.
			cDB.close();

			// Code 8 has the system service subscribe to the TV's keyboard and media launch commands.
			try {
				serviceMessenger.send(Message.obtain(null, 8));
			}
			catch (RemoteException e) {
				e.printStackTrace();
			}
			startActivity(new Intent(this, NavigatorActivity.class));
			// finish keeps the remote from returning here on Back.
			finish();
		}
		else if (((ErrorCommand) c).getCode() != 401) {
			Utilities.log("Authentication refused: " + c.toCommandString());
			showDialog(6);
		}
	}

	/**
	 * The line failed: a saved profile with an instance id is searched for again behind dialog 5; any
	 * other profile shows dialog 2. The binding is kept until restart or finish.
	 */
	@Override
	protected void unbindAndFinish(final Message m) {
		stopWaiting();
		// Only a saved profile with an instance id can be searched for again; a new or unsaved one
		// goes straight to dialog 2.
		if (deviceProfile.isSaved() && deviceProfile.getInstanceId() != null) {
			showDialog(5);
			DiscoveryManager manager = new DiscoveryManager((WifiManager) getSystemService(Context.WIFI_SERVICE),
					deviceProfile.getInstanceId(), new AuthenticationConnectionListener(this));
			// The discovery runs on its own thread, so the search does not block the main thread
			// while dialog 5 shows.
			new Thread(new DiscoveryStarter(manager, manager.listener, manager.timeoutMs)).start();
		}
		else {
			showDialog(2);
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authentication);

		findViewById(R.id.authorization_submit_button).setOnClickListener(new AuthenticationSubmitCodeClickListener(this));
		findViewById(R.id.authorization_close_button).setOnClickListener(new AuthenticationCloseClickListener(this));
		networkReceiver = new AuthenticationNetworkChangeReceiver(this);
		// The wait starts here, before the first request goes out, which also gives timeoutTimer
		// its first value.
		startWaiting();
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Alert dialogs share this cancel listener; progress dialogs set their own below.
		builder.setOnCancelListener(new AuthenticationCancelListener(this));

		switch (id) {
			case 1:
			case 5:
				ProgressDialog progress = new ProgressDialog(this);
				// Dialogs 1 and 5 are the same progress dialog, differing only in the message and
				// in what the cancel button does.
				progress.setMessage(getString(id == 1 ? R.string.authentication_alert_msg_waiting : R.string.authentication_alert_msg_searching));
				progress.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.authentication_alert_button_cancel),
						id == 1 ? new AuthenticationDismissClickListener(this) : new AuthenticationCloseDialogListener(this));
				progress.setOnCancelListener(new AuthenticationCancelListener(this));
				return progress;

			case 2:
				builder.setMessage(R.string.authentication_alert_msg_connect_failed);
				builder.setPositiveButton(R.string.authentication_alert_button_retry, new AuthenticationRetryClickListener(this));
				builder.setNeutralButton(R.string.authentication_alert_button_tvcode, new AuthenticationTVCodeClickListener(this));
				builder.setNegativeButton(R.string.authentication_alert_button_exit, new AuthenticationExitClickListener(this));
				break;

			case 4:
				builder.setMessage(R.string.authentication_alert_msg_not_found);
				builder.setPositiveButton(R.string.authentication_alert_button_tvcode, new AuthenticationTVCodeClickListener(this));
				builder.setNegativeButton(R.string.authentication_alert_button_close, new AuthenticationFinishClickListener(this));
				break;

			case 6:
				builder.setMessage(R.string.authentication_alert_msg_refused);
				builder.setPositiveButton(R.string.authentication_alert_button_retry, new AuthenticationRetryClickListener(this));
				builder.setNegativeButton(R.string.authentication_alert_button_close, new AuthenticationDialogListener(this));
				break;

			case 7:
				builder.setMessage(R.string.authentication_alert_msg_timeout);
				builder.setPositiveButton(R.string.authentication_alert_button_retry, new AuthenticationRetryCancelClickListener(this));
				builder.setNegativeButton(R.string.authentication_alert_button_quit, new AuthenticationQuitClickListener(this));
				break;

			default:
				// An id outside the cases gets no dialog.
				return null;
		}
		return builder.create();
	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops the timeout task from firing after the screen is gone.
		timeoutTimer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(networkReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
}
