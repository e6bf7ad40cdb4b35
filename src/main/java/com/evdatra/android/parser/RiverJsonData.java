/*
 * Parses an activity feed. With status 0, each "data" element becomes a RiverEntity carrying
 * action and time, the acting user's profile from the nested "user" object, and a calendar's
 * details from the nested "calendar" object, including the username from a "user" object nested
 * one level deeper inside it. A nonzero status keeps only "error_message". Fields are written
 * straight into mRiverEntity.mUser, mCalendar and mCalendar.mUserInfo, so those nested objects
 * must already exist when RiverEntity is constructed.
 */
package com.evdatra.android.parser;

import android.util.Log;

import com.evdatra.android.entity.RiverEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RiverJsonData implements DefaultJSONData {
	private String TAG = "RiverJsonData";
	public long severTime;
	public int result;
	public String error;
	public String message;

	public ArrayList<RiverEntity> mRiverList;

	@Override
	public void parse(JSONArray jsonArray) {

	}

	@Override
	public void parse(JSONObject rootjson) {
		Log.i(TAG, rootjson.toString());
		severTime = rootjson.optLong("server_time");
		result = rootjson.optInt("status");
		if (0 != result) {
			message = rootjson.optString("error_message");
		} else {
			mRiverList = new ArrayList<RiverEntity>();
			JSONArray dataJson = rootjson.optJSONArray("data");

			for (int i = 0; i < dataJson.length(); i++) {
				// A new entity is created per element, so list entries never share their nested
				// user or calendar objects through this loop.
				RiverEntity mRiverEntity = new RiverEntity();
				JSONObject riverJson = dataJson.optJSONObject(i);
				mRiverEntity.action = riverJson.optString("action");
				mRiverEntity.time = riverJson.optString("time");

				JSONObject userJson = riverJson.optJSONObject("user");
				mRiverEntity.mUser.id = userJson.optString("id");
				mRiverEntity.mUser.avatar_large = userJson
						.optString("avatar_large");
				mRiverEntity.mUser.username = userJson.optString("username");
				// followedbyme, followingme and v default to false when absent.
				mRiverEntity.mUser.followedbyme = userJson
						.optBoolean("followedbyme");
				mRiverEntity.mUser.followingme = userJson
						.optBoolean("followingme");
				mRiverEntity.mUser.v = userJson.optBoolean("v");
				mRiverEntity.mUser.sex = userJson.optString("sex");
				mRiverEntity.mUser.nick = userJson.optString("nick");
				mRiverEntity.mUser.city = userJson.optString("city");
				mRiverEntity.mUser.signature = userJson.optString("signature");

				JSONObject calendarJson = riverJson.optJSONObject("calendar");
				// id, event_count, members and city are read as ints and default to 0 when absent,
				// while "address", "place" and "no" stay strings.
				mRiverEntity.mCalendar.serverid = calendarJson.optInt("id");
				mRiverEntity.mCalendar.coverurl = calendarJson.optString("cover");
				mRiverEntity.mCalendar.addressname = calendarJson
						.optString("address");
				mRiverEntity.mCalendar.event_count = calendarJson
						.optInt("event_count");
				mRiverEntity.mCalendar.members = calendarJson.optInt("members");
				mRiverEntity.mCalendar.name = calendarJson.optString("name");
				mRiverEntity.mCalendar.placename = calendarJson.optString("place");
				// The JSON key "no" is stored in the field number.
				mRiverEntity.mCalendar.number = calendarJson.optString("no");
				mRiverEntity.mCalendar.cityid = calendarJson.optInt("city");
				mRiverEntity.mCalendar.followed = calendarJson
						.optBoolean("followed");
				// This username comes from the "user" object inside "calendar", which is separate
				// from the top-level "user" read above.
				mRiverEntity.mCalendar.mUserInfo.username = calendarJson
						.optJSONObject("user").optString("username");

				mRiverList.add(mRiverEntity);
			}
		}
	}
}
