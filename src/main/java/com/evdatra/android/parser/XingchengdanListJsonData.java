/*
 * Parses a list response into XingchengDanListEntity items with id, name, times and cover, all
 * kept as strings. The list is created once in the constructor and reused across parses.
 */
package com.evdatra.android.parser;

import android.util.Log;

import com.evdatra.android.entity.XingchengDanListEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class XingchengdanListJsonData implements DefaultJSONData{

	public long severTime;
	public int result;
	public String error;
	public String message;
	public ArrayList<XingchengDanListEntity> mEntityList;
	
	/**
	 * Holds the entity built most recently; after the loop it points at the last item added.
	 */
	private XingchengDanListEntity mListEntity;
	public XingchengdanListJsonData(){
		mEntityList = new ArrayList<XingchengDanListEntity>();
	}
	@Override
	public void parse(JSONArray json) {
		
	}

	@Override
	public void parse(JSONObject json) {
		Log.i("aa", json.toString());
		severTime = json.optLong("server_time");
		result = json.optInt("status");
		if(result !=0){
			message = json.optString("error_message");
		}else{
			// Clearing here makes each successful response replace the previous items; a failure
			// status leaves the old list untouched.
			mEntityList.clear();
			
			JSONArray array = json.optJSONArray("data");
			Log.i("aa", "length-->"+array.length());
			for(int i=0;i<array.length();i++){
				JSONObject childJson = array.optJSONObject(i);
				mListEntity = new XingchengDanListEntity();
				mListEntity.id = childJson.optString("id");
				mListEntity.name = childJson.optString("name");
				mListEntity.time= childJson.optString("time");
				mListEntity.create_time = childJson.optString("create_time");
				mListEntity.end_time=  childJson.optString("end_time");
				mListEntity.start_time= childJson.optString("start_time");
				mListEntity.cover = childJson.optString("cover");
				mEntityList.add(mListEntity);
			}
		}
	}

}
