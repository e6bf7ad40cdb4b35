/*
 * Reads a message list response. With status 0, each object in "data" becomes a MessageEntity
 * added to mMessageList; otherwise only "error_message" is kept. String fields pass through
 * GlobaleData.checkStringIsSafe before they are stored, while id and unread use optInt and
 * optBoolean, which give 0 and false for missing keys.
 */
package com.evdatra.android.parser;

import android.util.Log;

import com.evdatra.android.GlobaleData;
import com.evdatra.android.entity.MessageEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageJsonData implements DefaultJSONData {
	private String TAG = "MessageJsonData";
	
	public ArrayList<MessageEntity> mMessageList;
	
	public long severTime;
	public int result;
	public String error;
	public String message;
	
	/**
	 * Scratch reference for the entity being filled. After a parse it points at the last entry
	 * added, and with an empty data array it keeps its earlier value, which is null before any
	 * parse.
	 */
	MessageEntity mMessageEntity;
	@Override
	public void parse(JSONArray jsonArray) {
		
	}

	@Override
	public void parse(JSONObject rootjson) {
		Log.i(TAG,rootjson.toString());
		severTime = rootjson.optLong("server_time");
		result = rootjson.optInt("status");
		if(0 != result){
			message = rootjson.optString("error_message");
		}else{
			// The list is recreated on every successful parse rather than cleared, so older lists
			// held elsewhere stay as they were.
			mMessageList = new ArrayList<MessageEntity>();
			JSONArray dataJson = rootjson.optJSONArray("data");
			for(int i =0; i < dataJson.length(); i++){
				JSONObject messagejson =  dataJson.optJSONObject(i);
				mMessageEntity = new MessageEntity();
				mMessageEntity.id = messagejson.optInt("id");
				mMessageEntity.action = GlobaleData.checkStringIsSafe(messagejson.optString("action"));
				mMessageEntity.detail = GlobaleData.checkStringIsSafe(messagejson.optString("detail"));
				mMessageEntity.image = GlobaleData.checkStringIsSafe(messagejson.optString("image"));
				mMessageEntity.target = GlobaleData.checkStringIsSafe(messagejson.optString("target"));
				mMessageEntity.time = GlobaleData.checkStringIsSafe(messagejson.optString("time"));
				mMessageEntity.title = GlobaleData.checkStringIsSafe(messagejson.optString("title"));
				mMessageEntity.unread = messagejson.optBoolean("unread");
				mMessageList.add(mMessageEntity);		
			}
			
		}
	}
}
