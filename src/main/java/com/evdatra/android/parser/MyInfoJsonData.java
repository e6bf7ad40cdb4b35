package com.evdatra.android.parser;

import android.util.Log;

import com.evdatra.android.entity.UserInfoEntity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a user profile (also the answer to avatar and cover uploads); userInfoEntity is a new
 * object on each successful parse.
 */
public class MyInfoJsonData implements DefaultJSONData {

	public long severTime;
	public int result;
	public String error;
	public String message;
	public UserInfoEntity userInfoEntity;
	private String TAG = "MyInfoJsonData";

	@Override
	public void parse(JSONArray json) {

	}

	@Override
	public void parse(JSONObject json) {
		Log.i(TAG, json.toString());
		severTime = json.optLong("server_time");
		result = json.optInt("status");
		if (result == 0) {
			userInfoEntity = parseUser(json.optJSONObject("data"));
		} else {
			message = json.optString("error_message");
			// Two callers show error rather than message.
			error = message;
		}
	}

	/**
	 * Maps one profile object; a missing object gives a user whose strings are all "".
	 */
	static UserInfoEntity parseUser(JSONObject dataJson) {
		if (dataJson == null) {
			dataJson = new JSONObject();
		}
		UserInfoEntity user = new UserInfoEntity();
		user.id = dataJson.optString("id");
		user.username = dataJson.optString("username");
		// The profile reads "nickname", as loadUserJsonData does.
		user.nickname = dataJson.optString("nickname");
		user.nick = user.nickname;
		user.avatar_large = dataJson.optString("avatar_large");
		user.avatar_small = dataJson.optString("avatar_small");
		user.cover_large = dataJson.optString("cover_large");
		user.cover_name = dataJson.optString("cover_name");
		user.sex = dataJson.optString("sex");
		user.birthday = dataJson.optString("birthday");
		user.age = dataJson.optString("age");
		user.city = dataJson.optString("city");
		user.signature = dataJson.optString("signature");
		user.v = dataJson.optBoolean("v");
		user.v_reason = dataJson.optString("v_reason");
		// Counts are text, because they go straight to TextView.setText.
		user.following_count = dataJson.optString("following_count");
		user.follower_count = dataJson.optString("follower_count");
		user.followed_by_me = dataJson.optBoolean("followed_by_me");
		user.following_me = dataJson.optBoolean("following_me");
		user.followedbyme = user.followed_by_me;
		user.followingme = user.following_me;
		user.real_name = dataJson.optString("real_name");
		user.phone = dataJson.optString("phone");
		user.email = dataJson.optString("email");
		user.addr = dataJson.optString("addr");
		user.industry = dataJson.optString("industry");
		user.income = dataJson.optString("income");
		user.position = dataJson.optString("position");
		user.company = dataJson.optString("company");
		user.regesiter_time = dataJson.optString("register_time");
		user.share_url = dataJson.optString("share_url");
		user.qrcode = dataJson.optString("qrcode");
		// Up to two categories; the first two fill mCategory0 and mCategory1, and cateogry
		// joins their names.
		user.cateogry = "";
		JSONArray categories = dataJson.optJSONArray("category");
		for (int i = 0; categories != null && i < categories.length() && i < 2; i++) {
			JSONObject c = categories.optJSONObject(i);
			UserInfoEntity.Categories category = i == 0 ? user.mCategory0 : user.mCategory1;
			category.id = c.optInt("id", -1);
			category.name = c.optString("name");
			user.cateogry += (i == 0 ? "" : ",") + category.name;
		}
		// A bound account is one with an id.
		JSONObject binds = dataJson.optJSONObject("binds");
		if (binds != null) {
			JSONObject qq = binds.optJSONObject("qq");
			if (qq != null) {
				user.mBinds.mQQbinds.id = qq.optString("id");
				user.mBinds.mQQbinds.name = qq.optString("name");
				user.mBinds.mQQbinds.isBound = !user.mBinds.mQQbinds.id.equals("");
			}
			JSONObject weibo = binds.optJSONObject("weibo");
			if (weibo != null) {
				user.mBinds.mSinabinds.id = weibo.optString("id");
				user.mBinds.mSinabinds.name = weibo.optString("name");
				user.mBinds.mSinabinds.isBound = !user.mBinds.mSinabinds.id.equals("");
			}
		}
		return user;
	}
}
