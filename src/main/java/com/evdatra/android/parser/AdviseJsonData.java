package com.evdatra.android.parser;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdviseJsonData implements DefaultJSONData {

	public long severTime;
	public int result;
	public String error;

	public String message;

	public String url;
	public String image;

	@Override
	public void parse(JSONArray object) {

	}

	@Override
	public void parse(JSONObject object) {
		Log.i("aa", object.toString());
		this.severTime = object.optLong("server_time");
		this.result = object.optInt("status");
		// A nonzero status means failure: only message is set, and url and image stay null.
		if (this.result != 0) {
			this.message = object.optString("error_message");
		} else {
			String data = object.optString("data");
			// optString returns the text "null" for a JSON null and "" for an absent field, so this
			// guards against both before optJSONObject is read.
			if (data != null && !data.equals("null") && !data.equals("")) {
				JSONObject dataJson = object.optJSONObject("data");
				this.url = dataJson.optString("url");
				this.image = dataJson.optString("image");
			}
		}

	}
}
