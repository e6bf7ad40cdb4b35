/*
 * Parses the detail response for a single event into a XingchengDetailEntity. With status 0 it
 * copies scalar fields from "data" and flattens the "fees", "require_info" and "images" arrays
 * into comma-separated strings. It also builds an image list from "images2" and takes the owner
 * and calendar ids from the nested "calendar" object. Any other status stores "error_message" in
 * message instead.
 */
package com.evdatra.android.parser;

import android.util.Log;

import com.evdatra.android.entity.XingchengDetailEntity;
import com.evdatra.android.entity.XingchengDetailImageEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class XingchengDetailJsonData implements DefaultJSONData{

	public long severTime;
	public int result;
	public String error;
	public String message;
	
	public XingchengDetailEntity entity;
	@Override
	public void parse(JSONArray json) {
		
	}

	@Override
	public void parse(JSONObject json) {
		Log.i("aa", json.toString());
		severTime = json.optLong("server_time");
		result = json.optInt("status");
		if(result ==0){
			JSONObject dataJson;
			JSONArray array ;
			dataJson = json.optJSONObject("data");
			entity = new XingchengDetailEntity();
			entity.reminder = dataJson.optString("reminder");
			entity.wholeday = dataJson.optBoolean("wholeday");
			entity.signup_end = dataJson.optString("signup_end");
			entity.lng = dataJson.optString("lng");
			entity.url = dataJson.optString("url");
			entity.content = dataJson.optString("content");
			entity.id = dataJson.optString("id");
			entity.max_persignup = dataJson.optString("max_persignup");
			entity.time = dataJson.optString("time");
			entity.members_limit = dataJson.optString("members_limit");
			entity.address = dataJson.optString("address");
			entity.name = dataJson.optString("name");
			entity.create_time = dataJson.optString("create_time");
			entity.gender = dataJson.optString("gender");
			entity.signup_start = dataJson.optString("signup_start");
			entity.place = dataJson.optString("place");
			entity.members = dataJson.optString("members");
			entity.lat = dataJson.optString("lat");
			entity.signup = dataJson.optBoolean("signup");
			// start_time and end_time are read as long here, unlike the int reads in the event
			// list parsers.
			entity.start_time = dataJson.optLong("start_time");
			entity.end_time = dataJson.optLong("end_time");
			entity.consult_tel = dataJson.optString("consult_tel");
			entity.share_url = dataJson.optString("share_url");
			
			//fees
			String fees = "";
			// Each fee is a two-element array joined with "|", and fees are separated by commas,
			// e.g. [["adult",50],["child",20]] becomes "adult|50,child|20".
			array = dataJson.optJSONArray("fees");
			if(array.length()>0){
				for(int j=0;j<array.length();j++){
					JSONArray fee = array.optJSONArray(j);
					fees += (fee.opt(0)+"|"+fee.opt(1)+",");
				}
				// Drops the trailing comma; this only runs when at least one fee was appended, so
				// the empty case stays "".
				fees =fees.substring(0,fees.length()-1);
			}
			entity.fees= fees;
			
			//require_info
			
			String require_info ="";
			array = dataJson.optJSONArray("require_info");
			if(array.length()>0){
				for(int j=0;j<array.length();j++){
					// Elements are written in their string form, so ["name","phone"] becomes
					// "name,phone" once the last comma is cut.
					require_info +=(array.opt(j)+",");
				}
				require_info = require_info.substring(0,require_info.length()-1);
			}
			entity.require_info =require_info;
			
			//images
			String images = "";
			array = dataJson.optJSONArray("images");
			for(int j=0;j<array.length();j++){
				images += (array.opt(j)+",");
			}
			// When "images" is empty, entity.images is never assigned and keeps the entity's
			// default.
			if(images.length()>0){
				images = images.substring(0,images.length()-1);
				entity.images = images;
			}
			
			//images2
			array = dataJson.optJSONArray("images2");
			// "images2" is treated as optional: when it is absent or empty, entity.images2 stays
			// unassigned.
			if(array!=null){
				if(array.length()>0){
					ArrayList<XingchengDetailImageEntity> images2 = new ArrayList<XingchengDetailImageEntity>();
					for(int j=0;j<array.length();j++){
						JSONObject imageJson = array.optJSONObject(j);
						XingchengDetailImageEntity image = new XingchengDetailImageEntity();
						image.id = imageJson.optString("id");
						image.large = imageJson.optString("large");
						image.small = imageJson.optString("small");
						images2.add(image);
					}
					entity.images2 = images2;
				}
			}
			
			// The owner id comes from "calendar"."user"."id", next to the calendar's own id and
			// cover.
			entity.userid = dataJson.optJSONObject("calendar").optJSONObject("user").optString("id");
			entity.calendar_id = dataJson.optJSONObject("calendar").optString("id");
			entity.calendar_cover = dataJson.optJSONObject("calendar").optString("cover");
		}else{
			message = json.optString("error_message");
		}
	}

}
