/*
 * Builds a LinkViewParams from the text of a JSON object by passing each top-level key and value
 * to putParam, and turns the map back into a JSONObject.
 */
package com.yahoo.analytics;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The links displayed within a pageview, as a mapping of key/values. Event sends it as "lv" and
 * counts it in estimatedSize.
 */
final public class LinkViewParams extends ParamMap {

    /**
     * Constructor which converts a JSON Object to a parameter map
     * @param json best described as a JSON Object
     * @return constructed instance of LinkViewParams
     */
	public static LinkViewParams fromJson(String json) throws JSONException {
		LinkViewParams lv = new LinkViewParams();

		// Throws JSONException unless the text is a JSON object; nested objects or arrays reach
		// putParam as JSONObject or JSONArray values.
		JSONObject jso = new JSONObject(json);
		Iterator<String> it = jso.keys();
		while (it.hasNext()) {
			String key = it.next();
			// Keys longer than 8 characters are dropped by putParam.
			lv.putParam(key, jso.get(key));
		}

		return lv;
	}

	public final JSONObject toJson() {
		return new JSONObject(this);
	}
}
