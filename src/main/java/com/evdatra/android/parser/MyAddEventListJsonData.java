/*
 * Parses a response listing accounts, each paired with one event. When status is 0, every element
 * of "data" yields an AddAccountEventEntity whose profile fields come from the element itself and
 * whose eventEntity is built from the nested "event" object. A nonzero status stores only
 * "error_message". The public accountEntity and eventEntity fields are reused as loop scratch
 * space, so after parsing they point at the last account and event read.
 */
package com.evdatra.android.parser;

import android.util.Log;

import com.evdatra.android.entity.AddAccountEventEntity;
import com.evdatra.android.entity.AddEventAccountEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAddEventListJsonData implements DefaultJSONData{
	
	private String TAG = "MyAddEventListJsonData";
	
	public ArrayList<AddAccountEventEntity> accountEntityList;
	/**
	 * Reassigned for each element, so this holds only the last account parsed; the full result is
	 * accountEntityList.
	 */
	public AddAccountEventEntity accountEntity;
	public AddEventAccountEntity eventEntity;
	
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
			accountEntityList = new ArrayList<AddAccountEventEntity>();
			JSONArray dataJson = rootjson.optJSONArray("data");
			Log.i(TAG,"dataJson.length():" + dataJson.length());
			for(int i =0; i < dataJson.length(); i++){
				accountEntity = new AddAccountEventEntity();
				JSONObject objectjson =  dataJson.optJSONObject(i);
				accountEntity.id = objectjson.optString("id");
				accountEntity.username = objectjson.optString("username");
				accountEntity.nickname = objectjson.optString("nickname");
				accountEntity.avatar_large = objectjson.optString("avatar_large");
				accountEntity.avatar_small = objectjson.optString("avatar_small");
				// has_new and v default to false when their keys are absent.
				accountEntity.has_new = objectjson.optBoolean("has_new");
				accountEntity.v = objectjson.optBoolean("v");
				
				eventEntity = new AddEventAccountEntity();
				JSONObject eventJson = objectjson.optJSONObject("event");
				eventEntity.id = eventJson.optString("id");
				eventEntity.name = eventJson.optString("name");
				eventEntity.time = eventJson.optString("time");
				eventEntity.cover = eventJson.optString("cover");
				// The event's "time" and "start_time_str" are copied as two independent strings
				// with no conversion between them.
				eventEntity.start_time_str = eventJson.optString("start_time_str");
				
				accountEntity.eventEntity = eventEntity;
				accountEntityList.add(accountEntity);
			}
		}
	}
}
