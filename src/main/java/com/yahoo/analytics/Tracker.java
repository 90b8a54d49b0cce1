package com.yahoo.analytics;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;

/**
 * Process-wide singleton. start must succeed before recording or flushing, since those use the
 * buffer, context and sender it sets.
 */
final public class Tracker {

	private static Tracker              instance        = null;
	public  Context                     context         = null;
	private EventBuffer                 buffer          = null;
	private Properties                  properties      = null;
	private AnalyticsClient             dataSender      = null;
	private TelephonyManager            telephonyManager = null;
	private HashMap<String, String>     extras            = null;
	private boolean                     started = false;
	boolean backgroundRunning = false;

	private Tracker() {
	}

	public static synchronized Tracker getInstance() {
		if (instance == null)
			instance = new Tracker();
		return instance;
	}

	/**
	 * Adds _o (online flag) and _do (orientation) to the params, stores the event, then flushes if
	 * online or trims if offline once the buffer is over its limit. A non-null caller PageParams
	 * is modified in place.
	 */
	private synchronized void record(
		EventType type,
		int spaceId,
		LogLevel level,
		PageParams params) {
		EventParams p = new EventParams(params, null, null);

		p.pageParams.addParam("_o", isOnline() ? "1" : "0");

		int curOrientation = this.context.getResources().getConfiguration().orientation;
		// "9" marks an orientation outside the three known values.
		String orient = "9";
		switch (curOrientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			orient = "0";
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			orient = "1";
			break;
		case Configuration.ORIENTATION_SQUARE:
			orient = "2";
			break;
		}

		p.pageParams.addParam("_do", orient);
		Event e = new Event(type, spaceId, level, p);
		buffer.add(e);

		if (buffer.shouldFlush()) {
			if (isOnline()) {
				flush();
			} else
				buffer.trim();
		}
	}


	public static void setupSender() {
		// Sending / etc setup...
		AnalyticsClient.putParam("prop", 669);
	}

	private boolean isOnline() {
		ConnectivityManager mgr =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// False when there is no connectivity service or no connected active network.
		if (mgr == null) return false;
		NetworkInfo info = mgr.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			boolean online = false;

			online = info.isRoaming() ? true : true;
			return online;
		}
		return false;
	}

	public final String getProperty(String key) {
		return properties.getProperty(key);
	}

	/** 
		 * Method that should be called at the beginning of
		 * each pageview your application is composed of.
		 *
		 * @param spaceId space id to associate with the pageview.
		 * @param params PageParams to be associated with specific pageview
		 */
	public final void pageView(int spaceId, PageParams params) {
		record(EventType.PAGEVIEW, spaceId, LogLevel.INFO, params);
	}

	/**
	 * Sets up the library with the appropriate configuration.
	 *
	 * @param bufferType an enum indicating what type of buffer to use
	 * 
	 * @param prop A java.util.Properties object that is appropriately
	 * initialized with name-value pairs that the library understands.
	 * @param applicationContext context where the library is used
	 */
	public synchronized final boolean start(
		BufferType bufferType,
		Properties prop,
		Context applicationContext) throws ConfigException {

		if (this.started)
			throw new ConfigException("The YI13N instance already had the start() method called on it.");

		// Properties must be set before the buffer is built, since InMemoryBuffer reads
		// membuf_max_bytes through getProperty.
		this.properties = prop != null ? prop : new Properties();
		this.context = applicationContext;	
		extras = new HashMap<String, String>();

		// Checked before the buffer is built, since SqliteBuffer opens its database with it.
		if (applicationContext == null)
			throw new  ConfigException("YI13N requires a valid Activity for retrieving device information.");

		// How to do buffer
		switch(bufferType) {

		case INMEMORY:
			buffer = new InMemoryBuffer();
			break;

		case SQLITE: {
			int maxRows = Utils.getIntProperty("sqlite_max_evs", this.properties, 256);
			buffer = new SqliteBuffer(maxRows);
			break;
		}

		case LOGFILE:
			throw new ConfigException("LOGFILE bufferType is not supported in this release.");

		default:
			System.err.println("Erroneous buffer type!!!");
			return false;
		}

		// appspid must parse as an int; a missing value fails too.
		if (!Utils.isInteger(this.properties.getProperty("appspid")))
			throw new  ConfigException("YI13N requires a valid spaceid.  Set this using APP_LEVEL_SPACEID.");

		// used for toggling logging
		String level = this.properties.getProperty("liblogout");
		if (level != null)
			Log.setLevel(level);

		this.telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		this.dataSender = AnalyticsClient.getInstance();

		String sbgEnabled = this.properties.getProperty("enbgthread");
		// Background flushing is on unless enbgthread is set to something other than "1" or
		// "true".
		boolean bgThreadEnabled = sbgEnabled != null ? (
				sbgEnabled.equals("1") || sbgEnabled.equals("true")) : true;

		if (bgThreadEnabled) {
			// Interval in seconds, default 30, raised to at least 30.
			int frequency = Utils.getIntProperty("flushfreq", this.properties, 30);
			// don't go less than 30 seconds
			if (frequency < 30)
				frequency = 30;
			Log.log("freq: " + frequency);
			FlushTask task = new FlushTask(this, frequency, this);
			Thread t = new Thread(task);
			t.start();

			backgroundRunning = true;
		}

		// Set only after every check passes, so a start that threw can be retried.
		started = true;

		return true;
	}

	public synchronized final void flush() {
		// Offline calls leave the events buffered.
		if (!isOnline()) return;

		JSONArray events = new JSONArray();

		buffer.drainTo(events);
		Log.log("got " + events.length()  + " rows to flush");

		// An empty drain sends nothing.
		if (events.length() == 0)
			return;

		this.dataSender.sendAsync(events);
	}

	protected final HashMap getExtras() {
		return this.extras;
	}

	@Override
	public final Object clone() throws CloneNotSupportedException {
		// Refuses cloning so the singleton stays single.
		throw new CloneNotSupportedException(); 
	}

}
