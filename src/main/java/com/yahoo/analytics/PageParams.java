package com.yahoo.analytics;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

final public class PageParams extends ParamMap {

	/* ------------------------------------------------------------------ */
	/* ----------------------------  Constructors ----------------------- */
	/* ------------------------------------------------------------------ */

    /**
     * Constructor which converts a JSON Object to a parameter map
     * @param json best described as a JSON Object
     * @return constructed instance of PageParams
     */
	public static PageParams fromJson(String json) {
		PageParams pp = new PageParams();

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

	/**
	 * SqliteBuffer stores this string in the PAGEPARAMS column and parses it back when draining.
	 */
	public final String toJson() {
		JSONObject jso = new JSONObject(this);
		return jso.toString();
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
