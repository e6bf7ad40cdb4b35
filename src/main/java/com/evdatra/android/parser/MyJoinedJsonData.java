/*
 * Parses a list of joined items. With status 0, each "data" element becomes a MyJoinedEntity
 * holding cover, name and register_time, collected into mJoinedList; otherwise only
 * "error_message" is kept.
 */
package com.evdatra.android.parser;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyJoinedJsonData implements DefaultJSONData {
	private String TAG = "MyJoinedJsonData";
	
	public ArrayList<MyJoinedEntity> mJoinedList;
	
	public long severTime;
	public int result;
	public String error;
	public String message;
	
	@Override
	public void parse(JSONArray jsonArray) {

	}

	@Override
	public void parse(JSONObject rootjson) {
		Log.i(TAG,rootjson.toString());
		severTime = rootjson.optLong("server_time");
		result = rootjson.optInt("status");
		if(0 != result){
			message = rootjson.optString("error_message");
		}else{
			mJoinedList = new ArrayList<MyJoinedEntity>();
			JSONArray dataJson = rootjson.optJSONArray("data");
			for(int i = 0; i < dataJson.length(); i++){
				JSONObject objectjson = dataJson.optJSONObject(i);
				MyJoinedEntity mEntity = new MyJoinedEntity();
				mEntity.cover = objectjson.optString("cover");
				mEntity.name = objectjson.optString("name");
				mEntity.register_time = objectjson.optString("register_time");
				mJoinedList.add(mEntity);
			}
		}
	}

	/**
	 * Holder nested in the parser. All three fields are copied as strings, so register_time is not
	 * parsed as a date, and a missing key becomes an empty string through optString.
	 */
	public static class MyJoinedEntity{
		public String cover;
		public String name;
		public String register_time;
	}

}
