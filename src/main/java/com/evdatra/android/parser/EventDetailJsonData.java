/*
 * Parses one event-detail response into a single EventInfoEntity. It reads "server_time" and
 * "status" first. On status 0 it copies the fields of "data" into a new entity, in the same call:
 * fees and require_info are flattened into strings, images go into two parallel lists, and the
 * owner and the signed-up users' avatars are added too. Otherwise it stores "error_message" in
 * message. Callers call parse(JSONObject) and then read the public fields; a failed parse leaves
 * entity as it was.
 */
package com.evdatra.android.parser;

import android.util.Log;

import com.evdatra.android.entity.EventInfoEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
*活动《>活动详情
*/
public class EventDetailJsonData implements DefaultJSONData {
	/**
	 * Response status, where 0 means success; a missing "status" also reads as 0 because optInt
	 * falls back to 0.
	 */
	public int result;
	/**
	 * Taken from "server_time"; it is 0 when that key is absent.
	 */
	public long severTime;
	public String error;
	/**
	 * Set from "error_message" only when status is non-zero, so a success leaves any earlier text
	 * in place.
	 */
	public String message;
	
	/**
	 * Replaced by a new instance on each successful parse and untouched otherwise.
	 */
	public EventInfoEntity entity;
	/**
	 * Does nothing; this response is only handled as an object.
	 */
	@Override
	public void parse(JSONArray jsonArray) {
	}

	@Override
	public void parse(JSONObject jsonObject) {
		// Logs the whole response at info level under tag "aa" on every call.
		Log.i("aa",jsonObject.toString());
		severTime=jsonObject.optLong("server_time");
		result =jsonObject.optInt("status");
		if(result==0)
		{
			// optJSONObject gives null when "data" is absent or not an object, and every read
			// below depends on it, so a success response must carry an object here.
			JSONObject dataJson=jsonObject.optJSONObject("data");
			entity=new EventInfoEntity();
			entity.id=dataJson.optInt("id");
			entity.name=dataJson.optString("name");
			entity.content=dataJson.optString("content");
			entity.time=dataJson.optString("time");
			// Timestamps are read as longs and default to 0 when absent.
			entity.start_time=dataJson.optLong("start_time");
			entity.end_time=dataJson.optLong("end_time");
			entity.wholeday=dataJson.optBoolean("wholeday");
			entity.address=dataJson.optString("address");
			entity.place=dataJson.optString("place");
			entity.url=dataJson.optString("url");
			// optDouble gives NaN, not 0, when "lat" or "lng" is missing or not numeric.
			entity.lat=dataJson.optDouble("lat");
			entity.lng=dataJson.optDouble("lng");
			entity.access=dataJson.optString("access");
			// Fees are flattened into one string with each entry written as first|second and
			// entries separated by commas.
			String fees="";
			JSONArray feesArray=dataJson.optJSONArray("fees");
			// The trailing comma is cut only when something was appended; an empty array leaves
			// "". A missing "fees" key makes feesArray null, so the array must be present.
			if(feesArray.length()>0){
				for(int i=0;i<feesArray.length();i++){
					JSONArray fee=feesArray.optJSONArray(i);
					// Each fee entry is read as a two-element array; for example
					// [["a",10],["b",5]] becomes "a|10,b|5". A missing second element concatenates
					// as "null".
					fees+=fee.opt(0)+"|"+fee.opt(1)+",";
				}
				fees=fees.substring(0, fees.length()-1);
			}
			entity.fees=fees;
			String require_info="";
			// require_info is flattened the same way, so ["name","phone"] becomes "name,phone",
			// and its array must be present as well.
			JSONArray requireInfoArray=dataJson.optJSONArray("require_info");
			if(requireInfoArray.length()>0){
				for(int i=0;i<requireInfoArray.length();i++){
					require_info+=requireInfoArray.opt(i)+",";
				}
				require_info=require_info.substring(0, require_info.length()-1);
			}
			entity.require_info=require_info;
			entity.consult_tel=dataJson.optString("consult_tel");
			entity.signup=dataJson.optBoolean("signup");
			entity.signed=dataJson.optBoolean("signed");
			entity.max_persignup=dataJson.optInt("max_persignup");
			entity.members_limit=dataJson.optInt("members_limit");
			entity.gender=dataJson.optString("gender");
			entity.signup_start=dataJson.optString("signup_start");
			entity.signup_end=dataJson.optString("signup_end");
			entity.create_time=dataJson.optLong("create_time");
			entity.members=dataJson.optInt("members");
			// Unlike fees and require_info, images may be absent or empty, which leaves both lists
			// empty.
			JSONArray images=dataJson.optJSONArray("images");
			ArrayList<String> imageStringlist =new ArrayList<String>();
			ArrayList<EventInfoEntity.Images> imagelist = new ArrayList<EventInfoEntity.Images>();
			if(images!=null&&images.length()>0){
				for(int i=0;i<images.length();i++){
					JSONObject imageJson=images.optJSONObject(i);
					EventInfoEntity.Images image =new EventInfoEntity.Images();
					image.id=imageJson.optInt("id");
					image.large=imageJson.optString("large");
					image.small=imageJson.optString("small");
					image.medium=imageJson.optString("medium");
					// imageStringlist keeps only the large URL of each image, in the same order as
					// imagelist, so index i in one list matches index i in the other.
					imageStringlist.add(image.large);
					imagelist.add(image);
				}
			}
			entity.imagelist=imagelist;
			entity.imageStringlist=imageStringlist;
			entity.started=dataJson.optBoolean("started");
			entity.ended=dataJson.optBoolean("ended");
			entity.signup_started=dataJson.optBoolean("signup_started");
			entity.signup_ended=dataJson.optBoolean("signup_ended");
			entity.signup_full=dataJson.optBoolean("signup_full");
			entity.signup_count=dataJson.optInt("signup_count");
			entity.cover=dataJson.optString("cover");
			entity.cover_medium=dataJson.optString("cover_medium");
			entity.cover_small=dataJson.optString("cover_small");
			entity.no=dataJson.optString("no");
			entity.qrcode=dataJson.optString("qrcode");
			entity.share_url=dataJson.optString("share_url");
			EventInfoEntity.Owner mOwner=new EventInfoEntity.Owner();
			// "owner" must be an object, because its fields are read without a null check.
			JSONObject ownerJson=dataJson.optJSONObject("owner");
			mOwner.id=ownerJson.optString("id");
			mOwner.v=ownerJson.optBoolean("v");
			mOwner.nickname=ownerJson.optString("nickname");
			mOwner.followedbyme=ownerJson.optBoolean("followedbyme");
			entity.mOwner=mOwner;
			
			// Keeps only each signed user's "avatar_small", in response order; "signed_users" must
			// be present as an array.
			ArrayList<String> signupUser =new ArrayList<String>();
			JSONArray signedUsers=dataJson.optJSONArray("signed_users");
			for(int i=0;i<signedUsers.length();i++){
				JSONObject signedUserJson=signedUsers.optJSONObject(i);
				signupUser.add(signedUserJson.optString("avatar_small"));
			}
			entity.signUpUser=signupUser;
		}else
			message=jsonObject.optString("error_message");
	}

}
