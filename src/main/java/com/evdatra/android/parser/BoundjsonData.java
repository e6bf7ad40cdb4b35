package com.evdatra.android.parser;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The answer to binding a QQ or Weibo account: the bound account's id and name.
 */
public class BoundjsonData implements DefaultJSONData {

	public long severTime;
	public int result;
	public String error;
	public String message;
	public String id;
	public String name;

	@Override
	public void parse(JSONArray json) {

	}

	@Override
	public void parse(JSONObject json) {
		Log.i("BoundjsonData", json.toString());
		severTime = json.optLong("server_time");
		result = json.optInt("status");
		if (result != 0) {
			message = json.optString("error_message");
		} else {
			// A JSON null data leaves id and name as they were.
			JSONObject dataJson = json.optJSONObject("data");
			if (dataJson != null) {
				id = dataJson.optString("id");
				name = dataJson.optString("name");
			}
		}
	}
}
