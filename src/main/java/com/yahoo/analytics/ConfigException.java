package com.yahoo.analytics;

/**
 * Thrown by Tracker.start for invalid configuration or a repeated start.
 */
final public class ConfigException extends Exception {
	
	public ConfigException(String s) {
		super(s);
	}
}
