/*
 * Turns a server response object into a two-level list. Each element of the top-level "data" array
 * becomes a group with an id and name, and each group's "news" array becomes child entries whose
 * "images" arrays are copied into string lists. Only parse(JSONObject) does any work;
 * parse(JSONArray) has an empty body. The status code picks the path: a nonzero status stores only
 * the error message, while zero fills totalList with a new list on each successful call.
 */
package com.evdatra.android.parser;

import android.util.Log;

import com.evdatra.android.entity.IndexListTotalEntity;
import com.evdatra.android.entity.IndexListchildEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexListJsonData implements DefaultJSONData {
	public long severTime;
	public int result;
	public String error;
	public String message;

	public ArrayList<IndexListTotalEntity> totalList;

	@Override
	public void parse(JSONArray dataJson) {

	}

	@Override
	public void parse(JSONObject rootJson) {
		Log.i("aa", rootJson.toString());
		// optLong and optInt return 0 when a key is absent, so a response without "status" takes
		// the success branch.
		severTime = rootJson.optLong("server_time");
		result = rootJson.optInt("status");
		if (result != 0) {
			message = rootJson.optString("error_message");
		} else {
			JSONArray dataJson = rootJson.optJSONArray("data");
			// A fresh list is assigned on every successful parse, so a list a caller obtained
			// earlier is not cleared or appended to.
			totalList = new ArrayList<IndexListTotalEntity>();
			for (int i = 0; i < dataJson.length(); i++) {
				JSONObject objectJson = dataJson.optJSONObject(i);
				IndexListTotalEntity totalEntity = new IndexListTotalEntity();
				totalEntity.id = objectJson.optString("id");
				totalEntity.name = objectJson.optString("name");
				// A separate child list is built for each group, so no two groups share entries.
				ArrayList<IndexListchildEntity> entityList = new ArrayList<IndexListchildEntity>();
				JSONArray array = objectJson.optJSONArray("news");
				for (int j = 0; j < array.length(); j++) {
					JSONObject childJson = array.optJSONObject(j);
					IndexListchildEntity childEntity = new IndexListchildEntity();
					childEntity.id = childJson.optString("id");
					childEntity.title = childJson.optString("title");
					childEntity.source = childJson.optString("source");
					childEntity.source_link = childJson
							.optString("source_link");
					childEntity.view_count = childJson.optString("view_count");
					childEntity.time = childJson.optString("time");
					childEntity.cover = childJson.optString("cover");
					childEntity.link = childJson.optString("link");
					childEntity.content = childJson.optString("content");
					childEntity.type = childJson.optString("type");
					JSONArray childarray = childJson.optJSONArray("images");
					ArrayList<String> imageList = new ArrayList<String>();
					// Each image is read with optString, so a non-string element such as a number
					// is stored in its string form.
					for (int k = 0; k < childarray.length(); k++) {
						imageList.add(childarray.optString(k));
					}
					childEntity.imagesList = imageList;
					entityList.add(childEntity);
				}
				totalEntity.entityList = entityList;
				totalList.add(totalEntity);
			}
		}
	}
}
