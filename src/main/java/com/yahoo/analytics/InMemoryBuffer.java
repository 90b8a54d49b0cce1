package com.yahoo.analytics;

import java.util.LinkedList;

import org.json.JSONArray;

/**
 * Keeps events in insertion order; sizeBytes is the sum of their estimatedSize values.
 */
final public class InMemoryBuffer implements EventBuffer {

	private LinkedList events    = null;
	private int        sizeBytes = 0;
	private Tracker    tracker   = null;
	private int        maxBytes  = 0;

	public InMemoryBuffer() {
		events   = new LinkedList();
		tracker  = Tracker.getInstance();

		// Defaults to 65536; a non-numeric membuf_max_bytes throws NumberFormatException.
		// Tracker.start sets the properties before building this buffer.
		String maxBytesString = tracker.getProperty("membuf_max_bytes");
		if (maxBytesString == null)
			maxBytes = 1024 * 64;
		else
			maxBytes = Integer.parseInt(maxBytesString);

		Log.log("MAX BUFFER BYTES:" + maxBytes);
	}

	/** 
	 * Trims the list to contain at most maxBytes
	 */
	@Override
	public final synchronized void trim() {
		Log.log("trim()");

		// remove elements until we're on the safe side
		while (sizeBytes > maxBytes) {
			Log.log("trimming");
			Event e = (Event)events.removeFirst();
			Log.log("old size: " + sizeBytes);
			sizeBytes -= e.estimatedSize();
			Log.log("new size: " + sizeBytes);
		}
	}

	/**
	 * Add an event to the buffer and account for its estimated size.
	 */
	@Override
	public final synchronized void add(Event e) {
		events.add(e);
		sizeBytes += e.estimatedSize();
		Log.log("In memory buffer now has " + events.size() + " events");
	}

	@Override
	public final synchronized void drainTo(JSONArray jsa) {
		int totalSize = 0;
		while (events.size() > 0) {
			Event e = (Event)events.removeFirst();
			sizeBytes -= e.estimatedSize();
			jsa.put(e.toJson());
			Log.log("put a row");
			totalSize += e.estimatedSize();
			// Caps one batch at about 3000 estimated bytes, including the event that crosses it;
			// the remaining events wait for the next drain.
			if (totalSize > 3000)
				break;
		}
	}

	@Override
	public final synchronized boolean shouldFlush() {
		Log.log("We have " + events.size() + " events to flush...");
		Log.log(sizeBytes + ">" + maxBytes);
		return (sizeBytes > maxBytes);
	}
}
