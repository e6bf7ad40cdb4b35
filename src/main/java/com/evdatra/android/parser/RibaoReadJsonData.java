package com.evdatra.android.parser;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The answer to an event action (delete, sign up); only its status is read.
 */
public class RibaoReadJsonData implements DefaultJSONData {

	public long severTime;
	public int result;
	public String error;
	public String message;

	@Override
	public void parse(JSONArray json) {

	}

	@Override
	public void parse(JSONObject json) {
		Log.i("RibaoReadJsonData", json.toString());
		severTime = json.optLong("server_time");
		result = json.optInt("status");
		if (result != 0) {
			message = json.optString("error_message");
		}
	}
}
