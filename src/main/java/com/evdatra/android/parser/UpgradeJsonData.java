/*
 * Reads the server's upgrade-check reply. On status 0 it builds an UpGradeEntity from "data";
 * otherwise it keeps "error_message" in message. Callers read entity, result and message after
 * parse(JSONObject).
 */
package com.evdatra.android.parser;

import android.util.Log;

import com.evdatra.android.entity.UpGradeEntity;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpgradeJsonData implements DefaultJSONData{

	public long severTime;
	public int result;
	public String error;
	public String message;
	public UpGradeEntity entity;
	@Override
	public void parse(JSONArray json) {
		
	}

	@Override
	public void parse(JSONObject json) {
		Log.i("aa", json.toString());
		severTime = json.optLong("server_time");
		result = json.optInt("status");
		if(result!=0){
			message = json.optString("error_message");
		}else{
			
			JSONObject dataJson = json.optJSONObject("data");
			entity= new UpGradeEntity();
			entity.version = dataJson.optString("version");
			entity.build = dataJson.optString("build");
			entity.deprecated = dataJson.optString("deprecated");
			entity.description = dataJson.optString("description");
			entity.url = dataJson.optString("url");
			// Missing flags read as false, so a reply without them suggests no update and forces
			// none.
			entity.should_update = dataJson.optBoolean("should_update");
			entity.force_update = dataJson.optBoolean("force_update");
		}
	}

}
