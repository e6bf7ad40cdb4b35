/*
 * Parses ranking and recommendation groups. Each group has an id, name, image and users_count,
 * plus a "users" array of preview entries with id, nickname and avatar_small, mapped to
 * AddAccountEventEntity. On success dataList is replaced with one FoundTopEntity per group; on a
 * non-zero status only message is set.
 */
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
			// "data" must be an array on success.
			JSONArray dataJson=jsonObject.optJSONArray("data");
			dataList=new ArrayList<FoundTopEntity>();
			for(int i=0;i<dataJson.length();i++){
				FoundTopEntity foundTopEntity=new FoundTopEntity();
				JSONObject groupJson= dataJson.optJSONObject(i);
				foundTopEntity.id=groupJson.optString("id");
				foundTopEntity.name=groupJson.optString("name");
				foundTopEntity.image=groupJson.optString("image");
				// Taken from the response as an int and independent of the length of "users", so
				// it can exceed the number of preview entries.
				foundTopEntity.users_count=groupJson.optInt("users_count");
				ArrayList<AddAccountEventEntity> users=new ArrayList<AddAccountEventEntity>();
				// Every group must include a "users" array, because its length is read directly.
				JSONArray usersArray=groupJson.optJSONArray("users");
				for(int j=0;j<usersArray.length();j++){
					AddAccountEventEntity userEntity=new AddAccountEventEntity();
					JSONObject jo=usersArray.optJSONObject(j);
					userEntity.id=jo.optString("id");
					userEntity.nickname=jo.optString("nickname");
					userEntity.avatar_small=jo.optString("avatar_small");
					users.add(userEntity);
				}
				// The whole preview list for the group is stored in the user field.
				foundTopEntity.user=users;
				dataList.add(foundTopEntity);
			}
			
		}else{
			message=jsonObject.optString("error_message");
		}
	}

}
