/*
 * Holds area and name fields with a CityEntity list created empty rather than null.
 */
package com.evdatra.android.entity;

import java.util.ArrayList;

public class ProviceEntity {
	public ArrayList<CityEntity> mCityList = new ArrayList<CityEntity>();
	public String name;
	public String id;
	public String area;
	public String areaid;
}
