/*
 * Turns a server response for one calendar into a CalendarDetail. The status code decides between
 * filling mCalendarDetail from "data" and storing the error text in message. Scalar timetable
 * fields are read first, then the category list, the owner's nick and username, the events and the
 * member users. Each array element becomes one entity, appended in server order. Callers read the
 * public fields after parse(JSONObject) returns; the JSONArray overload does nothing.
 */
package com.evdatra.android.parser;

import android.util.Log;

import com.evdatra.android.entity.CalendarDetail;
import com.evdatra.android.entity.TimeTableAttribute;
import com.evdatra.android.entity.UserInfoEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeTableDetailJsonData implements DefaultJSONData {

	/**
	 * Replaced with a fresh object on each successful parse; left as it was when the status is
	 * non-zero.
	 */
	public CalendarDetail mCalendarDetail;
	public long severTime;
	public int result;
	public String error;
	public String message;
	private String TAG ="TimeTableDetailJsonData";
	@Override
	public void parse(JSONArray json) {
		
	}

	@Override
	public void parse(JSONObject json) {
		Log.i(TAG, json.toString());
		severTime = json.optLong("server_time");
		result = json.optInt("status");
		// A status of 0 counts as success, and so does a missing status, because optInt falls back
		// to 0.
		if(result ==0){
			
			mCalendarDetail =new CalendarDetail();
			JSONObject dataJson =json.optJSONObject("data");
			
			// optString gives an empty string for an absent key, so missing fields become ""
			// rather than null.
			mCalendarDetail.mTimeTable.number=dataJson.optString("no");
			mCalendarDetail.mTimeTable.share_url=dataJson.optString("share_url");
			mCalendarDetail.mTimeTable.name =dataJson.optString("name");
			mCalendarDetail.mTimeTable.serverid  =dataJson.optInt("id");
			mCalendarDetail.mTimeTable.createtime =dataJson.optString("create_time");
			mCalendarDetail.mTimeTable.qrcode =dataJson.optString("qrcode");
			mCalendarDetail.mTimeTable.coverarea =dataJson.optString("city");
			mCalendarDetail.mTimeTable.placename =dataJson.optString("place");
			// optString on a JSON null yields the text "null", which is turned into an empty place
			// name here.
			if(mCalendarDetail.mTimeTable.placename.equals("null")){
				mCalendarDetail.mTimeTable.placename="";
			}
			mCalendarDetail.mTimeTable.addressname =dataJson.optString("address");
			mCalendarDetail.mTimeTable.hot =dataJson.optBoolean("hot");
			mCalendarDetail.mTimeTable.latitude =dataJson.optString("lat");
			mCalendarDetail.mTimeTable.longitude =dataJson.optString("lng");
			mCalendarDetail.mTimeTable.summary =dataJson.optString("description");
			// authority and access are both filled from the same "access" key, so they hold equal
			// strings.
			mCalendarDetail.mTimeTable.authority =dataJson.optString("access");
			mCalendarDetail.mTimeTable.sexauthor =dataJson.optString("gender");
			mCalendarDetail.mTimeTable.coverurl =dataJson.optString("cover");
			mCalendarDetail.mTimeTable.access =dataJson.optString("access");
			mCalendarDetail.mTimeTable.coverarea=dataJson.optString("city");
			mCalendarDetail.mTimeTable.password =dataJson.optString("password");
			
			mCalendarDetail.mTimeTable.cityid =dataJson.optInt("city_id");
			
			JSONArray categoryDataJson =dataJson.optJSONArray("category");
			// The category list is rebuilt on each parse, so an empty "category" array leaves an
			// empty list rather than the previous one.
			mCalendarDetail.mTimeTable.mCategory =new ArrayList<TimeTableAttribute.Category>();
			for(int categoryIndex =0;categoryIndex<categoryDataJson.length();categoryIndex++){
				TimeTableAttribute.Category mCateData =new TimeTableAttribute.Category();
				mCateData.name = categoryDataJson.optJSONObject(categoryIndex).optString("name");
				mCateData.id =categoryDataJson.optJSONObject(categoryIndex).optString("id");
				mCalendarDetail.mTimeTable.mCategory.add(mCateData);
			}
			
			JSONObject userDataJson =dataJson.optJSONObject("user");
			// Writes into the mUserInfo that the new CalendarDetail already holds; only nick and
			// username are taken from "user".
			mCalendarDetail.mTimeTable.mUserInfo.nick=userDataJson.optString("nick");
			mCalendarDetail.mTimeTable.mUserInfo.username=userDataJson.optString("username");
			
			JSONArray mEventArray =dataJson.optJSONArray("events");
			for(int eventIndex=0;eventIndex<mEventArray.length();eventIndex++){
				CalendarDetail.Events mEvent =new CalendarDetail.Events();
				mEvent.name=mEventArray.optJSONObject(eventIndex).optString("name");
				mEvent.time=mEventArray.optJSONObject(eventIndex).optString("time");
				mEvent.createtime=mEventArray.optJSONObject(eventIndex).optString("create_time");
				mEvent.signup_start=mEventArray.optJSONObject(eventIndex).optString("signup_start");
				mEvent.signup_end=mEventArray.optJSONObject(eventIndex).optString("signup_end");
				mEvent.id=mEventArray.optJSONObject(eventIndex).optString("id");
				mEvent.start_time=mEventArray.optJSONObject(eventIndex).optInt("start_time");
				mEvent.end_time=mEventArray.optJSONObject(eventIndex).optInt("end_time");
				// mEventList is not created here, so events are appended to whatever list the new
				// CalendarDetail starts with.
				mCalendarDetail.mEventList.add(mEvent);
			}
			// eventnumber first holds the number of parsed events, e.g. 3 for a three-element
			// "events" array.
			mCalendarDetail.eventnumber =mCalendarDetail.mEventList.size();
			JSONArray mUserArray=dataJson.optJSONArray("users");
			for(int userIndex=0;userIndex<mUserArray.length();userIndex++){
				UserInfoEntity	mMember =new UserInfoEntity();
				mMember.avatar_large=mUserArray.optJSONObject(userIndex).optString("avatar_large");
				mMember.followedbyme=mUserArray.optJSONObject(userIndex).optBoolean("followedbyme");
				mMember.followingme=mUserArray.optJSONObject(userIndex).optBoolean("followingme");
				mMember.nick=mUserArray.optJSONObject(userIndex).optString("nick");
				mMember.signature=mUserArray.optJSONObject(userIndex).optString("signature");
				mMember.v=mUserArray.optJSONObject(userIndex).optBoolean("v");
				mMember.id=mUserArray.optJSONObject(userIndex).optString("id");
				mMember.username=mUserArray.optJSONObject(userIndex).optString("username");
				mCalendarDetail.mMembersList.add(mMember);
			}
			// members is the server's total count and is read separately from mMembersList, whose
			// size is the number of users sent.
			mCalendarDetail.members=dataJson.optInt("members");
			// Replaces the count taken from the list size with the server's "event_count", which
			// falls back to 0 when absent.
			mCalendarDetail.eventnumber=dataJson.optInt("event_count");
		}else{
			message = json.optString("error_message");
		}
		
	}
	

}
