package com.yahoo.analytics;

import org.json.JSONArray;

/**
 * Holds events between flushes. Tracker adds each event, checks shouldFlush, then drains when
 * online or trims when offline.
 */
public interface EventBuffer {

	/** 
	 * Truncates the buffer after it grows beyond a certain size.
	 */
	public void trim();
	
	/**
	 * Adds an Event to the EventBuffer
	 * @param e Event to add
	 */
	public void add(Event e);

	/**
	 * Drains events from the store and adds them to a JSONArray in the form 
	 * of a serialized event.
	 * @param jsa JSONArray to place each Event JSONObject into
	 */
	public void drainTo(JSONArray jsa);

	/**
	 * Returns a boolean which specifies whether we should attempt a flush of 
	 * events to the server
	 * @return true if the buffer has grown beyond its limit
	 */
	public boolean shouldFlush();
}
