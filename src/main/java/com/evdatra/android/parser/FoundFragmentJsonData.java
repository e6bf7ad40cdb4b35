/*
 * Parses the discovery home data. The "data" object holds a "slide" array and a "categories"
 * array, and each category may carry its own "span" array. Slides and span items both map to
 * AdviseEntity with image, target_type, target, title and subtitle. Categories map to
 * FoundAdviseEntity with their span items in categorys. A non-zero status stores "error_message"
 * instead.
 */
package com.evdatra.android.parser;

import android.util.Log;

import com.evdatra.android.entity.AdviseEntity;
import com.evdatra.android.entity.FoundAdviseEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
*  @Title: FoundFragmentJsonData
*  @Description: 《》json解析类
 */
public class FoundFragmentJsonData implements DefaultJSONData{
	private String TAG="FoundFragmentJsonData";
	public String error;
	public long severTime;
	public int result;
	public String message;
	/**
	 * Top-level slides in response order, rebuilt on each success.
	 */
	public ArrayList<AdviseEntity> slide;
	/**
	 * One entry per category, each holding its own list of span items.
	 */
	public ArrayList<FoundAdviseEntity> categories;
	@Override
	public void parse(JSONArray jsonArray) {
		
	}

	@Override
	public void parse(JSONObject jsonObject) {
		Log.i(TAG,jsonObject.toString());
		severTime=jsonObject.optLong("server_time");
		result =jsonObject.optInt("status");
		if(result==0)
		{
			// "data", "slide" and "categories" must all be present, because their lengths are read
			// without the null check that span gets.
			JSONObject jsonData=jsonObject.optJSONObject("data");
			JSONArray slideArray=jsonData.optJSONArray("slide");
			slide=new ArrayList<AdviseEntity>();
			for(int i=0;i<slideArray.length();i++){
				JSONObject mObject=slideArray.optJSONObject(i);
				AdviseEntity entity=new AdviseEntity();
				entity.image=mObject.optString("image");
				entity.target_type=mObject.optString("target_type");
				entity.target=mObject.optString("target");
				entity.title=mObject.optString("title");
				entity.subtitle=mObject.optString("subtitle");
				slide.add(entity);
			}
			JSONArray categoriesArray=jsonData.optJSONArray("categories");
			categories=new ArrayList<FoundAdviseEntity>();
			for(int i=0;i<categoriesArray.length();i++){
				FoundAdviseEntity entity=new FoundAdviseEntity();
				JSONObject mObject=categoriesArray.optJSONObject(i);
				entity.id=mObject.optString("id");
				entity.name=mObject.optString("name");
				entity.image=mObject.optString("image");
				// users_count is kept as a string as returned by optString.
				entity.users_count=mObject.optString("users_count");
				// Created before the span check, so a category without span ends with an empty
				// list rather than null.
				entity.categorys=new ArrayList<AdviseEntity>();
				// A "span" that is absent, null or not an array leaves the list empty.
				if(mObject.optJSONArray("span") != null){
					JSONArray spanArray=mObject.optJSONArray("span");
					for(int j=0;j<spanArray.length();j++){
						JSONObject object=spanArray.optJSONObject(j);
						AdviseEntity spanEntity=new AdviseEntity();
						spanEntity.image=object.optString("image");
						spanEntity.target_type=object.optString("target_type");
					spanEntity.target=object.optString("target");
					spanEntity.title=object.optString("title");
				    spanEntity.subtitle=object.optString("subtitle");
				    entity.categorys.add(spanEntity);
					}
				
				}
				categories.add(entity);
			}
			
		}else
			message=jsonObject.optString("error_message");
	}

}
