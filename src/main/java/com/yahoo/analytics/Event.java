package com.yahoo.analytics;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * Result of a user taking an action which is recorded by the tracker.
 */
final public class Event {
	
	/** the class of action taken - pageview, click, etc. */
	public EventType type            = null;
	public int       spaceId         = 0;
	public LogLevel  level           = null;
	public EventParams params        = null;

	/** number of seconds (not milliseconds) since epoch  */
	private int timestamp         = 0;

	/** 
	 * Main constructor only for internal use
	 */
	public Event(EventType type, int spaceId, LogLevel level, EventParams params) {
		// Stamps the event with the current time in whole seconds.
		init(type, spaceId, level, params, Event.currentTimeSeconds());
	}

	/** 
	 * Constructor taking an explicit timestamp
	 */
	public Event(EventType type, int spaceId, LogLevel level, EventParams params, int timestamp) {
		init(type, spaceId, level, params, timestamp);
	}

	public static int currentTimeSeconds() {
		// Drops the milliseconds and narrows the result to int.
		return (int)(System.currentTimeMillis() / 1000);
	}

	private void init(EventType type, int spaceId, LogLevel level, EventParams params, int timestamp) {
		this.type               = type;
		this.spaceId            = spaceId;
		this.timestamp          = timestamp;
		this.level              = level;
		this.params             = params;
	}

	/**
	 * Returns representation of Event as JSONObject
	 * @return representation as a JSONObject
	 */
	public final JSONObject toJson() {
		JSONObject jso = new JSONObject();

		try {
			// Short keys: t is the type code, s the space id, _ts the seconds timestamp, pp the
			// page parameters. type and params must not be null.
			jso.put("t",   type.toString());
			jso.put("s",   spaceId);
			jso.put("_ts", timestamp);
			jso.put("pp",  new JSONObject(params.pageParams));

			if (params.linkViews != null) {
				jso.put("lv", params.linkViews.toJson());
			}

			if (params.clickInfo != null) {
				jso.put("ci", new JSONObject(params.clickInfo));
			}

		} catch (JSONException e) {
			// A JSONException is only printed, and the partly filled object is still returned.
			e.printStackTrace();
		}

		return jso;
	}

	/**
	 * Returns the estimated size of the event in bytes
	 * @return integer value representing the approx. size in bytes
	 */
	public final int estimatedSize() {
		// Counts page parameters and link views only; click info adds nothing to the estimate.
		EventParams p = params;
		int s = p.pageParams.getByteCount();
		if (p.linkViews != null) {
			s += p.linkViews.getByteCount();
		}
		return s;
	}
}
