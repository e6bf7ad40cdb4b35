/*
 * Parses grouped calendar listings. "data" is an array of groups, and each group has an id, a
 * name, a calendars_count and a nested "calendars" array. Each inner calendar maps to
 * CalendarsEntity the same way as in FoundDetailListJsonData, including the "null" place handling
 * and username-only user. The result is dataList of FoundCalendarsEntity, replaced on each
 * success; a non-zero status sets message instead.
 */
package com.evdatra.android.parser;

import android.util.Log;

import com.evdatra.android.entity.CalendarsEntity;
import com.evdatra.android.entity.FoundCalendarsEntity;
import com.evdatra.android.entity.UserInfoEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
*发现列表《》获取日历列表
*/
public class FoundListJsonData implements DefaultJSONData {
	private String TAG="FoundListJsonData";
	public String error;
	public long severTime;
	public int result;
	public String message;
	/**
	 * One entry per group, in response order; each group owns its own calendars list.
	 */
	public ArrayList<FoundCalendarsEntity> dataList;
	@Override
	public void parse(JSONArray jsonArray) {
		
	}

	@Override
	public void parse(JSONObject jsonObject) {
		Log.i(TAG,jsonObject.toString());
		severTime=jsonObject.optLong("server_time");
		result =jsonObject.optInt("status");
		if (result==0){
			// "data" must be an array on success, because its length is read directly.
			JSONArray dataJson=jsonObject.optJSONArray("data");
			dataList=new ArrayList<FoundCalendarsEntity>();
			for(int i=0;i<dataJson.length();i++){
				FoundCalendarsEntity foundCalendarsEntity=new FoundCalendarsEntity();
				JSONObject groupJson= dataJson.optJSONObject(i);
				foundCalendarsEntity.id=groupJson.optString("id");
				foundCalendarsEntity.name=groupJson.optString("name");
				// Read directly from the response and not counted from the nested array, so it can
				// differ from calendars.size().
				foundCalendarsEntity.calendars_count=groupJson.optInt("calendars_count");
				// A fresh list for each group, so no two groups share a list.
				ArrayList<CalendarsEntity> calendars=new ArrayList<CalendarsEntity>();
				// Each group must carry a "calendars" array, because its length is read without a
				// null check.
				JSONArray calendarsArray=groupJson.optJSONArray("calendars");
				for(int j=0;j<calendarsArray.length();j++){
					CalendarsEntity calendarsEntity=new CalendarsEntity();
					JSONObject jo=calendarsArray.optJSONObject(j);
					calendarsEntity.id=jo.optString("id");
					calendarsEntity.no=jo.optString("no");
					calendarsEntity.qrcode=jo.optString("qrcode");
					calendarsEntity.hot=jo.optString("hot");
					calendarsEntity.name=jo.optString("name");
					calendarsEntity.city=jo.optString("city");
					calendarsEntity.city_id=jo.optString("city_id");
					calendarsEntity.address=jo.optString("address");
					calendarsEntity.place=jo.optString("place");
					// A JSON null place arrives as the text "null" and is blanked to "".
					if (calendarsEntity.place.equals("null")){
						calendarsEntity.place = "";
					}
					calendarsEntity.description=jo.optString("description");
					calendarsEntity.access=jo.optString("access");
					calendarsEntity.lat=jo.optString("lat");
					calendarsEntity.lng=jo.optString("lng");
					calendarsEntity.members=jo.optString("members");
					calendarsEntity.gender=jo.optString("gender");
					calendarsEntity.cover=jo.optString("cover");
					calendarsEntity.cover_medium=jo.optString("cover_medium");
					calendarsEntity.create_time=jo.optString("create_time");
					calendarsEntity.event_count=jo.optString("event_count");
					calendarsEntity.followed=jo.optBoolean("followed");
					calendarsEntity.user =new UserInfoEntity();
					// Only the username is taken from "user", which must be an object.
					JSONObject userjson=jo.optJSONObject("user");
					calendarsEntity.user.username=userjson.optString("username");
					calendars.add(calendarsEntity);
				}
				// The list is attached after it is filled, so a group with an empty array gets an
				// empty list.
				foundCalendarsEntity.calendars=calendars;
				dataList.add(foundCalendarsEntity);
			}
		}else{
			message=jsonObject.optString("error_message");
		}
	}

}
