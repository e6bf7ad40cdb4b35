/*
 * Parses a flat list of calendars from "data" into CalendarsEntity objects. From the nested "user"
 * object only the username is taken. A non-zero status stores "error_message" instead. The field
 * mapping matches the inner calendar loop of FoundListJsonData, so a field change belongs in both
 * places.
 */
package com.evdatra.android.parser;

import android.util.Log;

import com.evdatra.android.entity.CalendarsEntity;
import com.evdatra.android.entity.UserInfoEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
*发现《》发现详情订阅列表
*/
public class FoundDetailListJsonData  implements DefaultJSONData {
	public String error;
	public long severTime;
	public int result;
	public String message;
	/**
	 * Replaced by a new list on each successful parse, in response order.
	 */
	public ArrayList<CalendarsEntity> calendars;
	@Override
	public void parse(JSONArray jsonArray) {
		
	}

	@Override
	public void parse(JSONObject jsonObject) {
		Log.i("aa", jsonObject.toString());
		severTime = jsonObject.optLong("server_time");
		result = jsonObject.optInt("status");
		// The test is inverted compared with the other parsers but has the same meaning: any
		// non-zero status is a failure.
		if(result!=0)
			message = jsonObject.optString("error_message");
		else{
			calendars=new ArrayList<CalendarsEntity>();
			// "data" must be an array here, because its length is read directly.
			JSONArray data =jsonObject.optJSONArray("data");
			for(int i=0;i<data.length();i++){
				CalendarsEntity calendarsEntity=new CalendarsEntity();
				JSONObject jo=data.optJSONObject(i);
				calendarsEntity.id=jo.optString("id");
				calendarsEntity.no=jo.optString("no");
				calendarsEntity.qrcode=jo.optString("qrcode");
				calendarsEntity.hot=jo.optString("hot");
				calendarsEntity.name=jo.optString("name");
				calendarsEntity.city=jo.optString("city");
				calendarsEntity.city_id=jo.optString("city_id");
				calendarsEntity.address=jo.optString("address");
				calendarsEntity.place=jo.optString("place");
				// A JSON null place reads back from optString as the text "null" and is replaced
				// with "", so callers see an empty string instead.
				if (calendarsEntity.place.equals("null")){
					calendarsEntity.place = "";
				}
				calendarsEntity.description=jo.optString("description");
				calendarsEntity.access=jo.optString("access");
				// lat, lng, members, create_time and event_count are kept as strings; optString
				// renders a number as text, so 31.2 becomes "31.2".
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
				// "user" is expected to be an object; only its username is copied and the other
				// UserInfoEntity fields stay unset.
				JSONObject userjson=jo.optJSONObject("user");
				calendarsEntity.user.username=userjson.optString("username");
				calendars.add(calendarsEntity);
			}
		}
	}

}
