package com.yahoo.analytics;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * The ClickInfo is a mapping of key/values that describes a single click 
 * within a pageview.
 */ 
final public class ClickInfo extends ParamMap {
 
	/* ------------------------------------------------------------------ */
	/* ----------------------------  Constructors ----------------------- */
	/* ------------------------------------------------------------------ */

    /** 
     * Constructor which converts a JSON Object to a parameter map
     * @param json best described as a JSON Object
     * @return constructed instance of ClickInfo
     */ 
	public static ClickInfo fromJson(String json) {
		ClickInfo pp = new ClickInfo();

		try {
			JSONObject jso = new JSONObject(json);
			Iterator<String> it = jso.keys();
			while (it.hasNext()) {
				String key = it.next();
				// Keys longer than 8 characters are dropped by putParam.
				pp.putParam(key, jso.get(key));
			}
		} catch(JSONException e) {
			// The JSONException leaves unchecked, so callers get it although fromJson declares no
			// checked exception.
			throw rethrow(e);
		}

		return pp;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast is erased, so the original exception propagates; the return type only lets
		// callers write "throw rethrow(e)".
		throw (T) thrown;
	}
}
