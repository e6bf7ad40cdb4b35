/*
 * Converts a status-tagged response into dataList, with one TimeTableAttribute per element of
 * "data", taking its numeric id, name and cover URL. A nonzero status leaves dataList as it was
 * and records only the error message.
 */
package com.evdatra.android.parser;

import android.util.Log;

import com.evdatra.android.entity.TimeTableAttribute;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCreateTimetableJsonData implements DefaultJSONData {
	public long severTime;
	public int result;
	public String error;
	public String message;

	public ArrayList<TimeTableAttribute> dataList;

	@Override
	public void parse(JSONArray dataJson) {

	}

	@Override
	public void parse(JSONObject rootJson) {
		Log.i("aa", rootJson.toString());
		severTime = rootJson.optLong("server_time");
		result = rootJson.optInt("status");
		if (result != 0) {
			message = rootJson.optString("error_message");
		} else {
			JSONArray dataArray = rootJson.optJSONArray("data");
			dataList = new ArrayList<TimeTableAttribute>();
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject calendarJson = dataArray.optJSONObject(i);
				TimeTableAttribute entity = new TimeTableAttribute();
				// optInt yields 0 for a missing or non-numeric id, so an id of 0 cannot be told
				// apart from an absent one.
				entity._id = calendarJson.optInt("id");
				entity.name = calendarJson.optString("name");
				// The JSON key "cover" is stored in the field coverurl.
				entity.coverurl = calendarJson.optString("cover");
				dataList.add(entity);
			}
		}
	}
}
