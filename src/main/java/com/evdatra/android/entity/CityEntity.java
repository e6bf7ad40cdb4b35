/*
 * Holds four string fields, all null until set.
 */
package com.evdatra.android.entity;

public class CityEntity {
	public String id;
	public String name;
	public String proviceid;
	public String province;
}
