/*
 * Response models implement this to fill themselves from an object or array.
 */
package com.evdatra.android.parser;

import org.json.JSONArray;
import org.json.JSONObject;

public interface DefaultJSONData {

	public void parse(JSONArray object);

	public void parse(JSONObject object);
}
