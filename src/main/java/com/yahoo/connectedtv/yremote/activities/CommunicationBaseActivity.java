package com.yahoo.connectedtv.yremote.activities;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.yahoo.connectedtv.ycommand.AbstractCommand;
import com.yahoo.connectedtv.ycommand.Utilities;
import com.yahoo.connectedtv.yremote.services.CommandHandlingService;
import com.yahoo.connectedtv.yremote.util.TVProfile;

import java.util.List;
import java.util.logging.Level;

/**
 * An abstract base class responsible for maintaining a connection to a
 * {@link com.yahoo.connectedtv.yremote.services.CommandHandlingService}
 */
public abstract class CommunicationBaseActivity extends AbstractBaseActivity {

	/**
	 * Set right after bindService is called, not when the connection comes up. Both unbind paths
	 * test it, so unbindService runs at most once per bind.
	 */
	protected boolean bound;
	protected TVProfile deviceProfile;
	protected ServiceConnection serviceConnection;
	/** Set once {@link #authorize()} has run onInitialize() for this activity's binding (made once, in onCreate). */
	private boolean initialized;
	/**
	 * Starts null. sendClassRequest, sendClassList, sendCommand and sendStopRequest use it without
	 * a null check, so call them only after it is assigned.
	 */
	protected Messenger serviceMessenger = null;

	/** Messenger the service replies to. */
	final Messenger replyMessenger = new Messenger(new CommunicationHandler(this));

	/**
	 * Pass a command carried in a message from the service on to the activity.
	 * 
	 * @param activity
	 *            The activity receiving the command.
	 * @param message
	 *            The message holding the serialized command.
	 */
	static void handleCommandMessage(CommunicationBaseActivity activity, Message message) {
		Bundle data = message.getData();
		if (data != null) {
			// The "daclass" key holds a Class in outgoing requests and an AbstractCommand in
			// replies. A reply holding anything else fails this cast with ClassCastException.
			AbstractCommand command = (AbstractCommand) data.getSerializable("daclass");
			if (command != null) {
				Utilities.log(Level.INFO, "activity has message: " + command.getClass().getCanonicalName());
				activity.onCommandReceived(command);
			}
		}
	}

	/**
	 * If there is a {@link TVProfile} object associated with the current intent, then store that profile. If not,
	 * then log that it is missing.
	 */
	private void readProfileFromIntent() {
		Intent current = getIntent();
		// Without the extra, deviceProfile keeps its previous value, which may be null.
		if (current.hasExtra("deviceprofile")) {
			deviceProfile = (TVProfile) current.getSerializableExtra("deviceprofile");
		}
		else {
			Utilities.log("No TV Profile in Intent");
		}
	}

	/**
	 * Receive the certificate. By default this only logs that nothing is done with it.
	 * 
	 * @param m
	 *            The message containing the certificate.
	 */
	protected void onCertificateReceived(final Message m) {
		Utilities.log("Received cert, but not doing anything with it!");
	}

	/**
	 * Handle a command received from the
	 * {@link com.yahoo.connectedtv.yremote.services.CommandHandlingService}. By default this only logs the command.
	 * 
	 * @param c
	 *            The deserialized command.
	 */
	protected void onCommandReceived(final AbstractCommand c) {
		Utilities.log(Level.INFO, this.getClass().getCanonicalName() + " has no way to receive " + c.toCommandString() + " but is subscribed");
	}

	/**
	 * Request that this activity receive a specific command from the server.
	 * 
	 * @param clazz
	 *            The command class to register for.
	 * @param widgetID
	 *            a key for the requesting widget
	 * @param subject
	 *            The subject the class wants.
	 * @param callId
	 *            the call id sent along with the request
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected final void sendClassRequest(final Class clazz, final String widgetID, final String subject, final String callId) {

		Message send = Message.obtain(null, 4);
		// Setting replyTo lets the service answer through replyMessenger, whose handler was built
		// with this activity.
		send.replyTo = replyMessenger;

		Bundle b = new Bundle();
		b.putSerializable("daclass", clazz);
		b.putString("widgetID", widgetID);
		b.putString("subject", subject);
		b.putString("callId", callId);
		send.setData(b);

		try {
			serviceMessenger.send(send);
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Register each class of a list with the
	 * {@link com.yahoo.connectedtv.yremote.services.CommandHandlingService}.
	 * 
	 * @param classes
	 *            a {@link List} of command classes to register for.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected final void sendClassList(final List classes) {

		// This is an unchecked cast, so any element that is not a Class throws here. Each class
		// goes in its own message, so a RemoteException on one is logged and the rest are still
		// sent.
		for (Class clazz : (List<Class>) classes) {
			Message send = Message.obtain(null, 2);
			send.replyTo = replyMessenger;
			Bundle b = new Bundle();
			b.putSerializable("daclass", clazz);
			b.putString("paramitus", null);
			send.setData(b);

			try {
				serviceMessenger.send(send);
			}
			catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Drops the binding if one is held, then finishes. The Message argument is not read.
	 */
	protected void unbindAndFinish(final Message m) {
		if (bound) {
			unbindService(serviceConnection);
			bound = false;
		}
		finish();

	}

