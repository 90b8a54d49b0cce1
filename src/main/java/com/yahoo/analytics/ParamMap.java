package com.yahoo.analytics;

import java.util.HashMap;

/**
 * Every put goes through putParam, so keys must be Strings of at most 8 characters; byteCount
 * keeps a running size estimate.
 */
abstract public class ParamMap extends HashMap {

	private int byteCount = 0;

	/**
	 * Adds key length plus value size: string length, 4 for Integer/Float, 8 for Long/Double, 2
	 * for Short/Character, 0 otherwise. E.g. "ab" -> "xyz" adds 5.
	 */
	private final void countBytes(String key, Object value) {
		byteCount += key.length();
		if (value instanceof String) {
			byteCount += ((String)value).length();
		} else if (value instanceof Integer || value instanceof Float) {
			byteCount += 4;
		} else if (
			value instanceof Long  || 
			value instanceof Double) {
			byteCount += 8;
		} else if (
			value instanceof Short  ||
			value instanceof Character) {
			byteCount += 2;
		}
	}

	/** 
	 * Returns the estimated byte count accumulated for the current ParamMap.
	 */
	public final int getByteCount() {
		return byteCount;
	}

    /** 
	 * Adds a custom parameter to the data for the pageview.  Any keys 
	 * over 8 characters in length will not be added to the page view object.
	 * @param key of the parameter you are defining
	 * @param value Object to set
	 */
	public final void addParam(String key, Object value) {
		if (!Utils.isValidKey(key)) 
			return;
		putParam(key, value);
	}
	
    /** 
	 * Sets optional custom parameter for the pageview. Any keys over
	 * 8 characters in length will not be added to the page view object.
	 * @param key of the parameter you are defining
	 * @param value Object to set
	 * @return the value passed in
	 */
	public final Object putParam(String key, Object value) {

		if (Utils.isValidKey(key)) {
			super.put(key, value);
			countBytes(key, value);
		}
		return value;
	}

	@Override
	public void clear() {
		super.clear();
		// Resets the estimate together with the entries.
		byteCount = 0;
	}

	@Override
	public Object put(Object key, Object value) {
		// A key that is not a String throws ClassCastException.
		return this.putParam((String)key, value);
	}
}
