/*
 * Copies every key of a JSON object into a new parameter map.
 */
package com.yahoo.analytics;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

final public class ContextParams extends ParamMap {
	
	public static ContextParams fromJsonObject(JSONObject jso) {
		Iterator<String> it = jso.keys();
		ContextParams cp = new ContextParams();
		while (it.hasNext()) {
			String key = it.next();
			try {
				// putParam silently drops keys longer than 8 characters and adds each kept entry's
				// estimated size to the map's byte count.
				cp.putParam(key, jso.get(key));
			} catch (JSONException e) {
				// skip values that cannot be read
			}
		}
		return cp;
	}
}
