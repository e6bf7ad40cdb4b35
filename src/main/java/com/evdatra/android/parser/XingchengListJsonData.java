/*
 * Parses a list of events into CalendarDetail.Events objects, one per element of the "data" array,
 * in server order. A non-zero status stores "error_message" in message instead.
 */
package com.evdatra.android.parser;

import android.util.Log;

import com.evdatra.android.entity.CalendarDetail;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class XingchengListJsonData implements DefaultJSONData {
	public long severTime;
	public int result;
	public String error;
	public String message;
	public ArrayList<CalendarDetail.Events> mEventList;
	public String TAG ="XingchengListJsonData";
	@Override
	public void parse(JSONArray json) {
		
		
	}
	@Override
	public void parse(JSONObject json) {
		Log.i(TAG, json.toString());
		severTime = json.optLong("server_time");
		result = json.optInt("status");
		if(result !=0){
			message = json.optString("error_message");
		}else{
			JSONArray array = json.optJSONArray("data");
			Log.i(TAG, "length-->"+array.length());
			// A new list is made on each successful parse. On a failure status mEventList keeps
			// its previous value, which is null before any success.
			mEventList= new ArrayList<CalendarDetail.Events>();
			for(int i=0;i<array.length();i++){
				JSONObject childJson = array.optJSONObject(i);
				CalendarDetail.Events mEvent =new CalendarDetail.Events();
				mEvent.name=childJson.optString("name");
				mEvent.time=childJson.optString("time");
				mEvent.createtime=childJson.optString("create_time");
				mEvent.signup_start=childJson.optString("signup_start");
				mEvent.signup_end=childJson.optString("signup_end");
				mEvent.id=childJson.optString("id");
				// Start and end times are read with optInt, so a missing value becomes 0.
				mEvent.start_time=childJson.optInt("start_time");
				mEvent.end_time=childJson.optInt("end_time");
				mEventList.add(mEvent);
			}
		}
		
	}

}
