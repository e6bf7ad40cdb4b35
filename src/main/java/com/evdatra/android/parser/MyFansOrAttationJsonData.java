package com.evdatra.android.parser;

import android.util.Log;

import com.evdatra.android.entity.UserInfoEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses one page of a user list (followings, followers, calendar members, user search); on
 * success entityList is a new list holding only this page.
 */
public class MyFansOrAttationJsonData implements DefaultJSONData {

	public long severTime;
	public int result;
	public String error;
	public String message;
	public ArrayList<UserInfoEntity> entityList;

	@Override
	public void parse(JSONArray json) {

	}

	@Override
	public void parse(JSONObject json) {
		Log.i("MyFansOrAttationJsonData", json.toString());
		severTime = json.optLong("server_time");
		result = json.optInt("status");
		if (result != 0) {
			message = json.optString("error_message");
		} else {
			entityList = new ArrayList<UserInfoEntity>();
			JSONArray array = json.optJSONArray("data");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject userJson = array.optJSONObject(i);
				UserInfoEntity user = new UserInfoEntity();
				user.id = userJson.optString("id");
				user.username = userJson.optString("username");
				// List rows read "nick", as the calendar member list does; the search screen
				// shows nickname.
				user.nick = userJson.optString("nick");
				user.nickname = user.nick;
				user.avatar_large = userJson.optString("avatar_large");
				user.signature = userJson.optString("signature");
				user.v = userJson.optBoolean("v");
				user.v_reason = userJson.optString("v_reason");
				user.sex = userJson.optString("sex");
				user.city = userJson.optString("city");
				user.followedbyme = userJson.optBoolean("followedbyme");
				user.followingme = userJson.optBoolean("followingme");
				user.isweibouser = userJson.optBoolean("isweibouser");
				user.social_id = userJson.optString("social_id");
				// The user's latest event, shown by the search screen; "" when there is none.
				JSONObject eventJson = userJson.optJSONObject("event");
				if (eventJson == null) {
					eventJson = new JSONObject();
				}
				user.mEventInfoEntity.name = eventJson.optString("name");
				user.mEventInfoEntity.time = eventJson.optString("time");
				entityList.add(user);
			}
		}
	}
}
