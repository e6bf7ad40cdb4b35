package com.evdatra.android.parser;

import android.util.Log;

import com.evdatra.android.entity.LaifuTokenEntity;
import com.evdatra.android.entity.UserInfoEntity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The answer to a login or a registration: the app's token pair and the user. The qq3/weibo3
 * checks answer without a token, which leaves the token fields "".
 */
public class LaifuLoginJsonData implements DefaultJSONData {

	public long severTime;
	public int result;
	public String error;
	public String message;
	public LaifuTokenEntity laifuTokenEntity;
	public UserInfoEntity userInfoEntity;

	@Override
	public void parse(JSONArray json) {

	}

	@Override
	public void parse(JSONObject json) {
		Log.i("LaifuLoginJsonData", json.toString());
		severTime = json.optLong("server_time");
		result = json.optInt("status");
		if (result != 0) {
			message = json.optString("error_message");
		} else {
			JSONObject dataJson = json.optJSONObject("data");
			if (dataJson == null) {
				dataJson = new JSONObject();
			}
			laifuTokenEntity = new LaifuTokenEntity();
			laifuTokenEntity.token = dataJson.optString("token");
			laifuTokenEntity.user_id = dataJson.optString("user_id");
			laifuTokenEntity.expires = dataJson.optString("expires");
			userInfoEntity = MyInfoJsonData.parseUser(dataJson.optJSONObject("user"));
		}
	}
}
