package com.yahoo.analytics;

/**
 * Defines the type of event triggers.
 */
public enum EventType {

	/**
	 * Page view triggered manually by the developer using the PageParams
	 * interface
	 */
	PAGEVIEW,

	/**
	 * An Event is an action which does not change the page and is not
	 * related to views or clicks.
	 */
	EVENT,

	/** 
	 * A click event is a link clicked w/in the page
	 */
	CLICK,

	/** 
	 * This event records the links that are displayed on a page.
	 */
	LINKVIEWS;

	/* Convert our enum value to a short code */
	@Override
	public final String toString() {
		// toJson writes these codes as the "t" field, so changing one changes sent data;
		// SqliteBuffer stores the ordinal instead.
		String eventTrigger = "";
		switch (this) {
			case PAGEVIEW : eventTrigger = "pv";          break;
			case EVENT    : eventTrigger = "ev";          break;
			case CLICK    : eventTrigger = "cl";          break;
			case LINKVIEWS: eventTrigger = "lv";          break;
		}
		return eventTrigger;
	}
}
