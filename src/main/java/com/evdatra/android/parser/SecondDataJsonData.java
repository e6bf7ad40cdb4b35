/*
 * Parses an event list. With status 0, each "data" element becomes an EventlistEntity holding id,
 * name, cover, access and four boolean flags, plus the owner's id and nickname flattened from the
 * nested "owner" object. Otherwise only "error_message" is kept.
 */
package com.evdatra.android.parser;

import android.util.Log;

import com.evdatra.android.entity.EventlistEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecondDataJsonData implements DefaultJSONData {
	public long severTime;
	public int result;
	public String error;
	public String message;

	public ArrayList<EventlistEntity> dataList;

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
			dataList = new ArrayList<EventlistEntity>();
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject eventJson = dataArray.optJSONObject(i);
				EventlistEntity entity = new EventlistEntity();
				entity.id = eventJson.optString("id");
				entity.name = eventJson.optString("name");
				// The entity's time field is filled from "start_time_str", not from a "time" key.
				entity.time = eventJson.optString("start_time_str");
				entity.cover = eventJson.optString("cover");
				entity.access = eventJson.optString("access");
				// signup, ended, signed and readed default to false when their keys are absent.
				entity.signup = eventJson.optBoolean("signup");
				entity.ended = eventJson.optBoolean("ended");
				entity.signed = eventJson.optBoolean("signed");
				entity.readed = eventJson.optBoolean("readed");
				JSONObject jsonOwner = eventJson.optJSONObject("owner");
				// Only the owner's id and nickname are copied; the owner object itself is not
				// stored on the entity.
				entity.owner_id = jsonOwner.optString("id");
				entity.owner_nickname = jsonOwner.optString("nickname");
				dataList.add(entity);
			}
		}
	}
}
