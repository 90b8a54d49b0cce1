package com.yahoo.analytics;

/**
 * Log.setLevel compares against toString, so only "on" enables logging.
 */
public enum LogMode {
	OFF,
	ON;


	@Override
	public final String toString() {
		String level = "";
		switch (this) {

		case OFF:
			level = "off";
			break;
		case ON:
			level = "on";
			break;
		}
		return level;
	}
}
