/*
 * Gives each environment a lowercase name through toString, so PROD prints as "prod".
 */
package com.yahoo.analytics;

public enum Environment {
	DEBUG,
	PROD,
	STAGING;

	@Override
	public final String toString() {
		String env = "";

		switch (this) {

		case DEBUG:
			env = "debug";
			break;

		case PROD:
			env = "prod";
			break;

		case STAGING:
			env = "staging";
			break;

		}

		return env;
	}
}
