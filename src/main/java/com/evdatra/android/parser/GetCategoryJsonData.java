/*
 * Reads top-level categories from the "all" array inside "data" and stores them as Category
 * id/name pairs in mCategoryList, in response order. A non-zero status stores "error_message"
 * instead.
 */
package com.evdatra.android.parser;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
*《》获取大分类
*/
public class GetCategoryJsonData implements DefaultJSONData {
	private String TAG="GetCategoryJsonData";
	public String error;
	public long severTime;
	public int result;
	public String message;
	/**
	 * Scratch reference that gets a fresh Category on each loop pass, so the list entries are
	 * distinct.
	 */
	private Category mCategory;
	public ArrayList<Category> mCategoryList;
	@Override
	public void parse(JSONArray jsonArray) {
		
	}

	@Override
	public void parse(JSONObject jsonObject) {
		Log.i(TAG,jsonObject.toString());
		severTime=jsonObject.optLong("server_time");
		result =jsonObject.optInt("status");
		if (result==0){
			mCategoryList=new ArrayList<Category>();
			// The nested path requires "data" to be an object that holds an "all" array.
			JSONArray dataJsonArray=jsonObject.optJSONObject("data").optJSONArray("all");
				for(int i=0;i<dataJsonArray.length();i++){
					mCategory=new Category();
					mCategory.id=dataJsonArray.optJSONObject(i).optString("id");
					mCategory.name=dataJsonArray.optJSONObject(i).optString("name");
					mCategoryList.add(mCategory);
				}
		}else{
			message=jsonObject.optString("error_message");
		}
	}

	/**
	 * Both fields come from optString, which gives "" when a key is absent.
	 */
	public static class Category{
		public String id;
		public String name;
	}
}
