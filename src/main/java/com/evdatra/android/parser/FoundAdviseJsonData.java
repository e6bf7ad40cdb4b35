/*
 * Parses advertising placements into three parts: a "slide" list, a single "banner" and a "span"
 * list, each built from AdviseEntity with image, target and target_type. On status 0 with non-null
 * "data", all three are rebuilt together. On a non-zero status only message is set.
 */
package com.evdatra.android.parser;

import android.util.Log;

import com.evdatra.android.entity.AdviseEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Title: FoundAdviseJsonData
 * @Description: 《》自定义Json解析（广告相关）
 */
public class FoundAdviseJsonData implements DefaultJSONData {
	public int result;
	public long severTime;
	public String error;
	public String message;

	/**
	 * Slide items in response order; the list is empty when the section is absent.
	 */
	public ArrayList<AdviseEntity> slideList;
	public ArrayList<AdviseEntity> spanList;
	public AdviseEntity bannerEntity;

	@Override
	public void parse(JSONArray jsonArray) {
	}

	@Override
	public void parse(JSONObject jsonObject) {
		Log.i("aa", jsonObject.toString());
		severTime = jsonObject.optLong("server_time");
		result = jsonObject.optInt("status");
		if (result == 0) {
			String data = jsonObject.optString("data");
			// A JSON null "data" reads as the text "null", in which case slideList, bannerEntity
			// and spanList keep what they held before.
			if (data != null && !data.equals("null")) {
				JSONObject dataJson = jsonObject.optJSONObject("data");
				// slide
				JSONArray slideJson = dataJson.optJSONArray("slide");
				// Created before the presence check, so callers get an empty list rather than null
				// when "slide" is absent.
				slideList = new ArrayList<AdviseEntity>();
				if (slideJson != null && slideJson.length() > 0) {
					for (int i = 0; i < slideJson.length(); i++) {
						AdviseEntity slideEntity = new AdviseEntity();
						JSONObject jo = slideJson.optJSONObject(i);
						slideEntity.image = jo.optString("image");
						slideEntity.target = jo.optString("target");
						slideEntity.target_type = jo.optString("target_type");
						slideList.add(slideEntity);
					}
				}
				// banner
				JSONObject banner = dataJson.optJSONObject("banner");
				// Always a new instance; with no banner object, or an empty one, its fields are
				// left unset.
				bannerEntity = new AdviseEntity();
				if (banner != null && banner.length() > 0) {
					bannerEntity.image = banner.optString("image");
					bannerEntity.target_type = banner.optString("target_type");
					bannerEntity.target = banner.optString("target");
				}
				// span
				JSONArray spanJson = dataJson.optJSONArray("span");
				// Same pattern as the slide list: created first, then filled only when "span" has
				// elements.
				spanList = new ArrayList<AdviseEntity>();
				if (spanJson != null && spanJson.length() > 0) {
					for (int i = 0; i < spanJson.length(); i++) {
						AdviseEntity entity = new AdviseEntity();
						JSONObject jo = spanJson.optJSONObject(i);
						entity.image = jo.optString("image");
						entity.target = jo.optString("target");
						entity.target_type = jo.optString("target_type");
						spanList.add(entity);
					}
				}
			}

		} else
			message = jsonObject.optString("error_message");
	}

}
