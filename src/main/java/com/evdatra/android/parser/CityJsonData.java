/*
 * Builds a three-level region tree from a status-wrapped response. Each entry of data.all becomes
 * an AllAreaEntity whose children are provinces, and each province's children are cities.
 * Provinces and cities copy their parent's name and id, so each level can be used without walking
 * back up the tree. A non-zero status fills only message.
 */
package com.evdatra.android.parser;

import com.evdatra.android.entity.AllAreaEntity;
import com.evdatra.android.entity.CityEntity;
import com.evdatra.android.entity.ProviceEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityJsonData implements DefaultJSONData {

	private String TAG = "CityJsonData";
	public long severTime;
	public int result;
	public String error;

	public String message;

	/**
	 * Replaced by a new list on each successful parse, and stays null if no successful parse has
	 * happened yet.
	 */
	public ArrayList<AllAreaEntity> mAllArea;
	/**
	 * Holds the province currently being filled; because it is a field rather than a local, it
	 * keeps the last province after parse returns.
	 */
	private ProviceEntity mProviceEntity;
	private CityEntity mCity;

	@Override
	public void parse(JSONArray object) {

	}

	@Override
	public void parse(JSONObject object) {
		this.severTime = object.optLong("server_time");
		this.result = object.optInt("status");
		if (this.result != 0) {
			this.message = object.optString("error_message");
		} else {
			mAllArea = new ArrayList<AllAreaEntity>();
			JSONObject mJsonData = object.optJSONObject("data");
			JSONArray mArrayData = mJsonData.optJSONArray("all");
			for (int i = 0; i < mArrayData.length(); i++) {
				AllAreaEntity mAllAreaEntity = new AllAreaEntity();
				mAllAreaEntity.id = mArrayData.optJSONObject(i).optString("id");
				mAllAreaEntity.name = mArrayData.optJSONObject(i).optString(
						"name");
				// Shortens three region names by dropping their shared leading prefix, and the
				// provinces below then record the shortened name as area.
				if (mAllAreaEntity.name.equals("中国香港")) {
					mAllAreaEntity.name = "香港";
				}
				if (mAllAreaEntity.name.equals("中国澳门")) {
					mAllAreaEntity.name = "澳门";
				}
				if (mAllAreaEntity.name.equals("中国台湾")) {
					mAllAreaEntity.name = "台湾";
				}
				JSONArray mProviceArray = mArrayData.optJSONObject(i)
						.optJSONArray("children");
				for (int j = 0; j < mProviceArray.length(); j++) {
					mProviceEntity = new ProviceEntity();
					JSONObject mProviceObject = mProviceArray.optJSONObject(j);
					mProviceEntity.name = mProviceObject.optString("name");
					mProviceEntity.id = mProviceObject.optString("id");
					mProviceEntity.area = mAllAreaEntity.name;
					mProviceEntity.areaid = mAllAreaEntity.id;

					JSONArray mCityArray = mProviceObject
							.optJSONArray("children");
					for (int k = 0; k < mCityArray.length(); k++) {
						JSONObject mCityobjectJson = mCityArray
								.optJSONObject(k);
						CityEntity mCityEntity = new CityEntity();
						mCityEntity.id = mCityobjectJson.optString("id");
						mCityEntity.name = mCityobjectJson.optString("name");
						mCityEntity.province = mProviceEntity.name;
						mCityEntity.proviceid = mProviceEntity.id;
						mProviceEntity.mCityList.add(mCityEntity);
					}
					mAllAreaEntity.mList.add(mProviceEntity);
				}
				mAllArea.add(mAllAreaEntity);

			}

		}

	}
}
