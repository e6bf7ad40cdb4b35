/*
 * Parses the list of events a user has taken part in into lightweight EventInfoEntity objects.
 * Only the id, cover, name, time, ended, access, signup, signed and owner nickname are filled;
 * every other field stays unset. It logs the full response and each event. A non-zero status
 * stores "error_message" instead.
 */
package com.evdatra.android.parser;

import android.util.Log;

import com.evdatra.android.entity.EventInfoEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
*《》个人主页-参与活动->获取用户参与过的活动列表
*/
public class GetEventByUserJsonData implements DefaultJSONData {
	private String TAG="GetEventByUserJsonData";
	public String error;
	public long severTime;
	public int result;
	public String message;
	/**
	 * Rebuilt on each successful parse, in response order.
	 */
	public ArrayList<EventInfoEntity> mEventlist;
	@Override
	public void parse(JSONArray jsonArray) {
		
	}

	@Override
	public void parse(JSONObject jsonObject) {
		severTime=jsonObject.optLong("server_time");
		result =jsonObject.optInt("status");
		Log.i(TAG,jsonObject.toString());
		if (result==0){
			mEventlist=new ArrayList<EventInfoEntity>();
			// "data" must be an array on success.
			JSONArray dataArray=jsonObject.optJSONArray("data");
			for(int i=0;i<dataArray.length();i++){
				EventInfoEntity eventinfo=new EventInfoEntity();
				JSONObject eventJson=dataArray.optJSONObject(i);
				// Logs each event separately under tag "aa", in addition to the full response
				// above.
				Log.i("aa", "aa~~~"+eventJson.toString());
				eventinfo.id=eventJson.optInt("id");
				eventinfo.cover=eventJson.optString("cover");
				// A JSON null cover arrives from optString as the text "null" and is replaced with
				// "".
				if (eventinfo.cover.equals("null")){
					eventinfo.cover = "";
				}
				eventinfo.name=eventJson.optString("name");
				eventinfo.time=eventJson.optString("time");
				eventinfo.ended=eventJson.optBoolean("ended");
				eventinfo.access=eventJson.optString("access");
				eventinfo.signup=eventJson.optBoolean("signup");
				eventinfo.signed=eventJson.optBoolean("signed");
				// "owner" must be an object; only its nickname is copied into a new Owner.
				JSONObject ownerJson=eventJson.optJSONObject("owner");
				eventinfo.mOwner=new EventInfoEntity.Owner();
				eventinfo.mOwner.nickname=ownerJson.optString("nickname");
				mEventlist.add(eventinfo);
			}
		}else{
			message=jsonObject.optString("error_message");
		}
	}

}
