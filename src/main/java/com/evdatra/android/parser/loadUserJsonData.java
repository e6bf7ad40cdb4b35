/*
 * Parses one user's profile from "data" into a new UserInfoEntity when the status is 0, or stores
 * "error_message" in message otherwise. Callers read userInfoEntity, result and message after
 * parse(JSONObject); the JSONArray overload does nothing.
 */
package com.evdatra.android.parser;

import android.util.Log;

import com.evdatra.android.entity.UserInfoEntity;

import org.json.JSONArray;
import org.json.JSONObject;

public class loadUserJsonData implements DefaultJSONData {

	public long severTime;
	public int result;
	public String error;
	public String message;
	public UserInfoEntity userInfoEntity;
	private String TAG = "loadUserJsonData";
	@Override
	public void parse(JSONArray json) {
		
	}

	@Override
	public void parse(JSONObject json) {
		
		Log.i(TAG, json.toString());
		
		severTime = json.optLong("server_time");
		result = json.optInt("status");
		if(result ==0){
			 JSONObject dataJson = json.optJSONObject("data");
			 userInfoEntity =new UserInfoEntity();
			 userInfoEntity.id=dataJson.optString("id");
			 userInfoEntity.username=dataJson.optString("username");
			 // The server key here is "nickname", while the calendar parser reads a user's nick
			 // from "nick".
			 userInfoEntity.nick=dataJson.optString("nickname");
			 userInfoEntity.avatar_large=dataJson.optString("avatar_large");
			 userInfoEntity.avatar_small=dataJson.optString("avatar_small");
			 userInfoEntity.cover_large=dataJson.optString("cover_large");
			 userInfoEntity.sex=dataJson.optString("sex");
			 userInfoEntity.birthday=dataJson.optString("birthday");
			 userInfoEntity.age=dataJson.optString("age");
			 userInfoEntity.city=dataJson.optString("city");
			 userInfoEntity.signature=dataJson.optString("signature");
			 // Boolean flags such as verification and follow state fall back to false when absent.
			 userInfoEntity.v=dataJson.optBoolean("v");
			 userInfoEntity.v_reason=dataJson.optString("v_reason");
			 // These follow flags use underscored keys, unlike "followingme" and "followedbyme" in
			 // the calendar member list.
			 userInfoEntity.following_me =dataJson.optBoolean("following_me");
			 userInfoEntity.followed_by_me=dataJson.optBoolean("followed_by_me");
		}else{
			message = json.optString("error_message");
		}
	}

}
