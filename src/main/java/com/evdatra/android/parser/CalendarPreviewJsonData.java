/*
 * Turns a status-wrapped server response into one TimeTableAttribute preview. Status 0 means the
 * data object is copied field by field, including its category list and nested user; any other
 * status keeps only error_message. Callers read the public fields after parse returns, and
 * parse(JSONArray) does nothing.
 */
package com.evdatra.android.parser;

import android.util.Log;

import com.evdatra.android.entity.TimeTableAttribute;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarPreviewJsonData implements DefaultJSONData {

	private String TAG = "CalendarPreviewJsonData";
	public long severTime;
	public int result;
	public String error;

	public String message;

	public TimeTableAttribute mPreviewData;

	@Override
	public void parse(JSONArray object) {

	}

	@Override
	public void parse(JSONObject object) {
		// Logs the whole raw response under TAG before any field is read.
		Log.i(TAG, object.toString());
		this.severTime = object.optLong("server_time");
		this.result = object.optInt("status");
		// Only status 0 counts as success; for example status 1 skips all of data and fills
		// message instead.
		if (this.result == 0) {
			JSONObject mDataJson = object.optJSONObject("data");
			// A fresh object is made on each successful call, so a second parse replaces the
			// previous preview rather than merging into it.
			mPreviewData = new TimeTableAttribute();
			mPreviewData.number = mDataJson.optString("no");
			mPreviewData.name = mDataJson.optString("name");
			mPreviewData.serverid = mDataJson.optInt("id");
			mPreviewData.createtime = mDataJson.optString("create_time");
			mPreviewData.qrcode = mDataJson.optString("qrcode");

			mPreviewData.coverarea = mDataJson.optString("city");
			mPreviewData.placename = mDataJson.optString("place");
			// optString yields the text "null" for a JSON null, so place is turned into an empty
			// string here, while the other fields keep that text.
			if (mPreviewData.placename.equals("null")) {
				mPreviewData.placename = "";
			}
			mPreviewData.addressname = mDataJson.optString("address");
			mPreviewData.latitude = mDataJson.optString("lat");
			mPreviewData.longitude = mDataJson.optString("lng");
			mPreviewData.summary = mDataJson.optString("description");
			mPreviewData.authority = mDataJson.optString("access");
			mPreviewData.sexauthor = mDataJson.optString("gender");
			mPreviewData.coverurl = mDataJson.optString("cover");
			mPreviewData.coverarea = mDataJson.optString("city");
			mPreviewData.password = mDataJson.optString("password");
			mPreviewData.cityid = mDataJson.optInt("city_id");
			mPreviewData.followed = mDataJson.optBoolean("followed");
			JSONArray mCateDataJson = mDataJson.optJSONArray("category");
			// Categories keep the server's order, and an empty category array leaves an empty,
			// non-null list.
			mPreviewData.mCategory = new ArrayList<TimeTableAttribute.Category>();
			for (int j = 0; j < mCateDataJson.length(); j++) {
				TimeTableAttribute.Category mCateData = new TimeTableAttribute.Category();
				mCateData.name = mCateDataJson.optJSONObject(j)
						.optString("name");
				mCateData.id = mCateDataJson.optJSONObject(j).optString("id");
				mPreviewData.mCategory.add(mCateData);
			}
			JSONObject mUserDataJson = mDataJson.optJSONObject("user");
			// Writes into the mUserInfo object that TimeTableAttribute already holds instead of
			// creating one here.
			mPreviewData.mUserInfo.nick = mUserDataJson.optString("nick");
			mPreviewData.mUserInfo.username = mUserDataJson
					.optString("username");
			mPreviewData.mUserInfo.id = mUserDataJson.optString("id");
			mPreviewData.mUserInfo.v = mUserDataJson.optBoolean("v");
			mPreviewData.mUserInfo.followedbyme = mUserDataJson
					.optBoolean("followedbyme");
			mPreviewData.mUserInfo.followingme = mUserDataJson
					.optBoolean("followingme");

			mPreviewData.mUserInfo.avatar_large = mUserDataJson
					.optString("avatar_large");
			mPreviewData.mUserInfo.sex = mUserDataJson.optString("sex");
			mPreviewData.mUserInfo.city = mUserDataJson.optString("city");
			mPreviewData.mUserInfo.signature = mUserDataJson
					.optString("signature");

		} else {
			this.message = object.optString("error_message");
		}

	}
}
