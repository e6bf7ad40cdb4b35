/*
 * Parses the list of default cover images, each with a name and URL, into coverArray. The list is
 * made in the constructor and cleared before each successful parse, so it holds only the latest
 * response. On a failure status it keeps its old items, and message gets "error_message".
 */
package com.evdatra.android.parser;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class getDefaultCoverJsonData implements DefaultJSONData{

	public long severTime;
	public int result;
	public String error;
	public String message;
	
	public ArrayList<Cover> coverArray;
	private String TAG ="getSystemDefaultCoverTask";
	/**
	 * One cover choice; each field is "" when its key is missing.
	 */
	public static class Cover{
		public String name;
		public String url;
	}
	
	public getDefaultCoverJsonData(){
		coverArray = new ArrayList<Cover>();
	}
	
	@Override
	public void parse(JSONArray json) {
		
	}

	@Override
	public void parse(JSONObject json) {
		Log.i(TAG,json.toString());
		severTime = json.optLong("server_time");
		result = json.optInt("status");
		if(result ==0){
			coverArray.clear();
			JSONArray dataArray=json.optJSONArray("data");
			for(int i=0;i<dataArray.length();i++){
				Cover mCover =new Cover();
				JSONObject objectJson=dataArray.optJSONObject(i);
				mCover.name =objectJson.optString("name");
				mCover.url=objectJson.optString("url");
				coverArray.add(mCover);
			}
		}else{
			message = json.optString("error_message");
		}
	}

}
