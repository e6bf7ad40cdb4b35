package com.evdatra.android.parser;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An action's answer: status plus a boolean data, which follow and unfollow must see true.
 */
public class SimpleJsonData implements DefaultJSONData {

	public long severTime;
	public int result;
	public String error;
	public String message;
	public boolean data;

	@Override
	public void parse(JSONArray json) {

	}

	@Override
	public void parse(JSONObject json) {
		Log.i("SimpleJsonData", json.toString());
		severTime = json.optLong("server_time");
		result = json.optInt("status");
		if (result != 0) {
			message = json.optString("error_message");
		} else {
			data = json.optBoolean("data");
		}
	}
}
