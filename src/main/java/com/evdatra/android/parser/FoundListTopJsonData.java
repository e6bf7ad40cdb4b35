package com.evdatra.android.parser;

import android.util.Log;

import com.evdatra.android.entity.AddAccountEventEntity;
import com.evdatra.android.entity.FoundTopEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
*热门推荐：榜单+分类推荐用户列表
*/
public class FoundListTopJsonData implements DefaultJSONData {
	/**
	 * This tag repeats the name of another parser's tag, so log lines from both share it.
	 */
	private String TAG="FoundListJsonData";
	public String error;
	public long severTime;
	public int result;
	public String message;
	public ArrayList<FoundTopEntity> dataList;
	@Override
	public void parse(JSONArray jsonArray) {
		
	}

	@Override
	public void parse(JSONObject jsonObject) {
		Log.i(TAG,jsonObject.toString());
		severTime=jsonObject.optLong("server_time");
		result =jsonObject.optInt("status");
		if (result==0){
			// "data" and each group's "users" array must be present on success.
			JSONArray DataJson=jsonObject.optJSONArray("data");
			dataList=new ArrayList<FoundTopEntity>();
			for(int i=0;i<DataJson.length();i++){
				FoundTopEntity foundCalendarsEntity=new FoundTopEntity();
				JSONObject jsonArray= DataJson.optJSONObject(i);
				foundCalendarsEntity.id=jsonArray.optString("id");
				foundCalendarsEntity.name=jsonArray.optString("name");
				foundCalendarsEntity.image=jsonArray.optString("image");
				// users_count is taken from the server and is not derived from the users list.
				foundCalendarsEntity.users_count=jsonArray.optInt("users_count");
				ArrayList<AddAccountEventEntity> calendars=new ArrayList<AddAccountEventEntity>();
				JSONArray jsonArray2=jsonArray.optJSONArray("users");
				for(int j=0;j<jsonArray2.length();j++){
					AddAccountEventEntity calendarsEntity=new AddAccountEventEntity();
					JSONObject jo=jsonArray2.optJSONObject(j);
					calendarsEntity.id=jo.optString("id");
					calendarsEntity.nickname=jo.optString("nickname");
					calendarsEntity.avatar_small=jo.optString("avatar_small");
					calendars.add(calendarsEntity);
				}
				// The user field holds the parsed users list, despite the calendar-style local
				// names.
				foundCalendarsEntity.user=calendars;
				dataList.add(foundCalendarsEntity);
			}
			
		}else{
			message=jsonObject.optString("error_message");
		}
	}

}
