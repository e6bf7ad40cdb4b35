/*
 * Parses a mixed list in which the "group" field of each "data" element decides which other fields
 * are read. An empty group reads create_time, cover, members and event_count from the element
 * itself. "news" reads last_update, then takes cover, title, type, link and images from the first
 * entry of the nested "news" array. Any other group value keeps just id, name and group. Every
 * element is added to entityList whatever its group.
 */
package com.evdatra.android.parser;

import android.util.Log;

import com.evdatra.android.entity.laifuRountlistEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyRountListJsonData implements DefaultJSONData {

	public long severTime;
	public int result;
	public String error;
	public String message;
	public ArrayList<laifuRountlistEntity> entityList;
	private String TAG = "MyRountListJsonData";
	
	/**
	 * Scratch reference reused per element; after parsing it refers to the last entity added.
	 */
	private laifuRountlistEntity mListEntity;

	@Override
	public void parse(JSONArray dataJson) {

	}

	@Override
	public void parse(JSONObject rootJson) {
		Log.i(TAG, rootJson.toString());

		severTime = rootJson.optLong("server_time");
		result = rootJson.optInt("status");
		if (result != 0) {
			message = rootJson.optString("error_message");
		} else {
			entityList = new ArrayList<laifuRountlistEntity>();

			JSONArray array = rootJson.optJSONArray("data");
			Log.i(TAG, "length-->" + array.length());

			for (int j = 0; j < array.length(); j++) {
				JSONObject dataJson = array.optJSONObject(j);
				mListEntity = new laifuRountlistEntity();

				mListEntity.id = dataJson.optString("id");
				mListEntity.name = dataJson.optString("name");
				mListEntity.group = dataJson.optString("group");
				
				// optString returns "" for a missing key, so elements that lack a "group" field
				// also follow this branch.
				if (mListEntity.group.equals("")) {
					
					mListEntity.create_time = dataJson
							.optString("create_time");
					mListEntity.cover = dataJson.optString("cover");
					mListEntity.members = dataJson
							.optString("members");
					mListEntity.event_count = dataJson
							.optString("event_count");
					
				} else if (mListEntity.group.equals("news")) {
					
					mListEntity.last_update = dataJson
							.optString("last_update");
					JSONArray newsArray = dataJson
							.optJSONArray("news");

					// Only index 0 of the news array is read; any further news entries in the same
					// element are not used.
					mListEntity.cover = newsArray.optJSONObject(0)
							.optString("cover");
					mListEntity.title = newsArray.optJSONObject(0)
							.optString("title");
					mListEntity.type = newsArray.optJSONObject(0)
							.optString("type");
					mListEntity.link = newsArray.optJSONObject(0)
							.optString("link");

					JSONArray childarray = newsArray.optJSONObject(0)
							.optJSONArray("images");
					ArrayList<String> imageList = new ArrayList<String>();

					for (int i = 0; i < childarray.length(); i++) {
						imageList.add(childarray.optString(i));
					}

					mListEntity.imagesList = imageList;

				}
				entityList.add(mListEntity);
			}
		}
	}
}
