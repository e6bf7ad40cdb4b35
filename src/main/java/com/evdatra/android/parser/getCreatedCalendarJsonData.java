/*
 * Parses a list of calendars into MyCreatedData entries, one per element of "data". It also takes
 * the owner's sex and username from each element's nested "user" object. Status 0 builds a new
 * list; any other status stores "error_message" in message instead.
 */
package com.evdatra.android.parser;

import android.util.Log;

import com.evdatra.android.entity.MyCreatedData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class getCreatedCalendarJsonData implements DefaultJSONData {

	public long severTime;
	public int result;
	public String error;
	public String message;
	private MyCreatedData mCreatedData;
	public ArrayList<MyCreatedData> mCreatedDataList;
	private String TAG ="getCreatedCalendarJsonData";
	@Override
	public void parse(JSONArray json) {
		
	}
	
	@Override
	public void parse(JSONObject json) {
		Log.i(TAG,json.toString());
		
		severTime = json.optLong("server_time");
		result = json.optInt("status");
		if(result !=0){
			message = json.optString("error_message");
		}else{
			mCreatedDataList = new ArrayList<MyCreatedData>();
			JSONArray dataJson = json.optJSONArray("data");
			Log.i(TAG, "dataJson.length():"+dataJson.length());
			for(int i=0;i<dataJson.length();i++){
				mCreatedData =new MyCreatedData();
				JSONObject objectjson =dataJson.optJSONObject(i);
				mCreatedData.id=objectjson.optInt("id");
				mCreatedData.no=objectjson.optInt("no");
				mCreatedData.cover=objectjson.optString("cover");
				mCreatedData.name=objectjson.optString("name");
				mCreatedData.city=objectjson.optString("city");
				mCreatedData.hot=objectjson.optBoolean("hot");
				mCreatedData.access=objectjson.optString("access");
				mCreatedData.members=objectjson.optString("members");
				// Absent counts come back from optString as "", so they are set to "0" to keep
				// them numeric text; a number such as 12 arrives as "12".
				if(mCreatedData.members.equals("")){
					mCreatedData.members="0";
				}
				mCreatedData.eventcount=objectjson.optString("event_count");
				mCreatedData.address=objectjson.optString("address");
				if(mCreatedData.eventcount.equals("")){
					mCreatedData.eventcount="0";
				}
				mCreatedData.place=objectjson.optString("place");
				// A JSON null place reads as the text "null" and is stored as empty.
				if(mCreatedData.place.equals("null")){
					mCreatedData.place="";
				}
				mCreatedData.sex=objectjson.optJSONObject("user").optString("sex");
				// followed is read from the element itself, not from its "user" object, and is
				// false when absent.
				mCreatedData.followed=objectjson.optBoolean("followed");
				mCreatedData.username=objectjson.optJSONObject("user").optString("username");
				
				mCreatedDataList.add(mCreatedData);
			}
			
		}
	}

	
}