	/**
	 * Send a command to the service.
	 * 
	 * @param c
	 *            The Command to send to the
	 *            {@link com.yahoo.connectedtv.yremote.services.CommandHandlingService}.
	 */
	protected final void sendCommand(final AbstractCommand c) {
		Utilities.log(Level.INFO, "activity sending command type " + c.getClass().getCanonicalName());

		// Commands go to the service as their command string, unlike the Class values sent by the
		// request methods.
		String cmdStr = c.toCommandString();

		Message send = Message.obtain(null, 10);
		send.replyTo = replyMessenger;

		Bundle b = new Bundle();
		b.putString("command", cmdStr);
		send.setData(b);
		try {
			serviceMessenger.send(send);
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs {@link #onInitialize()} once per binding, on whichever comes first: the service reporting the line
	 * up (100) or a bound profile that is already connected.
	 */
	final void authorize() {
		if (!initialized) {
			initialized = true;
			onInitialize();
		}
	}

	/**
	 * Initialization hook implemented by subclasses.
	 * 
	 * @see #onCommandReceived(AbstractCommand)
	 * @see #onCertificateReceived(android.os.Message)
	 * @see #sendClassRequest(Class, String, String, String)
	 * @see #sendClassList(List)
	 */
	protected abstract void onInitialize();

	/**
	 * Only acts when bound. It tells the service first, while serviceMessenger can still be used,
	 * and then unbinds. A failed send is logged and the unbind still happens.
	 */
	protected final void unbindCommandService() {
		if (bound) {
			if (serviceMessenger != null) {
				Utilities.log(Level.INFO, "UnBinding Service from " + this.getClass().getCanonicalName());
				Message send = Message.obtain(null, 1);
				send.replyTo = this.replyMessenger;

				try {
					serviceMessenger.send(send);
				}
				catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			unbindService(serviceConnection);
			bound = false;
		}
	}

	/**
	 * Requires serviceMessenger to be assigned; unlike unbindCommandService, it does not check for
	 * null.
	 */
	protected final void sendStopRequest() {
		Message send = Message.obtain(null, 6);
		send.replyTo = replyMessenger;

		try {
			serviceMessenger.send(send);
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	protected final void logServiceDisconnected() {
		Utilities.log("Command Handling Service Disconnected from " + this.getClass().getCanonicalName());
	}

	/**
	 * Read the TV profile from the intent and bind to the command handling service if not already bound.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		readProfileFromIntent();
		// bound is set right after bindService, so a repeated call on the same instance does not
		// bind twice.
		if (!bound) {
			Intent intent = new Intent(this, CommandHandlingService.class);
			// deviceProfile may be null here if the launching intent carried none.
			intent.putExtra("deviceprofile", deviceProfile);

			serviceConnection = new CommunicationServiceConnection(this);

			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			bound = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the bind in onCreate, so the service connection is not left open after the
		// activity is gone.
		unbindCommandService();
	}

	@Override
	protected void onResume() {
		super.onResume();
		TVProfile checkedProfile = (TVProfile) getIntent().getSerializableExtra("deviceprofile");
		if (checkedProfile == null) {
			deviceProfile = checkedProfile;
		}
	}

	/**
	 * Reload the {@link TVProfile} from the current intent.
	 */
	@Override
	public void onStart() {
		super.onStart();
		readProfileFromIntent();
	}

	@Override
	public void startActivity(final Intent i) {

		// A profile already in the intent wins. Otherwise the current one, possibly null, is
		// passed on under the same key for the next screen to read.
		if (!i.hasExtra("deviceprofile")) {
			i.putExtra("deviceprofile", deviceProfile);
		}

		Utilities.log("Starting Activity with Profile: " + deviceProfile);
		super.startActivity(i);
	}
}
