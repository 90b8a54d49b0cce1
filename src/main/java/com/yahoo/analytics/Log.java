/*
 * Global on/off switch for console logging: setLevel writes the shared static level, which starts
 * OFF, and log prints a prefixed line only while the level is not OFF.
 */
package com.yahoo.analytics;

public final class Log {

	public static LogMode level = LogMode.OFF;

	public static void setLevel(String logmode) {
		// Only the exact string "on" enables output; anything else turns it off.
		if (logmode.equals(LogMode.ON.toString()))
			level = LogMode.ON;
		else
			level = LogMode.OFF;
	}

	public static void log(String s) {
		if (level != LogMode.OFF) {
			System.out.println("YI13N: " + s);
		}
	}
}
