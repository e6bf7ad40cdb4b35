/*
 * Parses a map-shaped response in which "data" is an object with string keys and boolean values,
 * and turns it into dataList ordered by key. The status test is written the other way round from
 * the neighbouring parsers but has the same meaning: 0 builds the list, and any other value stores
 * "error_message".
 */
package com.evdatra.android.parser;

import android.util.Log;

import com.evdatra.android.entity.CalendarDataEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondListJsonData implements DefaultJSONData {
	public long severTime;
	public int result;
	public String error;
	public String message;

	public ArrayList<CalendarDataEntity> dataList;

	@Override
	public void parse(JSONArray dataJson) {

	}

	@Override
	public void parse(JSONObject rootJson) {
		Log.i("aa", rootJson.toString());
		severTime = rootJson.optLong("server_time");
		result = rootJson.optInt("status");
		if (result == 0) {
			JSONObject dataJson = rootJson.optJSONObject("data");
			// keys() yields each key of the data object once, so the list holds exactly one entity
			// per key, with no duplicates.
			Iterator<String> it = dataJson.keys();
			dataList = new ArrayList<CalendarDataEntity>();
			while (it.hasNext()) {
				String key = it.next();
				CalendarDataEntity entity = new CalendarDataEntity();
				entity.data = key;
				try {
					// getBoolean accepts a boolean or the strings "true" and "false". For any
					// other value it throws, the exception is printed, and the entity keeps the
					// hasData it had at construction.
					entity.hasData = dataJson.getBoolean(key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dataList.add(entity);
			}
			// Rebuild the list ordered by date key
			String[] keysArray = new String[dataList.size()];
			// The first pass is used only to gather the keys into an array of the same size as the
			// list.
			for (int i = 0; i < dataList.size(); i++) {
				keysArray[i] = dataList.get(i).data;
			}
			// Arrays.sort orders the keys lexicographically as strings, so "10" sorts before "9";
			// keys of equal width sort in their natural order.
			Arrays.sort(keysArray);
			// Clearing discards the first-pass entities. The loop below rebuilds one entity per
			// sorted key, reading each value from dataJson again, so the final size still equals
			// the number of keys.
			dataList.clear();
			for (int i = 0; i < keysArray.length; i++) {
				CalendarDataEntity entity = new CalendarDataEntity();
				entity.data = keysArray[i];
				try {
					entity.hasData = dataJson.getBoolean(keysArray[i]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dataList.add(entity);
			}
		} else {
			message = rootJson.optString("error_message");
		}
	}
}
