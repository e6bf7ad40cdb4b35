package com.evdatra.android.parser;

import android.util.Log;

import com.evdatra.android.entity.CalendarsEntity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The answer to creating or updating a calendar; mCalendarEntity is new on each successful parse.
 */
public class CreateCalendarJsonData implements DefaultJSONData {

	public long severTime;
	public int result;
	public String error;
	public String message;
	public CalendarsEntity mCalendarEntity;

	@Override
	public void parse(JSONArray json) {

	}

	@Override
	public void parse(JSONObject json) {
		Log.i("CreateCalendarJsonData", json.toString());
		severTime = json.optLong("server_time");
		result = json.optInt("status");
		if (result != 0) {
			message = json.optString("error_message");
		} else {
			// The caller passes mCalendarEntity.id on, so the entity exists even for a null data.
			mCalendarEntity = new CalendarsEntity();
			JSONObject dataJson = json.optJSONObject("data");
			if (dataJson == null) {
				dataJson = new JSONObject();
			}
			mCalendarEntity.id = dataJson.optString("id");
		}
	}
}
