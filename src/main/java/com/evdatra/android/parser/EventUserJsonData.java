/*
 * Parses the participant list of an event. On status 0, each element of the "data" array becomes
 * an EventUserEntity that holds a UserInfoEntity and the unparsed JSON text of "signinfo".
 * Otherwise "error_message" is stored in message. mEventUEntitylist is replaced by a new list on
 * each success.
 */
package com.evdatra.android.parser;

import android.util.Log;

import com.evdatra.android.entity.EventUserEntity;
import com.evdatra.android.entity.UserInfoEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
*活动《》活动参加者
*/
public class EventUserJsonData implements DefaultJSONData {
	public String error;
	private String TAG="EventUserJsonData";
	public int result;
	public long severTime;
	public String message;
	/**
	 * Scratch reference that gets a fresh entity on each loop pass, so the list entries are
	 * distinct objects.
	 */
	private EventUserEntity mEventUEntity;
	public ArrayList<EventUserEntity> mEventUEntitylist;
	@Override
	public void parse(JSONArray jsonArray) {
		
	}

	@Override
	public void parse(JSONObject jsonObject) {
		
		Log.i(TAG,jsonObject.toString());
		this.severTime=jsonObject.optLong("server_time");
		this.result =jsonObject.optInt("status");
		if(result==0){
			// On success "data" must be an array, because its length is read directly.
			JSONArray array=jsonObject.optJSONArray("data");
			mEventUEntitylist=new ArrayList<EventUserEntity>();
			for(int i=0;i<array.length();i++){
				mEventUEntity=new EventUserEntity();
				JSONObject dataJson=array.optJSONObject(i);
				mEventUEntity.userInfo=new UserInfoEntity();
				mEventUEntity.userInfo.nickname=dataJson.optString("nickname");
				mEventUEntity.userInfo.v=dataJson.optBoolean("v");
				mEventUEntity.userInfo.v_reason=dataJson.optString("v_reason");
				mEventUEntity.userInfo.signature=dataJson.optString("signature");
				mEventUEntity.userInfo.avatar_large=dataJson.optString("avatar_large");
				mEventUEntity.userInfo.followedbyme=dataJson.optBoolean("followedbyme");
				mEventUEntity.userInfo.followingme=dataJson.optBoolean("followingme");
				mEventUEntity.userInfo.username=dataJson.optString("username");
				mEventUEntity.userInfo.sex=dataJson.optString("sex");
				mEventUEntity.userInfo.id=dataJson.optString("id");
				// Defaults to an empty string so entries without sign info never hold null.
				mEventUEntity.signInfolist="";
				// A JSON null reads back from optString as the text "null" and leaves signInfolist
				// empty; any other value is treated as an object and stored as JSON text.
				if(!dataJson.optString("signinfo").equals("null")){
					JSONObject signjson=dataJson.optJSONObject("signinfo");
					mEventUEntity.signInfolist=signjson.toString();
				}
				mEventUEntitylist.add(mEventUEntity);
			}
		}else{
			message=jsonObject.optString("error_message");
		}
	}

}
