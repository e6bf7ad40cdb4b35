/*
 * Parses a flat news list. When status is 0, each element of "data" becomes an
 * IndexListchildEntity with its text fields and an "images" string list, collected in entityList;
 * a nonzero status stores only "error_message". The field mapping per item is the same one
 * IndexListJsonData applies to each group's "news" entries, but here there is no grouping level.
 */
package com.evdatra.android.parser;

import android.util.Log;

import com.evdatra.android.entity.IndexListchildEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RibaoListJsonData implements DefaultJSONData {
	public long severTime;
	public int result;
	public String error;
	public String message;
	public ArrayList<IndexListchildEntity> entityList;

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
			entityList = new ArrayList<IndexListchildEntity>();
			JSONArray array = rootJson.optJSONArray("data");
			// Logs the array length before iterating, alongside the raw response logged above.
			Log.i("aa", "length-->" + array.length());
			for (int j = 0; j < array.length(); j++) {
				JSONObject childJson = array.optJSONObject(j);
				IndexListchildEntity childEntity = new IndexListchildEntity();
				childEntity.id = childJson.optString("id");
				childEntity.title = childJson.optString("title");
				childEntity.source = childJson.optString("source");
				childEntity.source_link = childJson.optString("source_link");
				childEntity.view_count = childJson.optString("view_count");
				childEntity.time = childJson.optString("time");
				childEntity.cover = childJson.optString("cover");
				childEntity.link = childJson.optString("link");
				childEntity.content = childJson.optString("content");
				childEntity.type = childJson.optString("type");
				// A separate image list is built for each item. Elements are read with optString,
				// so numbers are kept in their string form.
				JSONArray childarray = childJson.optJSONArray("images");
				ArrayList<String> imageList = new ArrayList<String>();
				for (int k = 0; k < childarray.length(); k++) {
					imageList.add(childarray.optString(k));
				}
				childEntity.imagesList = imageList;
				entityList.add(childEntity);
			}
		}
	}
}
